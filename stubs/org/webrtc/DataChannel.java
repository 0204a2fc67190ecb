// Stand-in for DataChannel of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: a data channel opened by the far side (the stand-in opens none).
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return State.CONNECTING;
    }

    /** No message or state change comes: the stand-in's far side sends none. */
    public void registerObserver(Observer observer) {
    }
}

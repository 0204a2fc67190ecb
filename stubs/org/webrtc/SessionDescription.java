// Stand-in for SessionDescription of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: an SDP offer or answer.
package org.webrtc;

public class SessionDescription {

    public enum Type {
        OFFER, ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}

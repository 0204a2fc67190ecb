// Stand-in for VideoSource of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: a video source; the capturer hands it no frames.
package org.webrtc;

public class VideoSource {
    private final CapturerObserver capturerObserver = new CapturerObserver() {
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
    }
}

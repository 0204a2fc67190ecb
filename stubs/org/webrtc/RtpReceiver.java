// Stand-in for RtpReceiver of the WebRTC Android library (io.github.webrtc-sdk:android), whose native
// library can't load here: the receiving side of a transceiver and its track.
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}

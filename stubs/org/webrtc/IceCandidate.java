// Stand-in for IceCandidate of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: an ICE candidate (the stand-in gathers none).
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}

// Stand-in for SdpObserver of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: the callbacks of creating and setting a session description.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}

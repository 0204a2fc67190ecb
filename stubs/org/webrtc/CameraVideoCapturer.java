// Stand-in for CameraVideoCapturer of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: a camera capturer that can switch to another camera.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    /** Camera open and close events (the stand-in opens no camera). */
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName);
}

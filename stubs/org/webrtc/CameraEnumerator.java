// Stand-in for CameraEnumerator of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: the device's cameras by name.
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}

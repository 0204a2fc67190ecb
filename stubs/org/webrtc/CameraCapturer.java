// Stand-in for CameraCapturer of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: a camera capturer, which keeps the camera it shows, the size it captures at and whether it
// captures. Each enumerator's capturer is a subclass, so the camera name is a method of the capturer's superclass,
// as the callers read it.
package org.webrtc;

import android.content.Context;

import java.util.Arrays;

abstract class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private String cameraName;
    private boolean capturing;
    private int width;
    private int height;

    CameraCapturer(String cameraName, CameraEnumerator enumerator) {
        this.cameraName = cameraName;
        this.enumerator = enumerator;
    }

    private synchronized String getCameraName() {
        return cameraName;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        capturing = true;
    }

    @Override
    public synchronized void stopCapture() {
        capturing = false;
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
        synchronized (this) {
            if (!capturing || !Arrays.asList(enumerator.getDeviceNames()).contains(cameraName)) {
                switchEventsHandler.onCameraSwitchError("Cannot switch to camera " + cameraName + (capturing ? "" : " while not capturing"));
                return;
            }
            this.cameraName = cameraName;
        }
        switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
    }
}

// Stand-in for FileVideoCapturer of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: a capturer that plays\n// a video file; it only checks that the file is there.
package org.webrtc;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileVideoCapturer implements VideoCapturer {

    public FileVideoCapturer(String inputFile) throws IOException {
        if (!new File(inputFile).isFile()) {
            throw new IOException("Could not open video file: " + inputFile);
        }
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}

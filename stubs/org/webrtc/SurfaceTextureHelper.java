// Stand-in for SurfaceTextureHelper of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: the texture a capturer draws into (none here).
package org.webrtc;

public class SurfaceTextureHelper {

    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}

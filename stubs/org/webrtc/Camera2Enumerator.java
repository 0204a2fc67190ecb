// Stand-in for Camera2Enumerator of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: the cameras of the\n// camera2 API, which every device here has: the same front and back camera as Camera1Enumerator.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator extends Camera1Enumerator {

    public Camera2Enumerator(Context context) {
        super(true);
    }

    public static boolean isSupported(Context context) {
        return true;
    }
}

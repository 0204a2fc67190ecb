// Stand-in for EglBase of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: the shared EGL context\n// of capture and rendering; there is no GL here, only the context object that is handed around.
package org.webrtc;

public class EglBase {
    public static final int[] CONFIG_PLAIN = {};

    /** An EGL context as renderers and codec factories share it. */
    public static class Context {
    }

    private final Context context = new Context();

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public static EglBase createEgl10(int[] configAttributes) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}

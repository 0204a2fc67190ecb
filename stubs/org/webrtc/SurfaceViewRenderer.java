// Stand-in for SurfaceViewRenderer of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: a plain SurfaceView that draws no frames, so its renderer settings change nothing.
package org.webrtc;

import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    public SurfaceViewRenderer(android.content.Context context) {
        super(context);
    }

    public SurfaceViewRenderer(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void release() {
    }

    public void setMirror(boolean mirror) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    /** Clears the last frame shown; there is none. */
    public void clearImage() {
    }
}

/*
 * A WebRTC surface renderer that takes its scale mode as its own ScaleType and carries a flag,
 * which VideoMediaBase uses to init the view only once and to clear after release.
 */
package com.aldelin.rtc.sdk.media;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class RtcVideoView extends SurfaceViewRenderer {

    public RtcVideoView(Context context) {
        super(context);
    }

    public RtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMirror(boolean mirror){
        super.setMirror(mirror);
    }

    /**
     * Each ScaleType maps to the RendererCommon type of the same name; a null argument throws at
     * the switch.
     */
    public void setScalingType(ScaleType scalingType) {
        RendererCommon.ScalingType type;
        switch (scalingType){
            case SCALE_ASPECT_FIT:
                type=RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                break;
            case SCALE_ASPECT_FILL:
                type=RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                break;
            case SCALE_ASPECT_BALANCED:
                type=RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
                break;
            default:
                type=RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        }
        super.setScalingType(type);
    }

    public enum ScaleType{
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED;
    }


    /**
     * Set by VideoMediaBase after init and cleared after release; the view itself never changes
     * it.
     */
    public boolean initialized;

}

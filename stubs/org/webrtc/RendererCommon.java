// Stand-in for RendererCommon of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: the renderer's scaling\n// types and events.
package org.webrtc;

public class RendererCommon {

    /** Frame size and first-frame events (no frame is rendered here). */
    public interface RendererEvents {
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }
}

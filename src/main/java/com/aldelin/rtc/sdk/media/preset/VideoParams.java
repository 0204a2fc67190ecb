/*
 * Holds a video frame size in pixels and a frame-rate range object, so callers read width, height
 * and frame rate through one value whose fields are set once in the constructor.
 */
package com.aldelin.rtc.sdk.media.preset;

public class VideoParams {
    final FpsRange profile;
    final int width;
    final int height;

    public VideoParams(int width, int height, FpsRange profile) {
        this.profile = profile;
        this.width = width;
        this.height = height;
    }

    /**
     * The rate comes from the range's stored value, which is its first constructor argument:
     * LOW_RANGE gives 20 and HIGH_RANGE gives 30.
     */
    public int getFps() {
        return profile.fps;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }


    public static class FpsRange {
        public static FpsRange LOW_RANGE = new FpsRange(20,
                30);
        public static FpsRange HIGH_RANGE = new FpsRange(30, 60);
        final int fps;

        public FpsRange(int minFps, int maxFps) {
            this.fps = minFps;
        }
    }

}

/*
 * Defines named video presets, each wrapping one VideoParams. SMALL is 320x180 on the low range,
 * while MEDIUM (800x480) and HD (1280x720) use the high range, so getParams().getFps() gives 20
 * for SMALL and 30 for the other two.
 */
package com.aldelin.rtc.sdk.media.preset;

public class VideoPreset {
    public static final VideoPreset SMALL = new VideoPreset(new VideoParams(320, 180, VideoParams.FpsRange.LOW_RANGE));
    public static final VideoPreset MEDIUM = new VideoPreset(new VideoParams(800, 480, VideoParams.FpsRange.HIGH_RANGE));
    public static final VideoPreset HD;

    final VideoParams params;

    // the other presets are built here but not kept
    static {
        new VideoPreset(new VideoParams(960, 540, VideoParams.FpsRange.HIGH_RANGE));
        // HD is a blank final, so it must be assigned exactly once in this static block before
        // class initialization completes.
        HD = new VideoPreset(new VideoParams(1280, 720, VideoParams.FpsRange.HIGH_RANGE));
        new VideoPreset(new VideoParams(1920, 1080, VideoParams.FpsRange.HIGH_RANGE));
        new VideoPreset(new VideoParams(2560, 1440, VideoParams.FpsRange.HIGH_RANGE));
    }

    public VideoPreset(VideoParams params) {
        this.params = params;
    }

    public VideoParams getParams() {
        return params;
    }

}

package com.aldelin.voip.prefs;

public class VideoResolutions {
    /**
     * Ordered from fewest to most pixels.
     */
    public static final String[] RESOLUTIONS = new String[]{"288x352", "480x640", "720x1280"};

    static {
        // 帧率选项
        String[] frameRates = new String[]{"15", "24", "30"};
    }
}

/*
 * Lists three resolution labels, each made of two pixel counts joined by 'x', smallest first.
 */
package com.aldelin.voip.prefs;

public class VideoResolutions {
    public static final String[] RESOLUTIONS = new String[]{"288x352", "480x640", "720x1280"};
}

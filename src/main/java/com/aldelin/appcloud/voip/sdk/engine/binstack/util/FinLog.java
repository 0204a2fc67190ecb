package com.aldelin.appcloud.voip.sdk.engine.binstack.util;

import android.util.Log;

/**
 * Logcat output of the VoIP SDK, cut at a level: VoipManager sets 3 (debug) or 8 (nothing) from
 * VoipConfig.isDebug().
 */
public class FinLog {
    private static final String TAG = "FinLog";
    private static int level = Log.DEBUG;

    public static void setLevel(int level) {
        FinLog.level = level;
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}

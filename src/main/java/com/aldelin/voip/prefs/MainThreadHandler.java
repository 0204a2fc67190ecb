package com.aldelin.voip.prefs;

import android.os.Handler;
import android.os.Looper;

/**
 * One handler on the main looper, shared by views that post UI work from any thread.
 */
public final class MainThreadHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return HANDLER;
    }
}

/*
 * Posts runnables to the main thread through one shared Handler, and checks whether an activity is
 * still usable.
 */
package com.aldelin.juguang.msgpush.sdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class HandlerUtil {

    private interface IHANDLER {

        /**
         * Built on first use of IHANDLER and bound to the main Looper.
         */
        Handler HANDLER = new Handler(Looper.getMainLooper());

    }

    public static boolean isValid(Activity activity) {
        return null != activity && !activity.isFinishing();
    }


    public static void post(Runnable r) {
        if (null == r) {
            return;
        }

        IHANDLER.HANDLER.post(r);
    }


}

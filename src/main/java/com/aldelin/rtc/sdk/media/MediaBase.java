/*
 * Base for media objects that holds the Android context given at construction and offers a log
 * hook that discards its message.
 */
package com.aldelin.rtc.sdk.media;

import android.content.Context;

import java.io.Closeable;

public abstract class MediaBase implements Closeable {
    protected final Context context;
    String tag = "RTC Media";

    public MediaBase(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    protected void log(String s){
    }


}

/*
 * Holds one process-wide EglBase, created on the first request and then reused. getEglBase is
 * synchronized, so concurrent first calls still create only one.
 */
package com.aldelin.rtc.sdk.webrtc;

import android.os.Build;

import org.webrtc.EglBase;

/**
 * 提供EGL对象
 */
public class EglContextHolder {

    private static EglBase eglBase;

    public static synchronized EglBase getEglBase(){
        if(eglBase==null){
            // Below Lollipop an EGL10 base with the plain config is built.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                eglBase = EglBase.createEgl10(EglBase.CONFIG_PLAIN);
            } else {
                eglBase = EglBase.create();
            }
        }
        return eglBase;
    }

    public static EglBase.Context getEglBaseContext(){
        EglBase base=getEglBase();
        return base==null?null:base.getEglBaseContext();
    }

}

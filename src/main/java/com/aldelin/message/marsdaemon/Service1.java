/*
 * On creation, starts MsgPushService unless VoipCheckUtil reports the service named by the string
 * below as running; the service offers no binding.
 */
package com.aldelin.message.marsdaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.aldelin.appcloud.voip.sdk.util.VoipCheckUtil;
import com.aldelin.juguang.msgpush.sdk.MsgPushService;

/**
 * 创建时若消息服务未在运行，则启动推送服务
 */
public class Service1 extends Service{

    public Service1() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The check goes by a class name given as text, so renaming or moving that service class
        // does not update it.
        if (!VoipCheckUtil.isServiceWorked(this, "com.aldelin.message.PushMessageService")) {
            startService(new Intent(this, MsgPushService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
           // Returning null tells Android that clients cannot bind to this service.
           return null;
    }

}

package com.aldelin.juguang.msgpush.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the keep-alive parts (Service1, SlptServiceInstalledReceiver): brings the push
 * socket of a logged-in user back when it was lost.
 */
public class MsgPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MsgPushManager.getInstance().keepAlive();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

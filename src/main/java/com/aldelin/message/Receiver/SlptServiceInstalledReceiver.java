/*
 * Starts MsgPushService whenever this receiver gets a broadcast, whatever the intent's action or
 * extras.
 */
package com.aldelin.message.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldelin.juguang.msgpush.sdk.MsgPushService;

/**
 * 收到广播时启动消息推送服务
 */
public class SlptServiceInstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentPush = new Intent(context, MsgPushService.class);
        // If the service is already running, Android delivers another start command to it rather
        // than creating a second instance.
        context.startService(intentPush);
    }
}

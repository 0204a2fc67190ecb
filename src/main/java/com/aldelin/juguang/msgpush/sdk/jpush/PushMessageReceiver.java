/*
 * Bridges JPush SDK callbacks into the app's push layer. Custom messages are wrapped in a Runnable
 * for ThreadUtil, which passes their content type and text to the MessageObserve singleton, and a
 * registration id is handed to MsgPushManager to log in. Notification, connection and command
 * callbacks are empty overrides.
 */
package com.aldelin.juguang.msgpush.sdk.jpush;

import android.content.Context;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.aldelin.juguang.msgpush.sdk.MessageObserve;
import com.aldelin.juguang.msgpush.sdk.MsgPushManager;
import com.aldelin.juguang.msgpush.sdk.util.ThreadUtil;

public class PushMessageReceiver extends JPushMessageReceiver {

    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        ThreadUtil.executThread(new Runnable() {
            @Override
            public void run() {
                // Only these two fields reach observers; the rest of the CustomMessage is dropped.
                MessageObserve.getInstance().notifyObserver(customMessage.contentType, customMessage.message);
            }
        });
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        // Runs on every registration callback, with no check for repeats, and passes the id
        // unchanged.
        MsgPushManager.getInstance().loginJPush(registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }
}

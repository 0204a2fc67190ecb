/*
 * Handles the answer and hang-up buttons of the incoming-call notification. Each broadcast must
 * carry the call data extra. Answer opens CallActivity for that call. Hang-up sends a refuse event
 * to the room members, removes the notification and clears the calling flag.
 */
package com.aldelin.appcloud.voip.sdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldelin.appcloud.voip.sdk.VoipManagerCompat;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.voip.CallActivity;

import app.voip.CallMessageSender;

/**
 * 通话接听或者挂断的广播接收
 */
public class VoipCallBroadcastReceiver extends BroadcastReceiver {
    /**
     * 点击接听按钮 通知栏通知 广播action
     */
    public static final String ACTION_ANSWER             = "com.aldelin.appcloud.voip.intent.action.answer";
    /**
     * 点击挂断按钮 通知栏通知 广播action
     */
    public static final String ACTION_HANGUP             = "com.aldelin.appcloud.voip.intent.action.hangup";

    public VoipCallBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();


        CallMessageInfo callData = (CallMessageInfo) intent.getSerializableExtra
            ("tqvoip.io.EXTRA_CALL_DATA");

        // Broadcasts without call data are ignored whatever their action, since both branches need
        // it.
        if (null == callData) {
            return;
        }

        if (ACTION_ANSWER.equals(action)) {

            Intent voipIntent = new Intent();
            voipIntent.setClass(context, CallActivity.class);
            // NEW_TASK is required because the activity is started from a receiver's context, not
            // from an activity.
            voipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            voipIntent.putExtra("tqvoip.io.EXTRA_CALL_DATA", callData);

            // Calls answered from the notification always start with both of these extras set to
            // false.
            voipIntent.putExtra("tqvoip.io.EXTRA_CAMERA", false);
            voipIntent.putExtra("tqvoip.io.EXTRA_OBSERVER", false);

            // 1v1与多人默认均是singleCall，用于区分多人会议
            voipIntent.putExtra("callType", "single");
            context.startActivity(voipIntent);

        } else if (ACTION_HANGUP.equals(action)) {
            // 点击挂断按钮 -->发拒绝消息+ 主动取消通知栏消息
            CallMessageSender.dispatchRoomEvent(callData.members, callData.roomId,
                                                "refuse");
            // The refuse event goes out first, and only then is the notification cancelled and the
            // calling flag reset.
            VoipManagerCompat.getInstance().cancelIncomingCallNotification(context);
            VoipManagerCompat.getInstance().setCalling(false);

        }
    }
}

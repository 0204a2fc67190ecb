package com.aldelin.sgcp.android.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;

import androidx.core.app.NotificationCompat;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.android.activity.MessageActivity;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.util.socket.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyPushMsgReceiver extends BroadcastReceiver {
	private static int pendingRequestCode = 0;
	public static int issueNotificationId = -1;
	public static int messageNotificationId = -1;

	private NotificationManager notificationManager = null;
	private NotificationCompat.Builder builder = null;
	private SmsManager smsManager;
	SharedPreferences preferences;
	private boolean isMessageType = true;

	private void dispatchPushMessage(final Context context,
			final JSONObject msg) {
		try {
			if (msg.getString("messageType").equals("人工发送消息")) {
				Intent intent = new Intent(context, MessageActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						pendingRequestCode, intent, 0);
				pendingRequestCode++;
				isMessageType = false;
				showNotification(context, "您有一条新短消息", pendingIntent);
			} else if (msg.getString("modleType").equals("事件")) {

				Intent intent = new Intent(context, IssueOperateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("fromMsgPush", true);
				bundle.putString("issueId", msg.getString("modleId"));
				intent.putExtra("bundle", bundle);
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						pendingRequestCode, intent, 0);
				pendingRequestCode++;
				isMessageType = true;
				if (msg.getString("issueType").equals("待办事项提醒")) {
					showNotification(context, "您有一条新的待办事件", pendingIntent);
				} else if (msg.getString("issueType").equals("重大事项提醒")) {
					showNotification(context, "您有一条重大/紧急待办事件",
							pendingIntent);
				} else if (msg.getString("issueType").equals("事件信息反馈")) {
					if (msg.getString("issueStatus").equals("结案")) {
						bundle.putBoolean("isComplete", true);
						intent.putExtra("bundle", bundle);
						pendingIntent = PendingIntent.getActivity(context,
								pendingRequestCode, intent, 0);
						pendingRequestCode++;
						showNotification(context, "您有一条事件被结案",
								pendingIntent);
					} else if (msg.getString("issueStatus").equals("回退")) {
						showNotification(context, "您有一条事件被回退",
								pendingIntent);
					}

				} else if (msg.getString("issueType").equals("事件处理")) {
					if (msg.getString("issueStatus").equals("事件督办")) {
						showNotification(context, "您有事件被督办", pendingIntent);
					} else if (msg.getString("issueStatus").equals("批示")) {
						showNotification(context, "您有事件被批示", pendingIntent);
					} else if (msg.getString("issueStatus").equals("加急")) {
						showNotification(context, "您有事件被加急", pendingIntent);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.lock_logo);
		builder.setContentTitle("消息提醒");
		this.builder = builder;
		this.builder.setAutoCancel(true);
		this.builder.setDefaults(3);

		if (intent.getAction().equals("com.sgcp.getMsg")) {

			Bundle bundle = intent.getBundleExtra("bundle");
			Packet packet = bundle.getParcelable("packet");
			if (packet != null) {
				try {
					smsManager = SmsManager.getDefault();
					if ("OK".equals(packet.getContent().toString())) {
						return;
					}
					dispatchPushMessage(context, new JSONObject(packet
							.getContent().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (intent.getAction().equals("com.sgcp.requestMsg")) {
			smsManager = SmsManager.getDefault();
			String msgInfo = intent.getStringExtra("msgInfo");
			try {
				JSONObject jo = new JSONObject(msgInfo);
				JSONArray messages = jo.getJSONArray("messages");
				for (int i = 0; i < messages.length(); i++) {
					JSONObject message = (JSONObject) messages.get(i);
					dispatchPushMessage(context, new JSONObject(message.get(
							"content").toString()));
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						new UploadTask(context, HttpClientManager
								.peekInstance().getHttpClient(), context
								.getString(R.string.action_delete_msg),
								new ArrayList<>(), null,
								false, false, null, new int[] { 0 })
								.executePost();
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("com.sgcp.requestList")) {
			String msgType = intent.getStringExtra("broadcastType");
			if ("issue".equals(msgType)) {
				for (int i = issueNotificationId; i >= 0; i--) {
					notificationManager.cancel("issue", i);
				}
				issueNotificationId = -1;
			} else if ("message".equals(msgType)) {
				for (int i = messageNotificationId; i >= 0; i--) {
					notificationManager.cancel("message", i);
				}
				messageNotificationId = -1;
			}
		}
	}

	private void showNotification(Context context, String title,
			PendingIntent pendingIntent) {
		builder.setContentIntent(pendingIntent);
		builder.setContentText((CharSequence) title);
		builder.setTicker(title);

		if (isMessageType) {
			notificationManager.notify("issue", ++issueNotificationId, builder.build());
		} else {
			notificationManager.notify("message", ++messageNotificationId, builder.build());
		}
		preferences = context.getSharedPreferences("phoneNumber", 0);
		String phoneNumber = preferences.getString("phoneNumber", null);
		if (phoneNumber != null && phoneNumber.trim().length() == 11) {
			PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
					new Intent(), 0);
			// 发送短信
			smsManager.sendTextMessage(phoneNumber, null, title, sentIntent,
					null);
		}
	}
}

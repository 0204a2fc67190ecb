package com.aldelin.sgcp.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageBuilder;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.appcloud.voip.sdk.notification.VoipCallBroadcastReceiver;
import com.aldelin.juguang.msgpush.sdk.MsgPushManager;
import com.aldelin.juguang.msgpush.sdk.bean.MessageInfo;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.voip.WaitingActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import app.voip.CallMessageHelper;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void callFromAnotherUserRings_busyWhileRinging_hangUpRefuses() throws Exception {
		AppServer server = TestServer.start();
		Activity main = Calls.loggedIn("zhangsan");

		call("token-lisi-0003", new CallMessageInfo.Member("3", "李四", "青山县综治中心"), "room-1");
		Screens.waitUntil(() -> Shadows.shadowOf(main.getApplication()).peekNextStartedActivity() != null);
		Intent ringing = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(WaitingActivity.class.getName(), ringing.getComponent().getClassName());
		ActivityController<WaitingActivity> screen = Robolectric.buildActivity(WaitingActivity.class, ringing).setup();
		WaitingActivity waiting = screen.get();
		assertEquals("李四", ((TextView) waiting.findViewById(R.id.tv_name)).getText().toString());

		call("token-admin-0001", new CallMessageInfo.Member("1", "系统管理员"), "room-2");
		Screens.waitUntil(() -> Calls.pushedTo(server, "1").size() == 1);
		assertEquals("busyline", Calls.pushedTo(server, "1").get(0).get("type").getAsString());

		ArrayList<View> hangUp = new ArrayList<View>();
		waiting.getWindow().getDecorView().findViewsWithText(hangUp, "挂断", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		hangUp.get(0).performClick();
		Screens.waitUntil(() -> Calls.pushedTo(server, "3").size() == 1);
		JsonObject refuse = Calls.pushedTo(server, "3").get(0);
		assertEquals("refuse", refuse.get("type").getAsString());
		assertEquals("2", refuse.get("from").getAsString());
		assertEquals("room-1", refuse.get("roomId").getAsString());
		screen.destroy();
	}

	@Test
	public void callWhileInTheBackgroundNotifies_hangUpThereRefuses() throws Exception {
		AppServer server = TestServer.start();
		Activity main = Calls.loggedIn("zhangsan");
		Application app = main.getApplication();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

		call("token-lisi-0003", new CallMessageInfo.Member("3", "李四", "青山县综治中心"), "room-3");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the call's notification (VoipNotificationHelper's id 1113), beside those of the messages waiting at login
		Screens.waitUntil(() -> Shadows.shadowOf(notifications).getNotification(1113) != null);
		assertNull(Shadows.shadowOf(app).peekNextStartedActivity());

		PendingIntent.getBroadcast(app, 2, new Intent(VoipCallBroadcastReceiver.ACTION_HANGUP).setPackage(app.getPackageName()),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
		Screens.waitUntil(() -> Calls.pushedTo(server, "3").size() == 1);
		assertEquals("refuse", Calls.pushedTo(server, "3").get(0).get("type").getAsString());
		assertEquals("room-3", Calls.pushedTo(server, "3").get(0).get("roomId").getAsString());
	}

	/** The caller's app sends a call to 张三 (uid 2) through the push server's send URL. */
	private static void call(String callerToken, CallMessageInfo.Member caller, String roomId) {
		CallMessageInfo call = CallMessageBuilder.createCallOutMessage(caller,
				Collections.singletonList(new CallMessageInfo.Member("2", "张三")));
		call.roomId = roomId;
		MessageInfo message = new MessageInfo();
		message.setMessageType("message");
		message.setTargetClientId(new String[] { "2" });
		message.setMsgId(UUID.randomUUID().toString());
		message.setMessageTitle("call");
		message.setMessageContent(Base64.encodeToString(new Gson().toJson(call).getBytes(), Base64.DEFAULT));
		message.setAccessKey(callerToken);
		CallMessageHelper.postMessage(MsgPushManager.getInstance().getMsgConfig().getSendUrl(), message);
	}
}

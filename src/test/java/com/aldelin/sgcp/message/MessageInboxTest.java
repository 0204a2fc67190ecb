package com.aldelin.sgcp.message;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.MessageActivity;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessage;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;

import server.AppServer;

/** The inbox with its type filter; a message opens, is marked read, and its reply reaches the sender. */
@RunWith(RobolectricTestRunner.class)
public class MessageInboxTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void filterOpenReadAndReplyToSender() throws Exception {
		AppServer server = TestServer.start();
		TestServer.loginAs("lisi");
		MessageActivity box = Msg.open("收件箱");
		Screens.waitUntil(() -> Msg.titles(box).containsAll(Arrays.asList("周例会通知", "矫正人员提醒")));

		Shadows.shadowOf(box).clickMenuItem(R.id.sendbyperson);
		Screens.waitUntil(() -> Msg.titles(box).equals(Collections.singletonList("周例会通知")));
		Msg.openRow(box, 0);
		assertEquals("本周五下午三点在县综治中心开例会",
				((TextView) box.findViewById(R.id.msg_detail_content)).getText().toString());
		Screens.waitUntil(() -> server.getStore().find("platformMessages", 5).get("readState").getAsInt() == 1);

		Shadows.shadowOf(box).clickMenuItem(R.id.msg_menu_reply);
		Screens.idle(100);
		((InputViewWithRecorder) box.findViewById(R.id.msg_content)).setText("收到，准时参加");
		Shadows.shadowOf(box).clickMenuItem(R.id.msg_menu_sumbie);
		Screens.waitUntil(() -> server.getStore().where("platformMessages", "replyMessageId", 5).size() == 2);

		TestServer.loginAs("zhangsan");
		MessageActivity inbox = Msg.open("收件箱");
		Screens.waitUntil(() -> Msg.titles(inbox).contains("周例会通知"));
		PlatformMessage reply = Msg.message(inbox, "周例会通知");
		assertEquals("李四", reply.getSenderName());
		assertEquals("收到，准时参加", reply.getContent());
	}
}

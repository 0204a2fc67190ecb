package com.aldelin.sgcp.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.rtc.sdk.media.RemoteVideoStream;
import com.aldelin.rtc.sdk.media.RtcPeer;
import com.aldelin.rtc.sdk.media.StreamPuller;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.adapter.ContactListAdapter;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.message.Msg;
import com.aldelin.voip.CallActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class VideoMeetingTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	/** A meeting from a contact's video-call item; the contact answers and plays its stream. */
	@Test
	public void meetingFromAContactPublishesAndInvites_theContactAnswersAndPlaysIt() throws Exception {
		AppServer server = TestServer.start();
		Calls.loggedIn("zhangsan");
		Activity main = Robolectric.buildActivity(GuidanceByTabActivity.class).setup().get();
		((ViewPager) main.findViewById(com.aldelin.sgcp.R.id.pager)).setCurrentItem(2, false);
		ExpandableListView list = main.findViewById(com.aldelin.sgcp.R.id.contacts_listview);
		ContactListAdapter adapter = (ContactListAdapter) list.getExpandableListAdapter();
		Screens.waitUntil(() -> Msg.contactNames(adapter).contains("李四"));
		Msg.chooseForContact(adapter, list, Msg.contactNames(adapter).indexOf("李四"), 2);
		ActivityController<CallActivity> controller = Calls.callScreen();
		CallActivity call = controller.get();

		// A room with 张三 in it, his published stream, and an invite for 李四 (uid 3).
		String roomId = Calls.joinedRoom(server, "2");
		Screens.waitUntil(() -> Calls.publishing(server, roomId, "2") && Calls.pushedTo(server, "3").size() == 1);
		JsonObject invite = Calls.pushedTo(server, "3").get(0);
		assertEquals("call", invite.get("type").getAsString());
		assertEquals(roomId, invite.get("roomId").getAsString());

		// 李四's app joins the room and plays 张三's stream; 张三's screen shows him as joined.
		Calls.Peer lisi = new Calls.Peer("3");
		lisi.join(roomId, "李四");
		Screens.waitUntil(() -> lisi.last("joined") != null && !Screens.describe(call).contains("等待对方加入"));
		assertEquals("李四", ((TextView) call.findViewById(R.id.call_small_render_container)
				.findViewById(R.id.nickname_center)).getText().toString());
		StreamPuller player = new StreamPuller(call);
		player.setSink(new RemoteVideoStream(call));
		player.setStreamUrl(Calls.member(server, roomId, "2").get("streamUrl").getAsString());
		AtomicBoolean playing = new AtomicBoolean();
		player.addMediaStateListener(new RtcPeer.MediaStateListener() {
			@Override
			public void onConnected() {
				playing.set(true);
			}

			@Override
			public void onDisconnected() {
			}
		});
		player.startPublishing();
		Screens.waitUntil(playing::get);
		player.close();
		lisi.close();
		controller.destroy();
	}

	/**
	 * In the call the host mutes and unmutes the microphone, turns the camera off and on and
	 * switches it; members join and leave; the host mutes one and removes another; hang-up ends the
	 * call for all.
	 */
	@Test
	public void callControls_membersAndHangUp() throws Exception {
		AppServer server = TestServer.start();
		Calls.loggedIn("zhangsan");
		ActivityController<CallActivity> controller = Calls.meeting(new CallMessageInfo.Member("3", "李四"));
		CallActivity call = controller.get();
		String roomId = Calls.joinedRoom(server, "2");
		Screens.waitUntil(() -> Calls.publishing(server, roomId, "2"));
		Calls.Peer lisi = new Calls.Peer("3");
		lisi.join(roomId, "李四");
		Screens.waitUntil(() -> !Screens.describe(call).contains("等待对方加入"));

		// Microphone and camera: the local tracks follow, and so does 张三's state in the room.
		call.findViewById(R.id.enable_audio).performClick();
		Screens.waitUntil(() -> !Calls.microphone(call).enabled() && !mediaState(server, roomId, "audioState"));
		call.findViewById(R.id.enable_audio).performClick();
		Screens.waitUntil(() -> Calls.microphone(call).enabled() && mediaState(server, roomId, "audioState"));
		call.findViewById(R.id.enable_video).performClick();
		Screens.waitUntil(() -> !Calls.localMedia(call).getVideoTrack().enabled() && !mediaState(server, roomId, "videoState"));
		call.findViewById(R.id.enable_video).performClick();
		Screens.waitUntil(() -> Calls.localMedia(call).getVideoTrack().enabled() && mediaState(server, roomId, "videoState"));
		assertEquals("front", Calls.camera(call));
		call.findViewById(R.id.switch_camera).performClick();
		Screens.waitUntil(() -> "back".equals(Calls.camera(call)));

		// The host mutes 李四 from his tile's menu: his app is told to.
		ViewGroup small = call.findViewById(R.id.call_small_render_container);
		small.findViewById(R.id.iv_more).performClick();
		Calls.choose("静音");
		Screens.waitUntil(() -> lisi.last("room_control") != null);
		JsonObject control = lisi.last("room_control").getAsJsonObject("member").getAsJsonObject("control");
		assertTrue(control.get("audioDisable").getAsBoolean());
		assertFalse(control.get("videoDisable").getAsBoolean());

		// 王五 joins (a tile each for three), leaves (back to two), joins again, and the host removes him.
		ViewGroup tiles = call.findViewById(R.id.call_render_container);
		Calls.Peer wangwu = new Calls.Peer("4");
		wangwu.join(roomId, "王五");
		Screens.waitUntil(() -> tiles.getChildCount() == 3);
		wangwu.leave(roomId);
		Screens.waitUntil(() -> tiles.getChildCount() == 0 && small.getVisibility() == View.VISIBLE);
		wangwu.join(roomId, "王五");
		Screens.waitUntil(() -> tiles.getChildCount() == 3);
		tiles.getChildAt(2).findViewById(R.id.iv_more).performClick();
		Calls.choose("移出会议");
		assertEquals(0, tiles.getChildCount());
		Screens.waitUntil(() -> Calls.pushedTo(server, "3").size() == 2);
		assertEquals("remove", Calls.pushedTo(server, "3").get(1).get("type").getAsString());
		assertEquals("4", Calls.pushedTo(server, "3").get(1).get("removeId").getAsString());

		// Hang-up, ending the meeting: 张三 leaves, 李四 is told to finish and his app leaves too.
		call.findViewById(R.id.hangup).performClick();
		Calls.choose("结束会议");
		Screens.waitUntil(() -> Calls.pushedTo(server, "3").size() == 3 && !Calls.inRoom(server, roomId, "2"));
		assertEquals("finish", Calls.pushedTo(server, "3").get(2).get("type").getAsString());
		assertTrue(call.isFinishing());
		lisi.leave(roomId);
		wangwu.leave(roomId);
		Screens.waitUntil(() -> !Calls.inRoom(server, roomId, "3") && !Calls.inRoom(server, roomId, "4"));
		assertFalse(Calls.publishing(server, roomId, "2"));
		lisi.close();
		wangwu.close();
		controller.destroy();
	}

	/** Two meetings in a row, from two users: each creates its room and stays in its call. */
	@Test
	public void twoMeetingsInARowFromTwoUsers() throws Exception {
		AppServer server = TestServer.start();
		Calls.loggedIn("zhangsan");
		ActivityController<CallActivity> first = Calls.meeting(new CallMessageInfo.Member("3", "李四"));
		Calls.joinedRoom(server, "2");
		first.get().findViewById(R.id.hangup).performClick();
		Calls.choose("结束会议");
		first.destroy();

		Calls.loggedIn("lisi");
		ActivityController<CallActivity> second = Calls.meeting(new CallMessageInfo.Member("2", "张三"));
		Calls.joinedRoom(server, "3");
		assertFalse(second.get().isFinishing());
		second.destroy();
	}

	/** 张三's audio or video state as the room on the signalling server has it. */
	private static boolean mediaState(AppServer server, String roomId, String name) {
		JsonObject me = Calls.member(server, roomId, "2");
		return me.has("publishState") && me.getAsJsonObject("publishState").get(name).getAsBoolean();
	}
}

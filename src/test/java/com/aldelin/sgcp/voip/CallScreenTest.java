package com.aldelin.sgcp.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.voip.CallActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void answeringACallJoinsTheCallersRoomAndPlaysItsStream() throws Exception {
		AppServer server = TestServer.start();
		TestServer.loginAs("zhangsan");
		// The caller (user 1) has opened a room on the RTC server, is in it, and publishes a video stream.
		JsonObject caller = new JsonObject();
		caller.addProperty("uid", "1");
		caller.addProperty("displayName", "系统管理员");
		caller.addProperty("connectionState", 1);
		caller.addProperty("streamUrl", "webrtc://127.0.0.1:18081/room-1/1");
		caller.add("publishState", JsonParser.parseString("{publishing:true,audioState:true,videoState:true}"));
		JsonObject stream = new JsonObject();
		stream.addProperty("roomId", "room-1");
		stream.addProperty("uid", "1");
		stream.addProperty("sdp", "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n"
				+ "c=IN IP4 0.0.0.0\r\na=mid:0\r\na=sendonly\r\na=msid:- ARDAMSv0\r\na=rtpmap:96 VP8/90000\r\n");
		server.getStore().add("rtcStreams", stream);
		JsonObject room = new JsonObject();
		room.addProperty("roomId", "room-1");
		room.addProperty("master", "1");
		room.add("members", new JsonArray());
		room.getAsJsonArray("members").add(caller);
		server.getStore().add("rtcRooms", room);

		// Answered on the waiting screen: CallActivity gets the call message as WaitingActivity passes it.
		CallMessageInfo call = new CallMessageInfo();
		call.type = CallMessageInfo.CALL_MESSAGE_TYPE_CALL;
		call.from = "1";
		call.caller = "1";
		call.roomId = "room-1";
		call.members = new ArrayList<>();
		call.members.add(new CallMessageInfo.Member("1", "系统管理员"));
		call.members.add(new CallMessageInfo.Member("2", "张三"));
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
		Intent intent = new Intent(app, CallActivity.class)
				.putExtra("tqvoip.io.EXTRA_CALL_DATA", call)
				.putExtra("tqvoip.io.EXTRA_CAMERA", false)
				.putExtra("tqvoip.io.EXTRA_OBSERVER", false)
				.putExtra("callAction", "ACTION_INCOMING_CALL")
				.putExtra("callType", "single");
		ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, intent).setup();
		CallActivity screen = controller.get();

		// Joined: the caller is in the main window, the user in the small one.
		ViewGroup small = screen.findViewById(R.id.call_small_render_container);
		Screens.waitUntil(() -> small.getVisibility() == View.VISIBLE);
		String shown = Screens.describe(screen);
		assertTrue(shown, shown.contains("TextView: 系统管理员发起的视频会议\n"));
		assertTrue(shown, shown.contains("TextView: 系统管理员\n"));
		assertEquals("张三", ((TextView) small.findViewById(R.id.nickname_center)).getText().toString());
		assertFalse(screen.isFinishing());
		JsonObject me = server.getStore().findBy("rtcRooms", "roomId", "room-1").getAsJsonArray("members").get(1).getAsJsonObject();
		assertEquals("2", me.get("uid").getAsString());
		assertEquals(1, me.get("connectionState").getAsInt());
		// The user plays the caller's stream: the main window shows its video.
		View video = screen.findViewById(R.id.call_big_render_container).findViewById(R.id.video_view);
		Screens.waitUntil(() -> video.getVisibility() == View.VISIBLE);
		controller.destroy(); // leaves the call, so later tests start idle
	}
}

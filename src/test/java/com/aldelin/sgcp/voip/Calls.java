package com.aldelin.sgcp.voip;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.rtc.sdk.media.LocalMediaSource;
import com.aldelin.rtc.sdk.signal.protocol.Room;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.voip.CallActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.webrtc.MediaStreamTrack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import server.AppServer;

/**
 * Helpers of the call tests: a user logged into VoIP, what the stand-in servers hold for a call, the
 * menus of the call screen, and another user's app as the signalling server sees it.
 */
class Calls {

	/**
	 * The user's session is loaded, the user is logged into VoIP and the push, and may use camera and microphone;
	 * returns the screen the launch opened.
	 */
	static Activity loggedIn(String user) {
		Activity next = Screens.next(TestServer.loginAs(user));
		Screens.waitUntil(VoipClientManager::isLogin);
		Shadows.shadowOf(next.getApplication()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET, Manifest.permission.CAMERA,
				Manifest.permission.READ_PHONE_STATE);
		return next;
	}

	/** Starts a meeting with the members as a contact's video-call item does; returns its call screen. */
	static ActivityController<CallActivity> meeting(CallMessageInfo.Member... members) {
		VoipClientManager.startVideoMeeting(RuntimeEnvironment.getApplication(), Arrays.asList(members), false);
		return callScreen();
	}

	/** The call screen the app started last, created and resumed. */
	static ActivityController<CallActivity> callScreen() {
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(CallActivity.class, intent).setup();
	}

	/** The call screen's local media: its room's push session's sender. */
	static LocalMediaSource localMedia(CallActivity screen) {
		return ((Room) field(CallActivity.class, screen, "rtcRoom")).getMediaSession().getSender();
	}

	/** The microphone track of the call screen's stream. */
	static MediaStreamTrack microphone(CallActivity screen) {
		return (MediaStreamTrack) field(LocalMediaSource.class, localMedia(screen), "audioTrack");
	}

	/** The camera the call screen captures, read as LocalMediaSource reads it. */
	static String camera(CallActivity screen) {
		Object camera = field(LocalMediaSource.class, localMedia(screen), "videoCapturer");
		try {
			Method name = camera.getClass().getSuperclass().getDeclaredMethod("getCameraName");
			name.setAccessible(true);
			return (String) name.invoke(camera);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The size the call screen's camera captures at, width x height. */
	static String captureSize(CallActivity screen) {
		Object camera = field(LocalMediaSource.class, localMedia(screen), "videoCapturer");
		Class<?> capturer = camera.getClass().getSuperclass();
		return field(capturer, camera, "width") + "x" + field(capturer, camera, "height");
	}

	private static Object field(Class<?> type, Object owner, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The id of the last room the user has made, once the user is in it. */
	static String joinedRoom(AppServer server, String master) {
		String[] roomId = new String[1];
		Screens.waitUntil(() -> {
			synchronized (server.getStore()) {
				List<JsonObject> rooms = server.getStore().where("rtcRooms", "master", master);
				roomId[0] = rooms.isEmpty() ? null : rooms.get(rooms.size() - 1).get("roomId").getAsString();
			}
			return roomId[0] != null && inRoom(server, roomId[0], master);
		});
		return roomId[0];
	}

	/** A copy of the member row of the room, or null. */
	static JsonObject member(AppServer server, String roomId, String uid) {
		synchronized (server.getStore()) {
			JsonObject room = server.getStore().findBy("rtcRooms", "roomId", roomId);
			for (int i = 0; room != null && i < room.getAsJsonArray("members").size(); i++) {
				JsonObject member = room.getAsJsonArray("members").get(i).getAsJsonObject();
				if (member.get("uid").getAsString().equals(uid)) {
					return member.deepCopy();
				}
			}
			return null;
		}
	}

	static boolean inRoom(AppServer server, String roomId, String uid) {
		JsonObject member = member(server, roomId, uid);
		return member != null && member.get("connectionState").getAsInt() > 0;
	}

	/** The member has published a stream that the media server holds, and told the room its URL. */
	static boolean publishing(AppServer server, String roomId, String uid) {
		JsonObject member = member(server, roomId, uid);
		synchronized (server.getStore()) {
			return member != null && member.has("streamUrl") && !member.get("streamUrl").isJsonNull()
					&& server.getStore().where("rtcStreams", "roomId", roomId).stream()
							.anyMatch(stream -> stream.get("uid").getAsString().equals(uid));
		}
	}

	/** The decoded messages the push server holds for a user. */
	static List<JsonObject> pushedTo(AppServer server, String uid) {
		List<JsonObject> messages = new ArrayList<JsonObject>();
		synchronized (server.getStore()) {
			for (JsonObject row : server.getStore().where("push_messages", "targetClientId", uid)) {
				String content = new String(Base64.decode(row.get("messageContent").getAsString(), Base64.DEFAULT));
				messages.add(JsonParser.parseString(content).getAsJsonObject());
			}
		}
		return messages;
	}

	/** Taps the item with the text in the menu the call screen shows last. */
	static void choose(String item) {
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) menu.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			View view = items.getChildAt(i);
			if (((TextView) view).getText().toString().equals(item)) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError(item + " is not in the menu");
	}

	/** Another user's app in a call: its signalling connection and the frames the server sends it. */
	static class Peer extends WebSocketListener {
		final List<JsonObject> received = new CopyOnWriteArrayList<JsonObject>();
		private final WebSocket socket;

		Peer(String uid) {
			String port = GlobalApplication.getInstance().getString(R.string.rtc_port);
			socket = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + port + "/webrtc/signal").build(), this);
			JsonObject data = new JsonObject();
			data.addProperty("id", uid);
			send("new", data);
		}

		void join(String roomId, String displayName) {
			JsonObject data = new JsonObject();
			data.addProperty("roomId", roomId);
			data.addProperty("displayName", displayName);
			send("join", data);
		}

		void leave(String roomId) {
			JsonObject data = new JsonObject();
			data.addProperty("roomId", roomId);
			send("leave", data);
		}

		private void send(String type, JsonObject data) {
			JsonObject frame = new JsonObject();
			frame.addProperty("type", type);
			frame.add("data", data);
			socket.send(frame.toString());
		}

		/** The data of the last frame of the type received, or null. */
		JsonObject last(String type) {
			JsonObject found = null;
			for (JsonObject frame : received) {
				if (frame.get("type").getAsString().equals(type)) {
					found = frame.getAsJsonObject("data");
				}
			}
			return found;
		}

		void close() {
			socket.close(1000, "normal close");
		}

		@Override
		public void onMessage(WebSocket webSocket, String text) {
			received.add(JsonParser.parseString(text).getAsJsonObject());
		}
	}
}

package com.aldelin.sgcp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.android.activity.MessageActivity;
import com.aldelin.sgcp.android.service.LocationService;
import com.aldelin.sgcp.android.service.MessageService;
import com.aldelin.sgcp.message.Msg;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.AppServer;

/**
 * The services the main screen starts: the business push (MessageService, AnalyPushMsgReceiver) and
 * location reporting (LocationService) once the user allows it, and the messages waiting at login.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private ServiceController<? extends Service> service;

	@Before
	public void returningUser() {
		// The gesture-lock setup was done on an earlier launch.
		GlobalApplication.getInstance().getSharedPreferences("sgcp_sp_name", 0).edit()
				.putBoolean("isFirstLoad", false).commit();
	}

	/**
	 * The device goes offline, so the push gives up reconnecting, and the service stops. Tests share one JVM: each
	 * ends once the app's requests are answered.
	 */
	@After
	public void stopService() {
		Application app = GlobalApplication.getInstance();
		Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle(100);
		if (service != null) {
			service.destroy();
		}
		Screens.settle();
	}

	@Test
	public void messageSentToTheUserIsPushedAsANotification_evenAfterADroppedConnection() throws Exception {
		AppServer first = TestServer.start();
		Activity main = Screens.next(TestServer.loginAs("zhangsan"));
		service = started(main, MessageService.class);
		// the messages waiting at login are shown first, among them one of a new short message
		Screens.waitUntil(() -> connected(first) && pending(first).isEmpty());
		// the server restarted: the service reconnects within its 3 s wait
		AppServer server = TestServer.start();
		Screens.waitUntil(() -> connected(server));

		List<Notification> shown = notifications(main, "您有一条新短消息");
		post(server, R.string.action_inbox_sendmsg, "token-lisi-0003", "platformMessage.title=%E5%BC%80%E4%BC%9A&userReceivers=1");
		Screens.waitUntil(() -> notifications(main, "您有一条新短消息").size() > shown.size());
		List<Notification> pushed = notifications(main, "您有一条新短消息");
		pushed.removeAll(shown);
		assertEquals(1, pushed.size());
		assertEquals("消息提醒", pushed.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MessageActivity.class.getName(),
				Shadows.shadowOf(pushed.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void messagesWaitingAtLoginBecomeNotificationsAndAreDeletedOnTheServer_theInboxClearsOnlyItsOwn() throws Exception {
		AppServer server = TestServer.start();
		Activity launch = TestServer.loginAs("zhangsan");
		Screens.waitUntil(() -> pending(server).isEmpty());
		assertFalse(notifications(launch, "您有一条新短消息").isEmpty());
		Intent issue = Shadows.shadowOf(notifications(launch, "您有一条新的待办事件").get(0).contentIntent).getSavedIntent();
		assertEquals(IssueOperateActivity.class.getName(), issue.getComponent().getClassName());
		assertEquals("1", issue.getBundleExtra("bundle").getString("issueId"));
		// the inbox clears the message notifications and leaves the issue's
		Msg.open("收件箱");
		Screens.idle(100);
		assertTrue(notifications(launch, "您有一条新短消息").isEmpty());
		assertEquals(1, notifications(launch, "您有一条新的待办事件").size());
	}

	@Test
	public void mainScreenAsksForTheLocation_reportsEvery30SecondsOnceGranted_andGoesOnWithoutItWhenRefused()
			throws Exception {
		AppServer server = TestServer.start();
		Activity refused = Screens.next(firstLaunch("lisi"));
		answerLocationRequest(refused, PackageManager.PERMISSION_DENIED);
		assertFalse(refused.isFinishing());
		assertNull(startIntent(refused, LocationService.class));

		Activity main = Screens.next(firstLaunch("zhangsan"));
		answerLocationRequest(main, PackageManager.PERMISSION_GRANTED);
		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.5);
		here.setLongitude(114.3);
		here.setAccuracy(5);
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		service = started(main, LocationService.class);
		long end = System.currentTimeMillis() + 45000;
		while (reported(server).isEmpty() && System.currentTimeMillis() < end) {
			here.setTime(System.currentTimeMillis());
			here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			Shadows.shadowOf(locations).simulateLocation(here);
			Screens.idle(500);
			Thread.sleep(200);
		}
		JsonObject report = reported(server).get(0);
		// the AMap client reports in its own (GCJ-02) coordinates, a few hundred metres off
		assertEquals(30.5, report.get("lat").getAsDouble(), 0.01);
		assertEquals(114.3, report.get("lng").getAsDouble(), 0.01);
		assertEquals("9774d56d682e549c", report.get("deviceid").getAsString());
	}

	/** The user logs in on a launch that hasn't yet asked for the location. */
	private static Activity firstLaunch(String user) {
		Activity launch = TestServer.loginAs(user);
		Shadows.shadowOf(launch.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		return launch;
	}

	/** The user answers the main screen's request for the precise and the approximate location. */
	private static void answerLocationRequest(Activity screen, int result) {
		ShadowActivity.PermissionsRequest request = Shadows.shadowOf(screen).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
				Arrays.asList(request.requestedPermissions));
		if (result == PackageManager.PERMISSION_GRANTED) {
			Shadows.shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
		}
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { result, result });
		Screens.idle(100);
	}

	/** The intent of the service of that class that the screen asked to start, or null. */
	private static Intent startIntent(Activity screen, Class<? extends Service> type) {
		for (Intent intent; (intent = Shadows.shadowOf(screen.getApplication()).getNextStartedService()) != null;) {
			if (type.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/** Creates and starts the service of that class that the screen asked for. */
	private static <T extends Service> ServiceController<T> started(Activity screen, Class<T> type) {
		Intent intent = startIntent(screen, type);
		if (intent == null) {
			throw new AssertionError(type.getSimpleName() + " was not started");
		}
		return Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	private static boolean connected(AppServer server) {
		synchronized (server.getStore()) {
			return server.getStore().findBy("pushClients", "clientId", "2") != null;
		}
	}

	private static List<JsonObject> pending(AppServer server) {
		synchronized (server.getStore()) {
			return server.getStore().where("messages", "userId", 2);
		}
	}

	private static List<JsonObject> reported(AppServer server) {
		synchronized (server.getStore()) {
			return server.getStore().where("locations", "userId", 2);
		}
	}

	private static List<Notification> notifications(Context context, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> found = new ArrayList<Notification>();
		for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
			CharSequence shown = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (shown != null && text.equals(shown.toString())) {
				found.add(notification);
			}
		}
		return found;
	}

	/** Another user's app posts a form to the server. */
	private static void post(AppServer server, int action, String token, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ GlobalApplication.getInstance().getString(action)).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Authorization", token);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, http.getResponseCode());
	}
}

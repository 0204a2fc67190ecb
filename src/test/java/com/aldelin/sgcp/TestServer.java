package com.aldelin.sgcp;

import android.Manifest;
import android.os.Environment;

import com.aldelin.sgcp.android.activity.LaunchActivity;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.UserCache;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import server.AppServer;

/**
 * The stand-in server for tests, on the port the app is set to (R.string.port), fresh for each test.
 */
public class TestServer {
	private static AppServer server;

	/** (Re)starts the server with the state of its data file; the device has a mounted card, as phones do. */
	public static AppServer start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server != null) {
			server.stop();
		}
		server = AppServer.start(Integer.parseInt(GlobalApplication.getInstance().getString(R.string.port)));
		return server;
	}

	/**
	 * Makes the user of the data file a returning user, as a saved login leaves it, and lets the
	 * launch screen load the session (organisations, user, permissions) the way the app does.
	 * Returns the launch screen; the screen it opened next is still to be taken with Screens.next.
	 * The user allowed the location on an earlier launch, so the main screen asks for it no more.
	 */
	public static LaunchActivity loginAs(String userName) {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		JsonObject row = server.getStore().findBy("users", "userName", userName);
		User user = new User();
		user.setId(row.get("id").getAsLong());
		user.setUserName(userName);
		user.setAccessToken(row.get("token").getAsString());
		UserCache.saveAccount(user);
		UserCache.setAccount(user);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Screens.waitUntil(launch::isFinishing);
		return launch;
	}
}

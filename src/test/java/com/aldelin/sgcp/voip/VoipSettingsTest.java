package com.aldelin.sgcp.voip;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.voip.CallActivity;
import com.aldelin.voip.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class VoipSettingsTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void settingsFromTheWorkbench_pickedResolutionIsStoredShownAndCaptured() throws Exception {
		AppServer server = TestServer.start();
		GlobalApplication.getInstance().getSharedPreferences("sgcp_sp_name", 0).edit().putBoolean("isFirstLoad", false).commit();
		Activity main = Calls.loggedIn("zhangsan");
		Screens.module(main, "视频通话设置").performClick();
		SettingActivity settings = (SettingActivity) Screens.next(main);
		assertEquals("480x640", ((TextView) settings.findViewById(R.id.setting_resolution_txt)).getText().toString());

		settings.findViewById(R.id.setting_resolution).performClick();
		Intent pick = Shadows.shadowOf(settings).peekNextStartedActivityForResult().intent;
		Activity picker = Screens.next(settings);
		ListView options = picker.findViewById(R.id.content_listview);
		options.performItemClick(options.getChildAt(2), 2, 2);
		ShadowActivity shadowPicker = Shadows.shadowOf(picker);
		Shadows.shadowOf(settings).receiveResult(pick, shadowPicker.getResultCode(), shadowPicker.getResultIntent());

		assertEquals("720x1280", ((TextView) settings.findViewById(R.id.setting_resolution_txt)).getText().toString());
		assertEquals("720x1280", settings.getSharedPreferences("SETTIING_OPTIONS", Context.MODE_PRIVATE).getString("RESOLUTION", ""));

		// a call made after the choice captures at it
		ActivityController<CallActivity> controller = Calls.meeting(new CallMessageInfo.Member("3", "李四"));
		String roomId = Calls.joinedRoom(server, "2");
		Screens.waitUntil(() -> Calls.publishing(server, roomId, "2"));
		assertEquals("720x1280", Calls.captureSize(controller.get()));
		controller.get().findViewById(R.id.hangup).performClick();
		Calls.choose("结束会议");
		Screens.waitUntil(() -> !Calls.inRoom(server, roomId, "2"));
		controller.destroy();
	}
}

package com.aldelin.sgcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;

import com.aldelin.sgcp.android.activity.FirstGuidanceActivity;
import com.aldelin.sgcp.android.activity.LaunchActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void freshInstallShowsGuideThenLogin_laterLaunchShowsLogin() {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Screens.idle(1500);
		Activity guide = Screens.next(launch);
		assertEquals(FirstGuidanceActivity.class, guide.getClass());

		Screens.guideLastPage(guide).performClick();
		Activity login = Screens.next(guide);
		assertEquals(LoginActivity.class, login.getClass());
		assertNotNull((EditText) login.findViewById(R.id.accounts));

		Activity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Screens.idle(1500);
		assertEquals(LoginActivity.class, Screens.next(again).getClass());
	}
}

package com.aldelin.sgcp;

import android.app.Activity;
import android.view.View;

import com.aldelin.sgcp.android.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would (README: the start command) and prints each screen it reaches:
 * the launch, the first-run guide, then, after a tap on the guide's last page, the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Screens.idle(1500);
		for (Activity next = Screens.next(screen); next != null; next = Screens.next(screen)) {
			screen = next;
			Screens.idle(500);
			System.out.println(Screens.describe(screen));
			View lastPage = Screens.guideLastPage(screen);
			if (lastPage != null) {
				System.out.println("(tap on the guide's last page)");
				lastPage.performClick();
			}
		}
	}
}

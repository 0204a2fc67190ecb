package com.aldelin.sgcp.logs;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.MoodLogActivity;
import com.aldelin.sgcp.issue.Forms;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Helpers of the log tests: open a workbench module as a user taps it, pick a list of the mood-log screen,
 * and reach a list's rows.
 */
class Logs {

	/** Logs the user in and taps the workbench module of that name; returns the screen it opens. */
	static <T extends Activity> ActivityController<T> openModule(String user, String module, Class<T> type) {
		GlobalApplication.getInstance().getSharedPreferences("sgcp_sp_name", 0).edit().putBoolean("isFirstLoad", false).commit();
		Activity main = Screens.next(TestServer.loginAs(user));
		Screens.module(main, module).performClick();
		return Robolectric.buildActivity(type, Shadows.shadowOf(main).getNextStartedActivity()).setup();
	}

	/** zhangsan's mood-log screen (its controller), opened from the workbench, once it shows his two logs. */
	static ActivityController<MoodLogActivity> moodLogs() {
		ActivityController<MoodLogActivity> screen = openModule("zhangsan", "民情日志", MoodLogActivity.class);
		Screens.waitUntil(() -> list(screen.get(), R.id.moodlog_list).getAdapter().getCount() == 2);
		return screen;
	}

	static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/**
	 * Lets the list settle as a user looks at it: with all its rows on screen it fetches its next page, and
	 * that answer is let in and laid out before the list is reloaded.
	 */
	static void settle() {
		long settled = System.currentTimeMillis() + 300;
		Screens.waitUntil(() -> System.currentTimeMillis() > settled);
	}

	/**
	 * Picks a list of the mood-log screen in its action bar's list navigation. The spinner is set as a tap on
	 * its drop-down does, so its listener hears of it once.
	 */
	static void showList(Activity screen, int position) {
		settle();
		Forms.find(screen.getWindow().getDecorView(), Spinner.class).setSelection(position, false);
	}

	/** The view of a row on screen (after the list is laid out). */
	static View row(ListView rows, int position) {
		Screens.idle(100);
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}
}

package com.aldelin.sgcp.issue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.adapter.IssueListAdapter;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the issue tests: open the issue screen as the workbench does, read the loaded rows, pull the
 * list down, and reach the popups and dialogs the rows open.
 */
class Issues {
	private static ActivityController<IssueActivity> shown;

	/** Logs the user in and opens IssueActivity, as the workbench module starts it. */
	static IssueActivity open(String user) {
		Activity launch = TestServer.loginAs(user);
		while (Shadows.shadowOf(launch).getNextStartedActivity() != null) {
			// the screen after the launch is not this test's
		}
		shown = Robolectric.buildActivity(IssueActivity.class, new Intent().putExtra("path", "")).setup();
		return shown.get();
	}

	/** The issue screen as a push notification opens it; a completed issue's push says isComplete. */
	static ActivityController<IssueOperateActivity> pushed(long issueId, boolean complete) {
		Bundle push = new Bundle();
		push.putBoolean("fromMsgPush", true);
		push.putString("issueId", "" + issueId);
		push.putBoolean("isComplete", complete);
		ActivityController<IssueOperateActivity> screen = Robolectric.buildActivity(IssueOperateActivity.class,
				new Intent().putExtra("bundle", push)).setup();
		Screens.waitUntil(() -> screen.get().findViewById(R.id.issue_name) != null);
		Screens.idle(100);
		return screen;
	}

	/** Opens the screen the issue screen asked for, pausing the issue screen first as the system does. */
	static Activity next(Activity screen) {
		shown.pause();
		return Screens.next(screen);
	}

	static PullToRefreshListView list(Activity screen) {
		return (PullToRefreshListView) screen.findViewById(R.id.issue_list);
	}

	/** The issueIds of the loaded rows, in list order. */
	static List<Long> ids(Activity screen) {
		List<Long> ids = new ArrayList<Long>();
		for (Issue issue : ((IssueListAdapter) list(screen).getRefreshableView().getAdapter()).getDataSource()) {
			ids.add(issue.getIssueId());
		}
		return ids;
	}

	/** The loaded rows begin with these issueIds. */
	static boolean startWith(Activity screen, Long... first) {
		List<Long> ids = ids(screen);
		return ids.size() >= first.length && ids.subList(0, first.length).equals(java.util.Arrays.asList(first));
	}

	/** The view of a row on screen (after the list is laid out). */
	static View row(Activity screen, int position) {
		ListView rows = list(screen).getRefreshableView();
		Screens.idle(100);
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	/** Scrolls to the top and drags the list down, as a user reloads it, until the first row is back. */
	static void pull(Activity screen) {
		PullToRefreshListView list = list(screen);
		list.getRefreshableView().setSelection(0);
		Screens.idle(100);
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 400, 0));
		Screens.waitUntil(() -> row(screen, 0) != null);
	}

	/** Taps a view of the popup window last shown. */
	static void tapInPopup(int id) {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** Answers the confirmation dialog last shown with its positive button. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
	}

	/** The dialog on screen that holds the view id, once it shows. */
	static Dialog dialogWith(int id) {
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}
}

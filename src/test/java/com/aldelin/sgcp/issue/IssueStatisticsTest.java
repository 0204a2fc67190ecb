package com.aldelin.sgcp.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.android.activity.SelectDateActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Calendar;

import server.AppServer;

/** Classify and composite statistics of the organisation's month as a pie chart; the range picker. */
@RunWith(RobolectricTestRunner.class)
public class IssueStatisticsTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void chartShowsTheServersCounts_centreSwitchesToComposite() throws Exception {
		AppServer server = TestServer.start();
		// four issues in the month the screen opens on (this month):
		// 矛盾纠纷 handling and completed, 治安隐患 and 民生服务 handling
		Calendar now = Calendar.getInstance();
		String day = String.format("%d-%02d-15", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
		for (JsonObject issue : server.getStore().all("issues")) {
			long id = issue.get("id").getAsLong();
			issue.addProperty("occurDate", id == 1 || id == 2 || id == 3 || id == 14 ? day : "2000-01-15");
		}
		IssueActivity screen = Issues.open("zhangsan");
		Screens.waitUntil(() -> Issues.startWith(screen, 11L));
		screen.findViewById(R.id.show_issue_statistics).performClick();
		Screens.waitUntil(() -> screen.findViewById(R.id.text_item_info) != null);
		TextView info = (TextView) screen.findViewById(R.id.text_item_info);
		Screens.waitUntil(() -> info.getText().toString().equals("矛盾纠纷 所占比例 25.0%\n1条"));

		View chart = screen.findViewById(R.id.parbar_view);
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
		Screens.waitUntil(() -> info.getText().toString().startsWith("新增 所占比例 44.44%"));

		screen.findViewById(R.id.chose).performClick();
		Activity range = Screens.next(screen);
		assertEquals(SelectDateActivity.class, range.getClass());
		range.findViewById(R.id.btn_datetime_sure).performClick();
		Intent picked = Shadows.shadowOf(range).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(range).getResultCode());
		assertTrue(picked.getStringExtra("startDate").startsWith((now.get(Calendar.YEAR) - 1) + "-"));
		assertTrue(picked.getStringExtra("endDate").startsWith(now.get(Calendar.YEAR) + "-"));
	}
}

package com.aldelin.sgcp.issue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.IssueActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A row opens its issue, whose flow menu shows the row's handling steps and logs. */
@RunWith(RobolectricTestRunner.class)
public class IssueFlowTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void flowShowsTheRowsStepsAndLogs() throws Exception {
		TestServer.start();
		IssueActivity screen = Issues.open("zhangsan");
		Screens.waitUntil(() -> Issues.startWith(screen, 11L));
		ListView rows = Issues.list(screen).getRefreshableView();
		rows.performItemClick(Issues.row(screen, 0), 0, 0);
		Screens.waitUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
		Activity issue = Issues.next(screen);

		Shadows.shadowOf(issue).clickMenuItem(R.id.issue_menu_flow);
		Screens.idle(500);
		ListView flow = (ListView) issue.findViewById(R.id.issue_flow_list);
		assertEquals(2, flow.getAdapter().getCount());
		TextView title = (TextView) flow.getChildAt(0).findViewById(R.id.title);
		TextView message = (TextView) flow.getChildAt(0).findViewById(R.id.message);
		assertEquals("王五 于2026-11-21 10:00上报", title.getText().toString());
		assertEquals("留言 ：已上报县综治中心", message.getText().toString());
		assertEquals("王五 于2026-11-21 09:00新增",
				((TextView) flow.getChildAt(1).findViewById(R.id.title)).getText().toString());
	}
}

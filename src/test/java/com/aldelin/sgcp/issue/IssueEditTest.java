package com.aldelin.sgcp.issue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import server.AppServer;

/**
 * A row's edit action opens the issue in the edit form; submitting the form changes the issue on the server
 * and keeps what the user left as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueEditTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void editFromRowShowsTheIssue_submitChangesIt() throws Exception {
		Forms.mountCard();
		AppServer server = TestServer.start();
		// as Issues.open, keeping the controller: the host pauses the list when the edit screen opens
		TestServer.loginAs("zhangsan");
		ActivityController<IssueActivity> screen = Robolectric.buildActivity(IssueActivity.class,
				new Intent().putExtra("path", "")).setup();
		IssueActivity list = screen.get();
		Screens.waitUntil(() -> Issues.startWith(list, 11L));
		while (Shadows.shadowOf(list).getNextStartedActivity() != null) {
			// screens the launch opened before
		}
		Issues.row(list, 0).findViewById(R.id.issue_edit).performClick();
		Screens.waitUntil(() -> Shadows.shadowOf(list).peekNextStartedActivity() != null);
		screen.pause();
		Activity edit = Screens.next(list);
		Screens.idle(200);
		assertEquals(IssueOperateActivity.class, edit.getClass());
		assertEquals("电动车楼道充电", Forms.text(edit, R.id.issue_name));
		assertEquals("东街15号楼", Forms.text(edit, R.id.issue_position));
		assertEquals("东街社区", Forms.text(edit, R.id.issue_org));
		assertEquals("一般事件", Forms.text(edit, R.id.issue_scale));

		Forms.type(edit, R.id.issue_name, "电动车楼道违规充电");
		Shadows.shadowOf(edit).clickMenuItem(R.id.issue_menu_edit);
		JsonObject issue = server.getStore().find("issues", 11);
		Screens.waitUntil(edit::isFinishing);
		assertEquals("电动车楼道违规充电", issue.get("subject").getAsString());
		assertEquals("一般事件", issue.getAsJsonObject("issueKind").get("displayName").getAsString());
		assertEquals("2026-11-21 9", issue.get("occurDate").getAsString() + " " + issue.get("hours").getAsString());
		assertEquals(302, issue.getAsJsonArray("issueTypes").get(0).getAsJsonObject().get("id").getAsInt());
	}
}

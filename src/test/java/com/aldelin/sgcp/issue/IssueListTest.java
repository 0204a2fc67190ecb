package com.aldelin.sgcp.issue;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.AppServer;

/** The five lists, the search dialog, and the drawer's organisation as the search's scope. */
@RunWith(RobolectricTestRunner.class)
public class IssueListTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void eachListShowsItsRows_searchAndDrawerOrgFilterThem() throws Exception {
		TestServer.start();
		IssueActivity screen = Issues.open("zhangsan");
		Screens.waitUntil(() -> Issues.startWith(screen, 11L, 10L, 9L));

		showList(screen, R.id.item1);
		Screens.waitUntil(() -> Issues.ids(screen).equals(Arrays.asList(13L, 12L)));
		showList(screen, R.id.item2);
		Screens.waitUntil(() -> Issues.ids(screen).equals(Arrays.asList(15L, 14L)));
		screen.findViewById(R.id.btn_jurissue).performClick();
		Issues.pull(screen);
		Screens.waitUntil(() -> Issues.startWith(screen, 13L, 12L, 11L));
		showList(screen, R.id.item2);
		Screens.waitUntil(() -> Issues.ids(screen).equals(Arrays.asList(16L, 15L, 14L)));

		search(screen, "纠纷");
		Screens.waitUntil(() -> Issues.ids(screen).equals(Arrays.asList(16L, 14L)));

		// the drawer (opened and closed without animation): drill into 城关镇, whose children come from the server
		screen.mContentLayout.openDrawer(GravityCompat.START, false);
		Screens.idle(500);
		ListView orgs = ((PullToRefreshListView) screen.findViewById(R.id.left_list)).getRefreshableView();
		for (int i = 0; i < orgs.getChildCount(); i++) {
			View row = orgs.getChildAt(i);
			if ("城关镇".equals(((TextView) row).getText().toString())) {
				row.performClick();
			}
		}
		Screens.waitUntil(() -> ((TextView) screen.findViewById(R.id.left_select_current_org)).getText().toString().contains("城关镇"));
		screen.mContentLayout.closeDrawer(GravityCompat.START, false);
		Screens.waitUntil(() -> "城关镇".equals(((TextView) screen.findViewById(R.id.select_org)).getText().toString()));
		search(screen, "");
		Screens.waitUntil(() -> Issues.ids(screen).equals(Arrays.asList(15L, 14L)));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		TestServer.start();
		IssueActivity screen = Issues.open("zhangsan");
		Screens.waitUntil(() -> Issues.ids(screen).size() >= 10);
		ListView rows = Issues.list(screen).getRefreshableView();
		rows.setSelection(9);
		Screens.waitUntil(() -> Issues.ids(screen).size() == 11);
		assertEquals(Long.valueOf(1), Issues.ids(screen).get(10));
		rows.setSelection(10);
		Screens.idle(1000);
		assertEquals(11, Issues.ids(screen).size());
	}

	@Test
	public void issueWithNoDealLogYetShowsInTheList() throws Exception {
		AppServer server = TestServer.start();
		server.getStore().find("issues", 11).add("issueDealLogs", new JsonArray());
		IssueActivity screen = Issues.open("zhangsan");
		Screens.waitUntil(() -> Issues.startWith(screen, 11L, 10L));
		assertEquals("电动车楼道充电", ((TextView) Issues.row(screen, 0).findViewById(R.id.issue_title)).getText().toString());
	}

	/** Picks a list type in the type popup, then pulls the list to load it. */
	private static void showList(IssueActivity screen, int item) {
		screen.findViewById(R.id.issue_type).performClick();
		Issues.tapInPopup(item);
		Issues.pull(screen);
	}

	private static void search(IssueActivity screen, String subject) {
		screen.findViewById(R.id.drop_down).performClick();
		Issues.tapInPopup(R.id.issue_search);
		Dialog dialog = Issues.dialogWith(R.id.dialog_issuename);
		((InputView) dialog.findViewById(R.id.dialog_issuename)).setText(subject);
		dialog.findViewById(R.id.ok).performClick();
	}
}

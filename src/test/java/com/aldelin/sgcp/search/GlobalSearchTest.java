package com.aldelin.sgcp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.MoodLogActivity;
import com.aldelin.sgcp.android.activity.SearchResultActivity;
import com.aldelin.sgcp.android.activity.ServiceRecordActivity;
import com.aldelin.sgcp.bean.SearchIndexDomain;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The workbench's search: a keyword of a type lists the server's matches, a row opens its record; no match shows the empty view. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void serviceRecordKeyword_rowOpensTheRecord_noMatchShowsEmptyView() throws Exception {
		TestServer.start();
		GlobalApplication.getInstance().getSharedPreferences("sgcp_sp_name", 0).edit().putBoolean("isFirstLoad", false).commit();
		Activity main = Screens.next(TestServer.loginAs("zhangsan"));
		Screens.module(main, "综合查询").performClick();
		SearchResultActivity search = (SearchResultActivity) Screens.next(main);
		View bar = search.getSupportActionBar().getCustomView();
		bar.findViewById(R.id.search_selector).performClick();
		ListView types = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		types.performItemClick(null, 4, 4);
		EditText box = bar.findViewById(R.id.search_box);
		assertEquals(search.getString(R.string.search_servicerecord_hint), box.getHint().toString());

		box.setText("孤寡");
		bar.findViewById(R.id.gosearch).performClick();
		ListView rows = ((PullToRefreshListView) search.findViewById(R.id.search_listview)).getRefreshableView();
		Screens.waitUntil(() -> rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("走访慰问孤寡老人|服务记录", ((TextView) row.findViewById(android.R.id.text1)).getText() + "|"
				+ ((TextView) row.findViewById(android.R.id.text2)).getText());
		row.performClick();
		ServiceRecordActivity record = (ServiceRecordActivity) Screens.next(search);
		Screens.waitUntil(() -> record.findViewById(R.id.service_record_members) != null);
		InputView members = record.findViewById(R.id.service_record_members);
		assertEquals("王芳", members.getText());
		assertFalse(members.isEnabled());

		// a log opens the mood logs on it
		bar.findViewById(R.id.search_selector).performClick();
		((ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 5, 5);
		box.setText("独居");
		bar.findViewById(R.id.gosearch).performClick();
		Screens.waitUntil(() -> rows.getAdapter().getCount() == 1 && "东街独居老人走访".equals(((SearchIndexDomain) rows.getAdapter().getItem(0)).getDataName()));
		rows.getAdapter().getView(0, null, rows).performClick();
		Intent opened = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals(MoodLogActivity.class.getName() + "|2", opened.getComponent().getClassName() + "|" + opened.getStringExtra("data_id"));

		box.setText("无此内容");
		bar.findViewById(R.id.gosearch).performClick();
		Screens.waitUntil(() -> rows.getAdapter().getCount() == 0 && rows.getEmptyView() instanceof TextView);
		assertEquals(search.getString(R.string.list_no_data), ((TextView) rows.getEmptyView()).getText().toString());
	}
}

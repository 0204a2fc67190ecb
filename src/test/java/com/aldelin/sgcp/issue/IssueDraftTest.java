package com.aldelin.sgcp.issue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.bean.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J14: an incomplete report is kept as a draft, listed among the drafts and opened again for editing. */
@RunWith(RobolectricTestRunner.class)
public class IssueDraftTest {

	@Test
	public void incompleteReportSavedAsDraft_draftListOpensIt() throws Exception {
		Forms.mountCard();
		TestServer.start();
		TestServer.loginAs("zhangsan");
		ActivityController<IssueOperateActivity> report = Robolectric.buildActivity(IssueOperateActivity.class,
				new Intent().putExtra("action", Action.Add)).setup();
		Activity add = report.get();
		Forms.type(add, R.id.issue_name, "广场舞噪音扰民");
		Shadows.shadowOf(add).clickMenuItem(R.id.issue_menu_sumbie);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(true, add.isFinishing());
		report.pause().stop().destroy();

		Activity drafts = Robolectric.buildActivity(IssueOperateActivity.class).setup().get();
		ListView list = drafts.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("广场舞噪音扰民", ((TextView) row.findViewById(R.id.issue_title)).getText().toString());
		row.performClick();
		Screens.idle(200);
		assertEquals("草稿修改", ((AppCompatActivity) drafts).getSupportActionBar().getTitle().toString());
		assertEquals("广场舞噪音扰民", Forms.text(drafts, R.id.issue_name));
	}
}

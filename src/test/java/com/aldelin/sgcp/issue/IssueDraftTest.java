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
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.bean.issue.IssueType;
import com.aldelin.sgcp.util.db.LocalDataDao;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An incomplete report is kept as a draft, listed among the drafts and opened again for editing; saved again,
 * it keeps its issue types.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueDraftTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void incompleteReportSavedAsDraft_draftListOpensIt() throws Exception {
		Forms.mountCard();
		TestServer.start();
		TestServer.loginAs("zhangsan");
		ActivityController<IssueOperateActivity> report = Robolectric.buildActivity(IssueOperateActivity.class,
				new Intent().putExtra("action", Action.Add)).setup();
		Activity add = report.get();
		Forms.type(add, R.id.issue_name, "广场舞噪音扰民");
		add.findViewById(R.id.issue_dispute).performClick();
		Forms.pick(Screens.lastDialog(), "邻里纠纷");
		saveDraft(add);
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

		saveDraft(drafts);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		IssueCheck saved = new Gson().fromJson(new LocalDataDao(drafts).getIssueDrafts().values().iterator().next(), IssueCheck.class);
		IssueType type = saved.getIssueNew().getIssueTypes().get(0);
		assertEquals("邻里纠纷 1", type.getIssueTypeName() + " " + type.getIssueTypeDomain().getId());
	}

	@Test
	public void issueTypesFromTheCachedDictionaryKeepTheirInternalIds() throws Exception {
		Forms.mountCard();
		TestServer.start();
		TestServer.loginAs("zhangsan");
		Activity add = Robolectric.buildActivity(IssueOperateActivity.class,
				new Intent().putExtra("action", Action.Add)).setup().get();
		Forms.type(add, R.id.issue_name, "宅基地边界争议");
		add.findViewById(R.id.issue_dispute).performClick();
		Screens.lastDialog().dismiss();
		add.findViewById(R.id.issue_dispute).performClick();
		Forms.pick(Screens.lastDialog(), "土地纠纷");
		saveDraft(add);
		JsonObject draft = JsonParser.parseString(new LocalDataDao(add).getIssueDrafts().values().iterator().next()).getAsJsonObject();
		assertEquals(3, draft.getAsJsonObject("issueNew").getAsJsonArray("issueTypes").get(0).getAsJsonObject().get("indexId").getAsInt());
		PropertyDict cached = new LocalDataDao(add).getDictionaryList("矛盾纠纷").get(1);
		assertEquals("婚姻家庭纠纷 2", cached.getDisplayName() + " " + cached.getDisplaySeq());
	}

	/** Submits the incomplete form and keeps it as a draft when asked. */
	private static void saveDraft(Activity form) {
		Shadows.shadowOf(form).clickMenuItem(R.id.issue_menu_sumbie);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
	}
}

package com.aldelin.sgcp.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.worklog.WorkDiary;
import com.aldelin.sgcp.android.activity.worklog.WorkLogActivity;
import com.aldelin.sgcp.android.activity.worklog.WorkLogEditActivity;
import com.aldelin.sgcp.issue.Forms;
import com.aldelin.sgcp.widget.InputView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Work logs, from the workbench's module: add one, open it, edit it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class WorkLogTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void addedLogShowsInTheList_opensToEdit_deletes_refusedDeleteKeepsTheRow() throws Exception {
		AppServer server = TestServer.start();
		ActivityController<WorkLogActivity> module = Logs.openModule("zhangsan", "工作日志", WorkLogActivity.class);
		WorkLogActivity screen = module.get();
		Screens.waitUntil(() -> Logs.list(screen, R.id.work_list).getAdapter().getCount() == 2);

		Shadows.shadowOf(screen).clickMenuItem(R.id.menu_id_add);
		ActivityController<WorkLogEditActivity> adding = open(module);
		Activity add = adding.get();
		Forms.choose(((InputView) add.findViewById(R.id.diaryType)).getEditText(), "巡查");
		((InputView) add.findViewById(R.id.workTime)).getEditText().setText("2026-12-01");
		((InputView) add.findViewById(R.id.workPlace)).getEditText().setText("西街菜市场");
		((InputView) add.findViewById(R.id.workContent)).getEditText().setText("检查市场消防设施");
		Shadows.shadowOf(add).clickMenuItem(R.id.menu_id_submit);
		Screens.waitUntil(add::isFinishing);
		JsonObject added = server.getStore().findBy("workDiaries", "workContent", "检查市场消防设施");
		assertEquals("巡查", added.getAsJsonObject("diaryType").get("displayName").getAsString());

		back(adding, module);
		ListView list = Logs.list(screen, R.id.work_list);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("检查市场消防设施", ((WorkDiary) list.getAdapter().getItem(0)).getWorkContent());
		list.performItemClick(Logs.row(list, 0), 0, 0);
		Screens.waitUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
		ActivityController<WorkLogEditActivity> viewing = open(module);
		Activity view = viewing.get();
		InputView content = view.findViewById(R.id.workContent);
		assertEquals("检查市场消防设施", content.getContent());
		assertFalse(content.getEditText().isEnabled());
		Shadows.shadowOf(view).clickMenuItem(R.id.menu_id_edit);
		content.getEditText().setText("检查市场消防设施和通道");
		Shadows.shadowOf(view).clickMenuItem(R.id.menu_id_submit);
		Screens.waitUntil(view::isFinishing);
		assertEquals("检查市场消防设施和通道", added.get("workContent").getAsString());

		back(viewing, module);
		Screens.waitUntil(() -> Logs.list(screen, R.id.work_list).getAdapter().getCount() == 3);
		Logs.row(Logs.list(screen, R.id.work_list), 0).findViewById(R.id.service_record_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitUntil(() -> server.getStore().findBy("workDiaries", "id", added.get("id")) == null);
		Screens.waitUntil(() -> Logs.list(screen, R.id.work_list).getAdapter().getCount() == 2);

		server.route("work_log_delete", request -> {
			throw new AppServer.Fail(500, "服务器错误");
		});
		Logs.row(Logs.list(screen, R.id.work_list), 0).findViewById(R.id.service_record_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitUntil(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, Logs.list(screen, R.id.work_list).getAdapter().getCount());
	}

	@Test
	public void listComesInPagesOfFive_searchByDiaryType() throws Exception {
		AppServer server = TestServer.start();
		for (int i = 0; i < 4; i++) {
			JsonObject visit = server.getStore().find("workDiaries", 2).deepCopy();
			visit.remove("id");
			server.getStore().add("workDiaries", visit);
		}
		WorkLogActivity screen = Logs.openModule("zhangsan", "工作日志", WorkLogActivity.class).get();
		ListView list = Logs.list(screen, R.id.work_list);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 5);
		list.setSelection(4);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 6);

		Shadows.shadowOf(screen).clickMenuItem(R.id.menu_id_search);
		Dialog search = Screens.lastDialog();
		Forms.choose(((InputView) search.findViewById(R.id.diaryType)).getEditText(), "会议");
		((ViewGroup) search.findViewById(R.id.dialog_buttons_layout)).getChildAt(0).performClick();
		Screens.waitUntil(() -> list.getAdapter().getCount() == 1
				&& "参加综治中心例会".equals(((WorkDiary) list.getAdapter().getItem(0)).getWorkContent()));
	}

	/** Opens the edit screen the list asked for, pausing the list first as the system does. */
	private static ActivityController<WorkLogEditActivity> open(ActivityController<WorkLogActivity> module) {
		module.pause();
		ActivityController<WorkLogEditActivity> edit = Robolectric.buildActivity(WorkLogEditActivity.class,
				Shadows.shadowOf(module.get()).getNextStartedActivity()).setup();
		Screens.idle(200);
		return edit;
	}

	/** The finished edit screen pauses, and the list comes back. */
	private static void back(ActivityController<WorkLogEditActivity> edit, ActivityController<WorkLogActivity> module) {
		edit.pause();
		module.resume();
	}
}

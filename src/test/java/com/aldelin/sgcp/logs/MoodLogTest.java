package com.aldelin.sgcp.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.MoodLogActivity;
import com.aldelin.sgcp.issue.Forms;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.AppServer;

/**
 * Mood logs from the workbench's module: one added with a picture heads my logs and opens with its text;
 * the subordinates' logs through the action bar's list navigation, searched by title, one opened with its own
 * date and belonger and left for the list still named; an edit, turned midway, that keeps the date, and a delete.
 */
@RunWith(RobolectricTestRunner.class)
public class MoodLogTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void addedLogShowsFirstInMyLogsAndOpensWithItsText() throws Exception {
		AppServer server = TestServer.start();
		MoodLogActivity screen = Logs.moodLogs().get();
		Shadows.shadowOf(screen).clickMenuItem(R.id.moodlog_menu_add);
		Screens.idle(200);
		((InputView) screen.findViewById(R.id.moodlog_title)).getEditText().setText("西街夜间巡查");
		((InputViewWithRecorder) screen.findViewById(R.id.moodlog_content)).setText("巡查西街商铺消防通道。");
		// a picture from the gallery, as the picker hands its paths back
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/西街 夜巡.jpg");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Forms.choose(screen.findViewById(R.id.attachment_icon_image), "从相册选择");
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(screen).getNextStartedActivityForResult();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picture.getPath());
		Shadows.shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("return_image_path", paths));

		Shadows.shadowOf(screen).clickMenuItem(R.id.moodlog_menu_submit);
		Screens.waitUntil(() -> screen.findViewById(R.id.moodlog_list) != null
				&& Logs.list(screen, R.id.moodlog_list).getAdapter().getCount() == 3);
		ListView list = Logs.list(screen, R.id.moodlog_list);
		assertEquals("西街夜间巡查", ((PeopleLog) list.getAdapter().getItem(0)).getTitle());
		JsonObject log = server.getStore().findBy("peopleLogs", "title", "西街夜间巡查");
		// a new log is today's and the user's
		assertEquals(LocalDate.now() + "|张三", log.get("publishDate").getAsString() + "|" + log.get("belonger").getAsString());
		Screens.waitUntil(() -> log.getAsJsonArray("peopleLogFiles").size() == 1);
		// sent under its URL-encoded name, the picture is back under its own
		Screens.waitUntil(picture::exists);
		Logs.row(list, 0).findViewById(R.id.moodlog_item_bg).performClick();
		Screens.waitUntil(() -> screen.findViewById(R.id.moodlog_attachment_view) != null);
		Screens.idle(200);
		assertEquals("西街夜间巡查", ((InputView) screen.findViewById(R.id.moodlog_title)).getContent());
		assertEquals("巡查西街商铺消防通道。", ((InputViewWithRecorder) screen.findViewById(R.id.moodlog_content)).getText());
	}

	@Test
	public void subordinatesLogsByNavigation_searchByTitle_openedAndLeft() throws Exception {
		TestServer.start();
		MoodLogActivity screen = Logs.moodLogs().get();
		ListView list = Logs.list(screen, R.id.moodlog_list);
		assertEquals(Arrays.asList("县综治中心例会", "城关镇矛盾纠纷排查"), titles(list));
		Logs.showList(screen, 2);
		Screens.waitUntil(() -> titles(list).equals(Arrays.asList("县综治中心例会", "东街独居老人走访", "城关镇矛盾纠纷排查")));

		Logs.settle();
		Shadows.shadowOf(screen).clickMenuItem(R.id.moodlog_menu_search);
		Dialog search = Screens.lastDialog();
		((InputView) search.findViewById(R.id.dialog_moodlog_title)).getEditText().setText("走访");
		search.findViewById(R.id.ok).performClick();
		Screens.waitUntil(() -> titles(list).equals(Arrays.asList("东街独居老人走访")));

		// a subordinate's log shows its own date and belonger; back, the bar names the list shown
		Logs.row(list, 0).findViewById(R.id.moodlog_item_bg).performClick();
		Screens.waitUntil(() -> screen.findViewById(R.id.moodlog_attachment_view) != null);
		Screens.idle(200);
		assertEquals("2026-11-15|王五", ((InputView) screen.findViewById(R.id.moodlog_publishdate)).getContent() + "|"
				+ ((InputView) screen.findViewById(R.id.moodlog_belonger)).getContent());
		Shadows.shadowOf(screen).clickMenuItem(R.id.moodlog_menu_cancel);
		Screens.waitUntil(() -> screen.findViewById(R.id.moodlog_list) != null
				&& Logs.list(screen, R.id.moodlog_list).getAdapter().getCount() == 3);
		assertEquals("本级及下辖日志", Forms.find(screen.getWindow().getDecorView(), Spinner.class).getSelectedItem());
		Logs.showList(screen, 0);
		Screens.waitUntil(() -> titles(Logs.list(screen, R.id.moodlog_list)).equals(Arrays.asList("县综治中心例会", "城关镇矛盾纠纷排查")));
	}

	@Test
	public void editChangesMyLogAfterTurning_deleteRemovesIt() throws Exception {
		AppServer server = TestServer.start();
		ActivityController<MoodLogActivity> controller = Logs.moodLogs();
		MoodLogActivity opened = controller.get();
		ListView list = Logs.list(opened, R.id.moodlog_list);
		// a log with comments can no longer be changed
		assertFalse(Logs.row(list, 1).findViewById(R.id.moodlog_edit).isEnabled());
		Logs.row(list, 0).findViewById(R.id.moodlog_edit).performClick();
		Screens.waitUntil(() -> opened.findViewById(R.id.moodlog_attachment_view) != null);
		Screens.idle(200);
		// turned, the screen goes on with the log being edited
		MoodLogActivity screen = controller.recreate().get();
		Screens.idle(200);
		InputView title = screen.findViewById(R.id.moodlog_title);
		assertEquals("县综治中心例会", title.getContent());
		title.getEditText().setText("县综治中心月度例会");
		Shadows.shadowOf(screen).clickMenuItem(R.id.moodlog_menu_submit);
		Screens.waitUntil(() -> screen.findViewById(R.id.moodlog_list) != null
				&& titles(Logs.list(screen, R.id.moodlog_list)).equals(Arrays.asList("县综治中心月度例会", "城关镇矛盾纠纷排查")));
		// the edit keeps the log's date
		JsonObject edited = server.getStore().find("peopleLogs", 3);
		assertEquals("县综治中心月度例会|2026-11-18", edited.get("title").getAsString() + "|" + edited.get("publishDate").getAsString());

		ListView shown = Logs.list(screen, R.id.moodlog_list);
		Logs.row(shown, 1).findViewById(R.id.moodlog_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitUntil(() -> server.getStore().find("peopleLogs", 1) == null);
		assertEquals(Arrays.asList("县综治中心月度例会"), titles(shown));
		assertTrue(server.getStore().where("commentLogs", "logId", 1).isEmpty());
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((PeopleLog) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}
}

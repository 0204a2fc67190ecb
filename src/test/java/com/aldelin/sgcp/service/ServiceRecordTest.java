package com.aldelin.sgcp.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.adapter.ServiceRecordAdapter;
import com.aldelin.sgcp.android.activity.SelectServiceObjectActivity;
import com.aldelin.sgcp.android.activity.ServiceRecordActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.moodlog.ServiceRecordVo;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.AppServer;

/**
 * The service records from the workbench: levels, add with picked members and object, open, edit, a mood
 * log made of a record, search by scope and service object.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRecordTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void addWithTwoMembersAndAnObject_listedOpenedEdited_madeMoodLog_searched() throws Exception {
		AppServer server = TestServer.start();
		ServiceRecordActivity records = openRecords();
		shows(records, "[走访慰问孤寡老人]");
		records.getSupportActionBar().setSelectedNavigationItem(1);
		shows(records, "[为老人义诊]");
		records.getSupportActionBar().setSelectedNavigationItem(0);
		shows(records, "[走访慰问孤寡老人]");

		Shadows.shadowOf(records).clickMenuItem(R.id.service_record_menu_add);
		Screens.idle(100);
		((InputView) records.findViewById(R.id.service_record_time)).setText("2025-05-06");
		((InputView) records.findViewById(R.id.service_record_position)).setText("西街社区");
		((InputView) records.findViewById(R.id.service_record_members)).getEditText().performClick();
		SelectServiceObjectActivity picker = picker(records);
		picker.findViewById(R.id.btn_search).performClick();
		tick(picker, "王芳", "刘强");
		answer(records, picker);
		assertEquals("王芳,刘强", ((InputView) records.findViewById(R.id.service_record_members)).getText());

		((InputView) records.findViewById(R.id.service_record_objects)).getEditText().performClick();
		SelectServiceObjectActivity objects = picker(records);
		// the organisation first: 青山县's street 城关镇, then its community 东街社区
		objects.findViewById(R.id.ctv_org).performClick();
		chooseInPopup(objects, R.id.ctv_street, "城关镇");
		chooseInPopup(objects, R.id.ctv_community, "东街社区");
		objects.findViewById(R.id.ctv_obj_type).performClick();
		ListView types = objects.findViewById(R.id.obj_type);
		types.performItemClick(types.getChildAt(0), 0, 0);
		ListView subTypes = objects.findViewById(R.id.sub_obj_type);
		subTypes.performItemClick(subTypes.getChildAt(2), 2, 2);
		objects.findViewById(R.id.btn_search).performClick();
		tick(objects, "孙立");
		answer(records, objects);
		assertEquals("孙立", ((InputView) records.findViewById(R.id.service_record_objects)).getText());
		((InputViewWithRecorder) records.findViewById(R.id.service_record)).setText("上门送药");
		File sheet = sheet();
		attach(records, R.id.service_attachment_view, sheet);
		Shadows.shadowOf(records).clickMenuItem(R.id.issue_menu_sumbie);
		Screens.waitUntil(() -> records(server) == 3);
		// sent under its URL-encoded name, the file is back under its own
		Screens.waitUntil(sheet::exists);
		JsonObject added = server.getStore().find("serviceRecords", 3);
		assertEquals("王芳,刘强|孙立|2025-05-06", added.get("serviceMembers").getAsString() + "|"
				+ added.get("serviceObjects").getAsString() + "|" + added.get("occurDate").getAsString());

		list(records).setRefreshing();
		shows(records, "[上门送药, 走访慰问孤寡老人]");
		row(records, 0).performClick();
		Screens.waitUntil(() -> records.findViewById(R.id.service_attachment_view) != null);
		assertEquals("王芳,刘强", ((InputView) records.findViewById(R.id.service_record_members)).getText());
		assertEquals("孙立", ((InputView) records.findViewById(R.id.service_record_objects)).getText());
		((InputView) records.findViewById(R.id.service_record_position)).setText("西街社区活动室");
		Shadows.shadowOf(records).clickMenuItem(R.id.issue_menu_edit);
		Screens.waitUntil(() -> "西街社区活动室".equals(place(server)));
		assertEquals("孙立", server.getStore().find("serviceRecords", 3).get("serviceObjects").getAsString());

		// back on the list, the record's row makes a mood log of it
		shows(records, "[上门送药, 走访慰问孤寡老人]");
		row(records, 0).findViewById(R.id.service_record_item_add_log).performClick();
		Screens.waitUntil(() -> records.findViewById(R.id.moodlog_title) != null);
		Screens.idle(200);
		((InputView) records.findViewById(R.id.moodlog_title)).getEditText().setText("送药上门");
		attach(records, R.id.moodlog_attachment_view, sheet);
		Shadows.shadowOf(records).clickMenuItem(R.id.moodlog_menu_submit);
		Screens.waitUntil(() -> moodLog(server) != null);
		JsonObject log = moodLog(server);
		// the log takes the file picked on it, which is back under its own name
		assertEquals(1, log.getAsJsonArray("peopleLogFiles").size());
		Screens.waitUntil(sheet::exists);
		assertEquals("2025-05-06|王芳,刘强", log.get("publishDate").getAsString() + "|" + log.get("belonger").getAsString());
		assertEquals("送药上门|上门送药|西街社区活动室", log.get("title").getAsString() + "|" + log.get("contents").getAsString()
				+ "|" + log.get("address").getAsString());

		shows(records, "[上门送药, 走访慰问孤寡老人]");
		search(records, "直属下辖", "");
		shows(records, "[为老人义诊]");
		search(records, "全部", "孙立");
		shows(records, "[上门送药, 走访慰问孤寡老人]");
		search(records, "全部", "钱多多");
		// the search's reply has come back when the list shows its no-data tip
		ListView rows = list(records).getRefreshableView();
		Screens.waitUntil(() -> rows.getEmptyView() instanceof TextView);
		assertEquals("[] 暂无数据", contents(records) + " " + ((TextView) rows.getEmptyView()).getText());
	}

	@Test
	public void failedSend_givesTheAttachedFileItsNameBack() throws Exception {
		AppServer server = TestServer.start();
		server.route("service_record_add", request -> {
			throw new AppServer.Fail(500, "服务器错误");
		});
		ServiceRecordActivity records = openRecords();
		shows(records, "[走访慰问孤寡老人]");
		Shadows.shadowOf(records).clickMenuItem(R.id.service_record_menu_add);
		Screens.idle(100);
		((InputView) records.findViewById(R.id.service_record_time)).setText("2025-05-06");
		((InputView) records.findViewById(R.id.service_record_position)).setText("西街社区");
		File sheet = sheet();
		attach(records, R.id.service_attachment_view, sheet);
		Shadows.shadowOf(records).clickMenuItem(R.id.issue_menu_sumbie);
		Screens.waitUntil(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[走访签到表.docx]", Arrays.toString(sheet.getParentFile().list()));
	}

	/** Writes the sign-in sheet "走访签到表.docx" into Documents */
	private static File sheet() throws Exception {
		File sheet = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "走访签到表.docx");
		sheet.getParentFile().mkdirs();
		Files.write(sheet.toPath(), "签到".getBytes(StandardCharsets.UTF_8));
		return sheet;
	}

	/** Adds a file to a form's attachment strip, as the file picker does */
	private static void attach(Activity form, int stripId, File file) {
		AttachFile attachment = new AttachFile();
		attachment.setAttachFileByFile(file);
		((AttachmentView) form.findViewById(stripId)).addAttachFiles(Collections.singletonList(attachment));
	}

	/** Logs zhangsan in and opens the service records from the workbench */
	private static ServiceRecordActivity openRecords() {
		GlobalApplication.getInstance().getSharedPreferences("sgcp_sp_name", 0).edit().putBoolean("isFirstLoad", false).commit();
		Activity main = Screens.next(TestServer.loginAs("zhangsan"));
		Screens.module(main, "服务记录").performClick();
		ServiceRecordActivity records = (ServiceRecordActivity) Screens.next(main);
		while (Shadows.shadowOf(records).getNextStartedActivityForResult() != null) {
			// the workbench's start of this screen
		}
		return records;
	}

	/** Searches the records of a scope and a service object's name with the menu's search dialog */
	private static void search(Activity records, String scope, String name) {
		Shadows.shadowOf(records).clickMenuItem(R.id.service_record_menu_search);
		Dialog search = Screens.lastDialog();
		((InputView) search.findViewById(R.id.record_scope)).setText(scope);
		((InputView) search.findViewById(R.id.record_name)).setText(name);
		search.findViewById(R.id.ok).performClick();
		Screens.idle(100);
	}

	private static int records(AppServer server) {
		synchronized (server.getStore()) {
			return server.getStore().all("serviceRecords").size();
		}
	}

	/** The mood log made of the added record, or null */
	private static JsonObject moodLog(AppServer server) {
		synchronized (server.getStore()) {
			return server.getStore().findBy("peopleLogs", "serviceRecordId", 3);
		}
	}

	private static String place(AppServer server) {
		synchronized (server.getStore()) {
			return server.getStore().find("serviceRecords", 3).get("occurPlace").getAsString();
		}
	}

	private static PullToRefreshListView list(Activity records) {
		return records.findViewById(R.id.service_record_list);
	}

	/** Waits for the list to hold the records of these contents, and for the screen to be drawn */
	private static void shows(Activity records, String contents) {
		Screens.waitUntil(() -> list(records) != null && contents(records).equals(contents));
		Screens.idle(100);
	}

	private static String contents(Activity records) {
		List<String> contents = new ArrayList<String>();
		ServiceRecordAdapter adapter = (ServiceRecordAdapter) list(records).getRefreshableView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			contents.add(((ServiceRecordVo) adapter.getItem(i)).getServiceContent());
		}
		return contents.toString();
	}

	private static View row(Activity records, int position) {
		ListView rows = list(records).getRefreshableView();
		return rows.getAdapter().getView(position, null, rows);
	}

	/** The picker's start, which its answer goes back to */
	private static Intent request;

	private static SelectServiceObjectActivity picker(Activity host) {
		request = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SelectServiceObjectActivity.class, request).setup().get();
	}

	/** Ticks the result rows whose first column is one of the names */
	private static void tick(Activity picker, String... names) {
		ListView rows = picker.findViewById(R.id.obj_listview);
		Screens.waitUntil(() -> rows.getAdapter() != null);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (Arrays.asList(names).contains(((TextView) row.findViewById(R.id.obj_name)).getText().toString())) {
				row.performClick();
			}
		}
	}

	/** Confirms the picker and hands its answer to the screen that started it */
	private static void answer(Activity host, Activity picker) {
		picker.findViewById(R.id.ok).performClick();
		Shadows.shadowOf(host).receiveResult(request, Shadows.shadowOf(picker).getResultCode(),
				Shadows.shadowOf(picker).getResultIntent());
		Screens.idle(100);
	}

	/** Opens an organisation level's list and picks the organisation of that name */
	private static void chooseInPopup(Activity picker, int level, String name) {
		picker.findViewById(level).performClick();
		Screens.waitUntil(() -> dropdownItems().contains(name));
		int position = dropdownItems().indexOf(name);
		dropdown().performItemClick(null, position, position);
		Screens.idle(100);
	}

	/** The list of the organisation popup shown, or null */
	private static ListView dropdown() {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null || !popup.isShowing() ? null : (ListView) popup.getContentView().findViewById(R.id.spin_dropdown);
	}

	private static List<String> dropdownItems() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; dropdown() != null && i < dropdown().getAdapter().getCount(); i++) {
			names.add(dropdown().getAdapter().getItem(i).toString());
		}
		return names;
	}
}

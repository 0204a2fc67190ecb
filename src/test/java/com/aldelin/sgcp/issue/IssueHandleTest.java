package com.aldelin.sgcp.issue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.AppServer;

/**
 * An issue opened from its push is accepted, then handled with an operation the server offers and three files
 * (one of another folder), sent once a comment is given; each file gets its own name back in its own folder.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueHandleTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void acceptThenHandle() throws Exception {
		Forms.mountCard();
		AppServer server = TestServer.start();
		TestServer.loginAs("zhangsan");
		JsonObject issue = server.getStore().find("issues", 11);

		ActivityController<IssueOperateActivity> first = Issues.pushed(11, false);
		Activity view = first.get();
		Shadows.shadowOf(view).clickMenuItem(R.id.issue_menu_handle);
		Screens.waitUntil(() -> !DialogBuilder.getOpenDialogs().isEmpty());
		DialogBuilder.getOpenDialogs().get(0).findViewById(R.id.ok).performClick();
		Screens.waitUntil(view::isFinishing);
		first.pause().stop().destroy();
		assertEquals("受理", log(issue).get("dealDescription").getAsString());

		Activity again = Issues.pushed(11, false).get();
		Shadows.shadowOf(again).clickMenuItem(R.id.issue_menu_handle);
		Screens.waitUntil(() -> again.findViewById(R.id.handle_type) != null);
		Forms.choose(again, R.id.handle_type, "办理中");
		List<File> picked = new ArrayList<File>();
		for (String name : new String[] { "入户 照片.jpg", "处理 说明.txt" }) {
			File file = new File(Environment.getExternalStorageDirectory(), name);
			Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
			again.findViewById(R.id.attachment_icon_file).performClick();
			Forms.pick(Screens.lastDialog(), name);
			picked.add(file);
		}
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/现场 图.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		AttachFile elsewhere = new AttachFile();
		elsewhere.setAttachFileByFile(photo);
		((AttachmentView) again.findViewById(R.id.issue_attachment_handle)).addAttachFiles(Collections.singletonList(elsewhere));
		picked.add(photo);
		// refused for its empty comment, the send leaves the files as they were
		Shadows.shadowOf(again).clickMenuItem(R.id.issue_menu_handle);
		assertEquals("请填写操作意见!", ShadowToast.getTextOfLatestToast());
		((InputViewWithRecorder) again.findViewById(R.id.iv_recorder)).setText("已联系物业清理");
		Shadows.shadowOf(again).clickMenuItem(R.id.issue_menu_handle);
		Screens.waitUntil(() -> "办理中".equals(log(issue).get("dealDescription").getAsString()));
		assertEquals("已联系物业清理", log(issue).get("content").getAsString());
		assertEquals(3, log(issue).getAsJsonArray("fileNames").size());
		// sent under their URL-encoded names, the files are back under their own, each in its own folder
		Screens.waitUntil(() -> picked.stream().allMatch(File::exists));
	}

	private static JsonObject log(JsonObject issue) {
		return issue.getAsJsonArray("issueDealLogs").get(0).getAsJsonObject();
	}
}

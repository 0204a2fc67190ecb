package com.aldelin.sgcp.issue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.util.StoragePaths;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The report form records a voice note in its description and attaches a document picked on the card;
 * an issue's recording on the server downloads to the card.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueAttachmentsTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void recordVoiceNote_pickDocument() throws Exception {
		Forms.mountCard();
		TestServer.start();
		TestServer.loginAs("zhangsan");
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity add = Robolectric.buildActivity(IssueOperateActivity.class,
				new Intent().putExtra("action", Action.Add)).setup().get();

		InputViewWithRecorder content = add.findViewById(R.id.issue_content);
		content.findViewById(R.id.inputrecorder_icon_btn).performClick();
		Dialog recorder = Screens.lastDialog();
		recorder.findViewById(R.id.uvMeter).performClick();
		Screens.idle(1000);
		recorder.findViewById(R.id.uvMeter).performClick();
		Screens.idle(100);
		assertEquals(1, content.getRecorders().size());
		assertTrue(content.getRecorders().get(0).getOutputFile().getName().endsWith(".3gpp"));

		File document = new File(Environment.getExternalStorageDirectory(), "现场说明.txt");
		Files.write(document.toPath(), "南河桥下垃圾约两吨".getBytes(StandardCharsets.UTF_8));
		add.findViewById(R.id.attachment_icon_file).performClick();
		Forms.pick(Screens.lastDialog(), "现场说明.txt");
		AttachmentView attachments = add.findViewById(R.id.issue_attachment_view);
		assertEquals(1, attachments.getAttachFiles().size());
		assertEquals("现场说明.txt", attachments.getAttachFiles().get(0).getFileName());
	}

	/** A completed issue's push opens it; the recording the server keeps for it downloads to the recordings folder. */
	@Test
	public void pushedCompletedIssueOpens_itsRecordingDownloads() throws Exception {
		Forms.mountCard();
		TestServer.start();
		TestServer.loginAs("zhangsan");
		Activity issue = Issues.pushed(14, true).get();
		assertEquals("相邻房屋漏水纠纷", Forms.text(issue, R.id.issue_name));

		ListView recordings = issue.findViewById(R.id.inputrecorder_list);
		recordings.getAdapter().getView(0, null, recordings).findViewById(R.id.audio_more_icon).performClick();
		TextView download = Screens.lastDialog().findViewById(R.id.recorder_play);
		assertEquals(issue.getString(R.string.download), download.getText().toString());
		download.performClick();
		File saved = new File(StoragePaths.RECORDING_CACHE_DIR, "record2026-11-10 09-05-12.3gpp");
		Screens.waitUntil(() -> saved.length() > 0);
		try (InputStream shipped = getClass().getResourceAsStream("/server/files/issue/14/record2026-11-10 09-05-12.3gpp")) {
			assertArrayEquals(shipped.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}
	}
}

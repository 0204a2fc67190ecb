package com.aldelin.sgcp.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Dialog;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.MessageActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.util.sound_recorder.SoundRecorder;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import server.AppServer;

/**
 * A message with an attachment and a recording, sent to a picked contact, shows in their inbox and in my
 * outbox; forwarded, its recording downloads in the form, plays, and goes on to the forward's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSendTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void sendToPickedContactWithAttachment_forwardedWithItsRecording() throws Exception {
		AppServer server = TestServer.start();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		TestServer.loginAs("lisi");
		MessageActivity box = Msg.open("收件箱");
		Shadows.shadowOf(box).clickMenuItem(R.id.sendmsg_menu_add);
		Screens.idle(100);
		Shadows.shadowOf(box).clickMenuItem(R.id.msg_menu_sumbie);
		assertEquals("收件人不能为空!", ShadowToast.getTextOfLatestToast());

		InputView receiver = box.findViewById(R.id.iv_receiver);
		receiver.getEditText().performClick();
		Msg.pickContacts(box, "张三");
		assertEquals("张三", receiver.getContent());
		Shadows.shadowOf(box).clickMenuItem(R.id.msg_menu_sumbie);
		assertEquals("标题不能为空!", ShadowToast.getTextOfLatestToast());

		((InputView) box.findViewById(R.id.iv_title)).getEditText().setText("防汛值班安排");
		InputViewWithRecorder content = box.findViewById(R.id.msg_content);
		content.setText("请按附件排班表值班");
		File sheet = new File(box.getFilesDir(), "排班表.txt");
		Files.write(sheet.toPath(), "周一 张三".getBytes(StandardCharsets.UTF_8));
		AttachFile attachment = new AttachFile();
		attachment.setAttachFileByFile(sheet);
		((AttachmentView) box.findViewById(R.id.msg_attachment_view)).addAttachFiles(Collections.singletonList(attachment));
		content.findViewById(R.id.inputrecorder_icon_btn).performClick();
		Dialog recorder = Screens.lastDialog();
		recorder.findViewById(R.id.uvMeter).performClick();
		Screens.idle(1000);
		recorder.findViewById(R.id.uvMeter).performClick();
		recorder.dismiss();
		File recording = content.getRecorders().get(0).getOutputFile();
		byte[] voice = "AMR voice".getBytes(StandardCharsets.UTF_8); // Robolectric's microphone records nothing
		Files.write(recording.toPath(), voice);
		Shadows.shadowOf(box).clickMenuItem(R.id.msg_menu_sumbie);
		Screens.waitUntil(() -> server.getStore().where("platformMessages", "title", "防汛值班安排").size() == 2);
		// sent under its URL-encoded name, the file is back under its own
		Screens.waitUntil(sheet::exists);

		MessageActivity outbox = Msg.open("发件箱");
		Screens.waitUntil(() -> Msg.titles(outbox).contains("防汛值班安排"));
		Files.delete(recording.toPath()); // the receiver's phone has it only on the server
		TestServer.loginAs("zhangsan");
		MessageActivity inbox = Msg.open("收件箱");
		Screens.waitUntil(() -> Msg.titles(inbox).contains("防汛值班安排"));
		assertEquals("排班表.txt", Msg.message(inbox, "防汛值班安排").getPmAttachFiles().get(1).getFileName()); // after the recording

		Msg.openRow(inbox, Msg.titles(inbox).indexOf("防汛值班安排"));
		Shadows.shadowOf(inbox).clickMenuItem(R.id.msg_menu_forward);
		Screens.idle(100);
		ListView recordings = inbox.findViewById(R.id.inputrecorder_list);
		recordings.getAdapter().getView(0, null, recordings).findViewById(R.id.audio_more_icon).performClick();
		Screens.lastDialog().findViewById(R.id.recorder_play).performClick(); // 下载
		Screens.waitUntil(() -> recording.length() > 0);
		assertArrayEquals(voice, Files.readAllBytes(recording.toPath()));
		Screens.idle(100);
		DialogBuilder.dismissAll(true);
		SoundRecorder forwarded = (SoundRecorder) recordings.getAdapter().getItem(0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		recordings.getAdapter().getView(0, null, recordings).findViewById(R.id.audio_more_icon).performClick();
		Screens.lastDialog().findViewById(R.id.recorder_play).performClick();
		assertEquals(SoundRecorder.PLAYING_STATE, forwarded.getState());
		DialogBuilder.dismissAll(true);

		((InputView) inbox.findViewById(R.id.iv_receiver)).getEditText().performClick();
		Msg.pickContacts(inbox, "李四");
		Shadows.shadowOf(inbox).clickMenuItem(R.id.msg_menu_sumbie);
		Screens.waitUntil(() -> server.getStore().where("platformMessages", "title", "防汛值班安排").size() == 4
				&& inbox.findViewById(R.id.msg_detail_title) != null);
		TestServer.loginAs("lisi");
		MessageActivity lisi = Msg.open("收件箱");
		Screens.waitUntil(() -> Msg.titles(lisi).contains("防汛值班安排"));
		assertEquals(recording.getName(), Msg.message(lisi, "防汛值班安排").getPmAttachFiles().get(0).getFileName());
	}
}

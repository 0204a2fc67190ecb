package com.aldelin.sgcp.message;

import static org.junit.Assert.assertEquals;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.MessageActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import server.AppServer;

/** Job 2: a message with an attachment, sent to a picked contact, shows in their inbox and in my outbox. */
@RunWith(RobolectricTestRunner.class)
public class MessageSendTest {

	@Test
	public void sendToPickedContactWithAttachment() throws Exception {
		AppServer server = TestServer.start();
		TestServer.loginAs("zhangsan");
		MessageActivity box = Msg.open("收件箱");
		Shadows.shadowOf(box).clickMenuItem(R.id.sendmsg_menu_add);
		Screens.idle(100);
		Shadows.shadowOf(box).clickMenuItem(R.id.msg_menu_sumbie);
		assertEquals("收件人不能为空!", ShadowToast.getTextOfLatestToast());

		InputView receiver = box.findViewById(R.id.iv_receiver);
		receiver.getEditText().performClick();
		Msg.pickContacts(box, "李四");
		assertEquals("李四", receiver.getContent());
		Shadows.shadowOf(box).clickMenuItem(R.id.msg_menu_sumbie);
		assertEquals("标题不能为空!", ShadowToast.getTextOfLatestToast());

		((InputView) box.findViewById(R.id.iv_title)).getEditText().setText("防汛值班安排");
		((InputViewWithRecorder) box.findViewById(R.id.msg_content)).setText("请按附件排班表值班");
		File sheet = new File(box.getFilesDir(), "排班表.txt");
		Files.write(sheet.toPath(), "周一 张三".getBytes(StandardCharsets.UTF_8));
		AttachFile attachment = new AttachFile();
		attachment.setAttachFileByFile(sheet);
		((AttachmentView) box.findViewById(R.id.msg_attachment_view)).addAttachFiles(Collections.singletonList(attachment));
		Shadows.shadowOf(box).clickMenuItem(R.id.msg_menu_sumbie);
		Screens.waitUntil(() -> server.getStore().where("platformMessages", "title", "防汛值班安排").size() == 2);
		// sent under its URL-encoded name, the file is back under its own
		Screens.waitUntil(sheet::exists);

		MessageActivity outbox = Msg.open("发件箱");
		Screens.waitUntil(() -> Msg.titles(outbox).contains("防汛值班安排"));
		TestServer.loginAs("lisi");
		MessageActivity inbox = Msg.open("收件箱");
		Screens.waitUntil(() -> Msg.titles(inbox).contains("防汛值班安排"));
		assertEquals("排班表.txt", Msg.message(inbox, "防汛值班安排").getPmAttachFiles().get(0).getFileName());
	}
}

package com.aldelin.sgcp.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.widget.InputView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** The row actions change the server's state with the codes they send, and the list shows it. */
@RunWith(RobolectricTestRunner.class)
public class IssueActionsTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void superviseMarksTheRowRed_cancelClearsIt() throws Exception {
		AppServer server = TestServer.start();
		IssueActivity screen = Issues.open("zhangsan");
		Screens.waitUntil(() -> Issues.startWith(screen, 11L));
		JsonObject issue = server.getStore().find("issues", 11);

		Issues.row(screen, 0).findViewById(R.id.issue_supervision).performClick();
		Issues.tapInPopup(R.id.issue_red);
		Dialog form = Issues.dialogWith(R.id.supervision_type);
		assertEquals("红牌督办", ((InputView) form.findViewById(R.id.supervision_type)).getText());
		submit(form, "限期整改");
		applied(server, () -> issue.get("supervisionState").getAsInt() == 200);
		Issues.pull(screen);
		Screens.waitUntil(() -> Shadows.shadowOf(((ImageView) Issues.row(screen, 0).findViewById(R.id.issue_supervision))
				.getDrawable()).getCreatedFromResId() == R.drawable.issue_red);

		Issues.row(screen, 0).findViewById(R.id.issue_supervision).performClick();
		Issues.tapInPopup(R.id.issue_red);
		Issues.confirm();
		applied(server, () -> issue.get("supervisionState").getAsInt() == 0);
		assertEquals(Arrays.asList(88L, 86L), codes(issue).subList(0, 2));
	}

	@Test
	public void urgentInstructAndDeleteSendTheirCodes() throws Exception {
		AppServer server = TestServer.start();
		IssueActivity screen = Issues.open("zhangsan");
		Screens.waitUntil(() -> Issues.startWith(screen, 11L, 10L));
		JsonObject issue = server.getStore().find("issues", 11);

		Issues.row(screen, 0).findViewById(R.id.issue_urgent).performClick();
		submit(Issues.dialogWith(R.id.edit_content), "尽快处理");
		applied(server, () -> issue.get("urgent").getAsInt() == 1);
		Issues.row(screen, 0).findViewById(R.id.issue_comments).performClick();
		submit(Issues.dialogWith(R.id.edit_content), "按程序办理");
		applied(server, () -> codes(issue).get(0) == 51L);
		Issues.pull(screen);
		Screens.waitUntil(() -> "取消加急".equals(((TextView) Issues.row(screen, 0).findViewById(R.id.issue_urgent)).getText().toString()));
		Issues.row(screen, 0).findViewById(R.id.issue_urgent).performClick();
		Issues.confirm();
		applied(server, () -> issue.get("urgent").getAsInt() == 0);
		assertEquals(Arrays.asList(1011L, 51L, 1001L), codes(issue).subList(0, 3));

		Issues.row(screen, 1).findViewById(R.id.issue_delete).performClick();
		Issues.confirm();
		assertFalse(Issues.ids(screen).contains(10L));
		Screens.waitUntil(() -> server.getStore().find("issues", 10) == null);
	}

	@Test
	public void editOpensTheIssue_evaluateSavesOnTheCompletedList() throws Exception {
		AppServer server = TestServer.start();
		IssueActivity screen = Issues.open("zhangsan");
		Screens.waitUntil(() -> Issues.startWith(screen, 11L));
		Issues.row(screen, 0).findViewById(R.id.issue_edit).performClick();
		Screens.waitUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
		Intent edit = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(IssueOperateActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(Action.Edit, edit.getSerializableExtra("action"));
		assertEquals(11L, ((IssueCheck) edit.getSerializableExtra("issueCheck")).getIssueId());

		screen.findViewById(R.id.issue_type).performClick();
		Issues.tapInPopup(R.id.item2);
		Issues.pull(screen);
		Screens.waitUntil(() -> Issues.startWith(screen, 15L, 14L));
		Issues.row(screen, 0).findViewById(R.id.issue_evaluate).performClick();
		Dialog form = Issues.dialogWith(R.id.rb_grade);
		((RatingBar) form.findViewById(R.id.rb_grade)).setRating(4);
		((EditText) form.findViewById(R.id.evaluate_content)).setText("处理及时");
		form.findViewById(R.id.ok).performClick();
		JsonObject issue = server.getStore().find("issues", 15);
		applied(server, () -> issue.has("issueEvaluate"));
		assertEquals(4, issue.getAsJsonObject("issueEvaluate").get("evaluateType").getAsInt());
		assertEquals("处理及时", issue.getAsJsonObject("issueEvaluate").get("evaluateContent").getAsString());
	}

	/** Fills the opinion of a supervise, urgent or instruct form and sends it. */
	private static void submit(Dialog form, String opinion) {
		((EditText) form.findViewById(R.id.edit_content)).setText(opinion);
		form.findViewById(R.id.ok).performClick();
	}

	/** The deal codes of the issue's logs, newest first (0 for the log of its creation). */
	/** Waits until the server has applied a request: its state is read under the server's lock. */
	private static void applied(AppServer server, BooleanSupplier state) {
		Screens.waitUntil(() -> {
			synchronized (server.getStore()) {
				return state.getAsBoolean();
			}
		});
	}

	private static List<Long> codes(JsonObject issue) {
		List<Long> codes = new ArrayList<Long>();
		for (JsonElement log : issue.getAsJsonArray("issueDealLogs")) {
			JsonElement type = log.getAsJsonObject().get("dealType");
			codes.add(type.isJsonNull() ? 0L : type.getAsLong());
		}
		return codes;
	}
}

package com.aldelin.sgcp.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.MoodCommentActivity;
import com.aldelin.sgcp.android.activity.MoodLogActivity;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * A comment on a subordinate's mood log; an empty one is refused; back on the list, another organisation
 * chosen in the drawer reloads the subordinates' logs; the comment shows under my comments.
 */
@RunWith(RobolectricTestRunner.class)
public class MoodCommentTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void commentOnSubordinatesLogShowsInMyComments() throws Exception {
		AppServer server = TestServer.start();
		ActivityController<MoodLogActivity> host = Logs.moodLogs();
		MoodLogActivity screen = host.get();
		ListView list = Logs.list(screen, R.id.moodlog_list);
		Logs.showList(screen, 2);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 3);
		// one's own log takes no comment
		assertFalse(Logs.row(list, 0).findViewById(R.id.moodlog_comment).isEnabled());
		assertEquals("东街独居老人走访", ((PeopleLog) list.getAdapter().getItem(1)).getTitle());
		Logs.row(list, 1).findViewById(R.id.moodlog_comment).performClick();
		host.pause();
		Activity comment = Screens.next(screen);
		assertEquals(MoodCommentActivity.class, comment.getClass());

		comment.findViewById(R.id.moodcomment_send).performClick();
		assertEquals("点评内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
		((EditText) comment.findViewById(R.id.moodcomment_edittext)).setText("情况属实，请跟进送医。");
		comment.findViewById(R.id.moodcomment_send).performClick();
		Screens.waitUntil(comment::isFinishing);
		assertEquals("情况属实，请跟进送医。", server.getStore().findBy("commentLogs", "logId", 2).get("comments").getAsString());

		// back on the list, 城关镇 chosen in the drawer (opened and closed without animation) has one log below it
		host.resume();
		Screens.waitUntil(() -> list.getAdapter().getCount() == 3);
		screen.mContentLayout.openDrawer(GravityCompat.START, false);
		Screens.idle(500);
		ListView orgs = Logs.list(screen, R.id.left_list);
		for (int i = 0; i < orgs.getChildCount(); i++) {
			if ("城关镇".equals(((TextView) orgs.getChildAt(i)).getText().toString())) {
				orgs.getChildAt(i).performClick();
			}
		}
		Screens.waitUntil(() -> ((TextView) screen.findViewById(R.id.left_select_current_org)).getText().toString().contains("城关镇"));
		screen.mContentLayout.closeDrawer(GravityCompat.START, false);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 1);

		Logs.showList(screen, 1);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 1
				&& "情况属实，请跟进送医。".equals(((PeopleLog) list.getAdapter().getItem(0)).getContents()));
		assertEquals("东街独居老人走访", ((PeopleLog) list.getAdapter().getItem(0)).getTitle());
		assertTrue(ShadowToast.showedToast("点评成功"));
	}
}

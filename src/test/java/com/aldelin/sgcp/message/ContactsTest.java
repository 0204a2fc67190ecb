package com.aldelin.sgcp.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.adapter.ContactListAdapter;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.MessageActivity;
import com.aldelin.sgcp.android.activity.SelectContacterActivity;
import com.aldelin.sgcp.widget.InputView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import server.AppServer;

/**
 * The address book tab lists a level's contacts, finds one by name, and dials or texts it; the
 * contact picker ticks a whole group.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void searchThenDialAndText() throws Exception {
		TestServer.start();
		TestServer.loginAs("zhangsan");
		Activity home = Robolectric.buildActivity(GuidanceByTabActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2, false);
		Screens.idle(100);
		ExpandableListView list = home.findViewById(R.id.contacts_listview);
		ContactListAdapter adapter = (ContactListAdapter) list.getExpandableListAdapter();
		Screens.waitUntil(() -> Msg.contactNames(adapter).containsAll(Arrays.asList("李四", "赵六", "钱七")));

		((EditText) home.findViewById(R.id.edit_search_cur)).setText("李四");
		home.findViewById(R.id.tv_search).performClick();
		Screens.waitUntil(() -> Msg.contactNames(adapter).equals(Collections.singletonList("李四")));

		Shadows.shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		Msg.chooseForContact(adapter, list, 0, 0);
		Intent call = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
		Msg.chooseForContact(adapter, list, 0, 1);
		Intent text = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		assertEquals("smsto:13800000003", text.getDataString());
	}

	@Test
	public void tickingAGroupNotYetOpenSelectsItsContacts_andLeavesTheOtherGroupsEmpty() throws Exception {
		AppServer server = TestServer.start();
		TestServer.loginAs("lisi");
		MessageActivity box = Msg.open("收件箱");
		Shadows.shadowOf(box).clickMenuItem(R.id.sendmsg_menu_add);
		Screens.idle(100);
		((InputView) box.findViewById(R.id.iv_receiver)).getEditText().performClick();
		SelectContacterActivity picker = Msg.picker(Shadows.shadowOf(box).getNextStartedActivityForResult());
		ExpandableListView list = picker.findViewById(R.id.contacts_listview);
		ContactListAdapter adapter = (ContactListAdapter) list.getExpandableListAdapter();
		Screens.waitUntil(() -> !Msg.contactNames(adapter).isEmpty());
		int open = adapter.getSelectedGroup();
		int ticked = open == 3 ? 4 : 3;

		adapter.getGroupView(ticked, false, null, list).findViewById(R.id.layout_contacts_org_check).performClick();
		Screens.waitUntil(() -> !adapter.getSelectedContacts().isEmpty());
		int empty = -1;
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			if (group != open && group != ticked) {
				assertEquals(0, adapter.getChildrenCount(group));
				empty = group;
			}
		}

		// a level whose answer comes back empty: ticking it selects none and closes the wait
		int selected = adapter.getSelectedContacts().size();
		server.route("contact_info", request -> "");
		ShadowToast.reset();
		adapter.getGroupView(empty, false, null, list).findViewById(R.id.layout_contacts_org_check).performClick();
		Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(selected, adapter.getSelectedContacts().size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

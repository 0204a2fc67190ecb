package com.aldelin.sgcp.message;

import static org.junit.Assert.assertEquals;

import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.MyGroupActivity;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A group created from two picked contacts is listed, and viewing it shows those two. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void createGroupOfTwoThenViewMembers() throws Exception {
		TestServer.start();
		TestServer.loginAs("zhangsan");
		MyGroupActivity groups = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
		Screens.waitUntil(() -> names(groups).contains("东街网格员"));

		groups.findViewById(R.id.my_group_create).performClick();
		Screens.idle(100);
		((EditText) groups.findViewById(R.id.my_group_create_name_edittext)).setText("防汛小组");
		((EditText) groups.findViewById(R.id.my_group_create_description_edittext)).setText("汛期值班");
		groups.findViewById(R.id.my_group_create_add_member).performClick();
		Msg.pickContacts(groups, "李四", "赵六");
		Shadows.shadowOf(groups).clickMenuItem(R.id.contacts_menu_sumbie);
		Screens.waitUntil(() -> names(groups).contains("防汛小组"));

		ListView list = groups.findViewById(R.id.my_group_list);
		int row = names(groups).indexOf("防汛小组");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		Screens.waitUntil(() -> groups.findViewById(R.id.my_group_create_gridview) != null
				&& ((GridView) groups.findViewById(R.id.my_group_create_gridview)).getAdapter() != null
				&& ((GridView) groups.findViewById(R.id.my_group_create_gridview)).getAdapter().getCount() == 2);
		Adapter members = ((GridView) groups.findViewById(R.id.my_group_create_gridview)).getAdapter();
		assertEquals(Arrays.asList("李四", "赵六"), Arrays.asList(((ContactMobileManage) members.getItem(0)).getName(),
				((ContactMobileManage) members.getItem(1)).getName()));
		assertEquals("防汛小组", ((EditText) groups.findViewById(R.id.my_group_create_name_edittext)).getText().toString());
	}

	/** Names in the group list on screen (empty while another screen shows). */
	private static List<String> names(MyGroupActivity groups) {
		List<String> names = new ArrayList<String>();
		ListView list = groups.findViewById(R.id.my_group_list);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			names.add(((ContactMobileManage) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}

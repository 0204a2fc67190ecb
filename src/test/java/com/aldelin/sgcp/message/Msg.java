package com.aldelin.sgcp.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.adapter.ContactListAdapter;
import com.aldelin.sgcp.android.activity.MessageActivity;
import com.aldelin.sgcp.android.activity.SelectContacterActivity;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessage;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers of the message, contact and group tests: open a box, read its rows, pick contacts in the
 * picker the app starts, choose an item of the contact dialog.
 */
public class Msg {

	/** MessageActivity as the interaction tab starts it: name "发件箱" is the outbox, else the inbox. */
	public static MessageActivity open(String name) {
		return Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("name", name)).setup().get();
	}

	static Adapter adapter(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static Adapter messages(Activity box) {
		return adapter(((PullToRefreshListView) box.findViewById(R.id.msg_list)).getRefreshableView());
	}

	/** Titles of the loaded rows of the box on screen (empty while another screen shows). */
	static List<String> titles(Activity box) {
		List<String> titles = new ArrayList<String>();
		if (box.findViewById(R.id.msg_list) != null) {
			Adapter adapter = messages(box);
			for (int i = 0; i < adapter.getCount(); i++) {
				titles.add(((PlatformMessage) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}

	static PlatformMessage message(Activity box, String title) {
		return (PlatformMessage) messages(box).getItem(titles(box).indexOf(title));
	}

	/** Taps a row of the box: the message opens in MessageDetailFragment. */
	static void openRow(Activity box, int position) {
		ListView list = ((PullToRefreshListView) box.findViewById(R.id.msg_list)).getRefreshableView();
		messages(box).getView(position, null, list).performClick();
		Screens.idle(100);
	}

	/** Names of the contacts shown in the open group of the address book. */
	public static List<String> contactNames(ContactListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		int group = adapter.getSelectedGroup();
		for (int i = 0; group >= 0 && i < adapter.getChildrenCount(group); i++) {
			names.add(((ContactMobileManage) adapter.getChild(group, i)).getName());
		}
		return names;
	}

	/**
	 * Runs the contact picker the host just started for a result: ticks the named contacts of the
	 * group it opens on, confirms, and hands the picker's answer back to the host.
	 */
	static void pickContacts(Activity host, String... names) {
		ShadowActivity.IntentForResult request = Shadows.shadowOf(host).getNextStartedActivityForResult();
		SelectContacterActivity picker = picker(request);
		ExpandableListView list = picker.findViewById(R.id.contacts_listview);
		ContactListAdapter adapter = (ContactListAdapter) list.getExpandableListAdapter();
		Screens.waitUntil(() -> contactNames(adapter).containsAll(Arrays.asList(names)));
		int group = adapter.getSelectedGroup();
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			if (Arrays.asList(names).contains(((ContactMobileManage) adapter.getChild(group, i)).getName())) {
				adapter.getChildView(group, i, false, null, list).findViewById(R.id.contacts_check).performClick();
			}
		}
		Shadows.shadowOf(picker).clickMenuItem(R.id.contacts_menu_sumbie);
		Shadows.shadowOf(host).receiveResult(request.intent, Shadows.shadowOf(picker).getResultCode(),
				Shadows.shadowOf(picker).getResultIntent());
		Screens.idle(100);
	}

	/** The contact picker the host asked for, open on the group of the user's level. */
	static SelectContacterActivity picker(ShadowActivity.IntentForResult request) {
		return Robolectric.buildActivity(SelectContacterActivity.class, request.intent).setup().get();
	}

	/** Taps a contact row and chooses an item of its dialog (R.array.contact_phone). */
	public static void chooseForContact(ContactListAdapter adapter, ExpandableListView list, int child, int item) {
		adapter.getChildView(adapter.getSelectedGroup(), child, false, null, list).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView items = findList(dialog.getWindow().getDecorView());
		items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
		Screens.idle(100);
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

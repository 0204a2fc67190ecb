/*
 * Shows a pull-to-refresh list of platform messages: the sent list or the received list. The
 * choice comes from the boolean "listType" argument read in onCreate. onCreateView gives a
 * PlatformMessageAdapter the matching list URL, makes it read-only for the sent list, and ties
 * pull-to-refresh to a reset-and-reload. Menu items switch the adapter to a search URL with a
 * comma-separated set of message type codes, or back to the full list, then reset it; another item
 * replaces the content frame with a SendMessageFragment. onResume reloads again and, for the
 * received list, may send a broadcast first.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.adapter.PlatformMessageAdapter;
import com.aldelin.sgcp.android.service.AnalyPushMsgReceiver;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessageType;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

/**
 * 收件箱与发件箱共用一个Fragment， 依赖于Mode，设置了相应的菜单项与显示的内容
 * 
 */

public class MessageListFragment extends Fragment implements View.OnClickListener {
	private ActionBar actionBar;

	private PullToRefreshListView listView;

	/**
	 * True for the sent list; with no arguments bundle it stays false, so the received list is
	 * shown.
	 */
	private boolean sendList;

	private View rootView;

	private PlatformMessageAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			sendList = bundle.getBoolean("listType");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first makes the inflated resource replace whatever the menu already holds
		// instead of adding to it.
		menu.clear();
		inflater.inflate(R.menu.fragment_message_list_action, menu);
		if (sendList) {
			// For the sent list the first item of the inflated menu is hidden, so item order in
			// the menu resource matters here.
			menu.getItem(0).setVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_platform, null);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.msg_list);
		// Requires the host to be an AppCompatActivity whose support action bar is present, since
		// the title is set on it straight away.
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(sendList ? R.string.txt_sendmessage_list
				: R.string.txt_receivemessage);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		adapter = new PlatformMessageAdapter(listView);
		adapter.setBaseUrl(getActivity().getString(
				sendList ? R.string.action_sendmsg_list
						: R.string.action_receivemsg_list));
		// Only the sent list is read-only.
		adapter.setReadOnly(sendList);
		adapter.resetAdapterAndRefresh();
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean isFirstTimeRefresh) {
				adapter.resetAdapterAndRefresh();
			}
		});
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Search URL used by the filter cases; the "all" and add cases do not use it.
		String baseUrl = getActivity().getString(R.string.action_inmsg_search);
		String filterTypes = "";
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		// Restores the same list URL that onCreateView chose for this mode, then reloads.
		case R.id.all:
			adapter.setBaseUrl(getActivity().getString(
					sendList ? R.string.action_sendmsg_list
							: R.string.action_receivemsg_list));
			adapter.resetAdapterAndRefresh();
			break;
		case R.id.person:
			// Codes are joined with commas, so four types give "t1,t2,t3,t4" in terms of their
			// values.
			filterTypes = PlatformMessageType.RECTIFICATIVE_PERSON_REMIND + ","
					+ PlatformMessageType.POSITIVEINFO_REMIND + ","
					+ PlatformMessageType.IDLEYOUTH_REMIND + ","
					+ PlatformMessageType.ELDERLY_PEOPLE_REMIND;
			adapter.setBaseUrl(baseUrl);
			adapter.setMessageTypes(filterTypes);
			adapter.resetAdapterAndRefresh();
			break;
		case R.id.issue:
			filterTypes = PlatformMessageType.NEED_DO_ISSUE_REMIND + ","
					+ PlatformMessageType.SERIOUS_ISSUE_REMIND + ","
					+ PlatformMessageType.ISSUE_FEEDBACK_REMIND;
			adapter.setBaseUrl(baseUrl);
			adapter.setMessageTypes(filterTypes);
			adapter.resetAdapterAndRefresh();
			break;
		case R.id.sendbyperson:
			// A single type needs no comma; concatenating with "" turns it into a string.
			filterTypes = PlatformMessageType.GENERAL_MESSAGE + "";
			adapter.setBaseUrl(baseUrl);
			adapter.setMessageTypes(filterTypes);
			adapter.resetAdapterAndRefresh();
			break;
		case R.id.report:
			filterTypes = PlatformMessageType.DAILYDIRECTORY_START_REMIND + ","
					+ PlatformMessageType.STATED_REPORT_REPORT_REMIND + ","
					+ PlatformMessageType.STATED_RUSHTO_REPORT_REMIND + ","
					+ PlatformMessageType.STATED_REPORT_BACK_REMIND + ","
					+ PlatformMessageType.UN_STATED_REPORT_REPORT_REMIND+ ","
					+ PlatformMessageType.UN_STATED_REPORT_BACK_REMIND+ ","
					+ PlatformMessageType.SIGN_FILE_REMIND + ","
					+ PlatformMessageType.SHARED_FILE_REMIND+ ","
					+ PlatformMessageType.EVALUATE_REPORT_REMIND+ ","
					+ PlatformMessageType.EVALUATE_BACK_REMIND;
			adapter.setBaseUrl(baseUrl);
			adapter.setMessageTypes(filterTypes);
			adapter.resetAdapterAndRefresh();
			break;
		case R.id.sendmsg_menu_add:
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new SendMessageFragment();
			// Opens the send form in the activity's content_frame, and the back stack entry lets
			// back return to this list.
			transaction.replace(R.id.content_frame, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
		// True is returned for every item, handled or not.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
 		// Only for the received list, and only while the receiver's static notification id is 0 or
 		// more.
 		if (!sendList && AnalyPushMsgReceiver.messageNotificationId >= 0) {
			Intent intent = new Intent();
			intent.putExtra("broadcastType", "message");
			intent.setAction("com.sgcp.requestList");
			getActivity().sendBroadcast(intent);
		}
		// The list reloads on every resume, for example when returning from the send form.
		adapter.resetAdapterAndRefresh();
	}

	@Override
	public void onClick(View v) {
	}
}

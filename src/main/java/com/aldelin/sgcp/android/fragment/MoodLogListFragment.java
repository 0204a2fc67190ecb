/*
 * Shows a pull-to-refresh list of people logs that switches between three list types through
 * action bar list navigation built from the user's permissions. The chosen type sets the adapter's
 * URL and request params, the visible menu items and the view permission checked when an item is
 * opened. Viewing or editing a log fetches it over HTTP, and then that log, or an empty add form,
 * replaces the content frame with a MoodlogEditFragment on the back stack. The shared current
 * organisation list is snapshotted on pause and compared on resume.
 */
package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.adapter.MoodLogAdapter;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.db.PermissionDao;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.DateTimePickerBuilder;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MoodLogListFragment extends Fragment implements ActionBar.OnNavigationListener,
		MoodLogAdapter.MoodLogActionListener {

	/**
	 * These codes go to the adapter through setListType; their order in the spinner is set by
	 * initNavigation, not by these values.
	 */
	private static final int LIST_TYPE_MYMOODLOG = 1;
	private static final int LIST_TYPE_MYCOMMENTLOG = 4;
	private static final int LIST_TYPE_UNDERMOODLOG = 2;
	private MoodLogAdapter adapter;

	private PullToRefreshListView listView = null;

	private Menu menu;

	private int logType = LIST_TYPE_MYMOODLOG;

	/**
	 * Parallel to the navigation titles: spinner position i stands for types.get(i).
	 */
	private List<Integer> types = new ArrayList<Integer>();


	private OrganizationList orgList;

	/**
	 * While true, the next onNavigationItemSelected call is ignored; it starts true so that the
	 * spinner's first report after setup does not reload the list a second time.
	 */
	private boolean skipItemClick = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (CommonVariable.CURRENTORGLIST == null) {
			CommonVariable.CURRENTORGLIST = orgList;
		}
		orgList = CommonVariable.CURRENTORGLIST;
		// Arguments are required, as getArguments() is used directly. An "id" string opens that
		// log at once through onItemClick, checked against the default own-log type's view
		// permission; a non-numeric id makes Long.valueOf throw.
		Bundle bundle = getArguments();
		long id = Long.valueOf((bundle.getString("id") == null ? "-1" : bundle
				.getString("id")));
		if (id != -1) {
			onItemClick(id);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.fragment_moodlog_list_action, menu);
		this.menu = menu;
		// The menu exists only from here on, so visibility for the current type is applied now;
		// earlier calls to updateMenuVisibility return at once.
		updateMenuVisibility(logType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before the adapter is built, so logType is already a permitted type when the
		// adapter gets its URL.
		initNavigation();
		View view = inflater.inflate(R.layout.fragment_moodlog, container,
				false);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.moodlog_list);

		adapter = new MoodLogAdapter(listView);
		adapter.setMoodLogOnClickListener(this);
		adapter.setListType(logType);
		// getTitleForType returns the list URL but also clears and refills adapter.params, so the
		// adapter must exist first.
		adapter.setUrl(getTitleForType(logType));

		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean pullDown) {
				adapter.resetAdapterAndRefresh();
			}
		});
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Begun for every item but committed only in the add branch.
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		switch (item.getItemId()) {
		case R.id.moodlog_menu_search:
			FrameLayout layout = new FrameLayout(getActivity());
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_layout_moodlog_search, layout, false);
			final DateTimePickerBuilder datePickerBuilder = new DateTimePickerBuilder(
					getActivity()) {

				@Override
				public void onCanceled(View caller) {
					((EditText) caller).setText("");
				}

				@Override
				public void onDatePicked(String date, View caller) {
					((EditText) caller).setText(date);
				}
			};
			final InputView titleInput = (InputView) view.findViewById(R.id.dialog_moodlog_title);
			final InputView publishDateInput = (InputView) view.findViewById(R.id.dialog_moodlog_publishDate);
			final InputView addressInput = (InputView) view.findViewById(R.id.dialog_moodlog_address);
			final InputView belongerInput = (InputView) view.findViewById(R.id.dialog_moodlog_belonger);


			final DialogBuilder dialog = new DialogBuilder(getActivity());
			dialog.enableCloseIcon();
			dialog.setCustomView(view);
			dialog.setTitleRes(R.string.search);
			Button yes = (Button) view.findViewById(R.id.ok);
			Button no = (Button) view.findViewById(R.id.cancel);
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Called before the search fields are put because it clears adapter.params;
					// after it only the type's own param (orgId for LIST_TYPE_UNDERMOODLOG) and
					// these four remain, so each search replaces the previous one.
					String url = getTitleForType(logType);
					adapter.params.put("searchPeopleLogVo.title", titleInput.getText());
					adapter.params.put("searchPeopleLogVo.endDate", publishDateInput.getText());
					adapter.params.put("searchPeopleLogVo.address", addressInput.getText());
					adapter.params.put("searchPeopleLogVo.belonger", belongerInput.getText());
					adapter.setUrl(url);
					adapter.setListType(logType);
					adapter.resetAdapterAndRefresh();
					dialog.hideKeyboardAndDismiss();
				}
			});

			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.hideKeyboardAndDismiss();
				}
			});

			dialog.show2();

			// Tapping the publish date field opens a date picker aimed at it; picking writes the
			// date into the field, cancelling empties it.
			view.findViewById(R.id.dialog_moodlog_publishDate).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					datePickerBuilder.setPickerCaller(v).showDatePicker();
				}
			});
			break;
		case R.id.moodlog_menu_add:
			// Set so that the navigation report fired when this list's view is rebuilt on return
			// is swallowed.
			skipItemClick = true;
			String title = getString(R.string.action_moodlog_add);
			fragmentTransaction.replace(R.id.content_frame,
					new MoodlogEditFragment(title, null,
							R.string.moodlog_add));
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		orgList = CommonVariable.CURRENTORGLIST;
	}

	@Override
	public void onResume() {
		super.onResume();
		NullConsumer.consume("********onResume********");
		adapter.resetAdapterAndRefresh();
		// If the shared current organisation's id differs from the snapshot taken in onPause, the
		// shared list is set back to that snapshot and the host GridActivity refreshes.
		if (!orgList.getCurrentOrg().getId().equals(CommonVariable.CURRENTORGLIST
				.getCurrentOrg().getId())) {
			CommonVariable.CURRENTORGLIST = orgList;
			((GridActivity) getActivity()).refresh();
		}
		GridActivity act = (GridActivity) getActivity();
		// Replaced on each resume; closing the drawer recomputes the URL, which also drops any
		// search params, and refreshes the list.
		act.setDrawerListener(new ActionBarDrawerToggle(getActivity(),
				act.getContentLayout(), null, R.string.pass, R.string.cancel) {
			@Override
			public void onDrawerClosed(View drawerView) {
				adapter.setUrl(getTitleForType(logType));
				listView.startRefreshing();
			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}
		});
	}

	/**
	 * Item 0 is shown only for LIST_TYPE_MYMOODLOG with addMyPeopleLog; item 1 is first hidden,
	 * then shown if the search permission of the current type is held. For LIST_TYPE_UNDERMOODLOG
	 * with searchSubLog, item 0 is hidden and item 1 shown.
	 */
	private void updateMenuVisibility(int type) {
		if (menu == null) {
			return;
		}
		PermissionDao permissionDao = new PermissionDao(getActivity());
		if (type == LIST_TYPE_MYMOODLOG
				&& permissionDao.hasPermission("addMyPeopleLog")) {
			menu.getItem(0).setVisible(true);
		} else {
			menu.getItem(0).setVisible(false);
		}
		menu.getItem(1).setVisible(false);
		switch (type) {
		case LIST_TYPE_MYMOODLOG:
			if (permissionDao
					.hasPermission("searchMyPeopleLog")) {
				menu.getItem(1).setVisible(true);
			}
			break;
		case LIST_TYPE_UNDERMOODLOG:
			if (permissionDao.hasPermission("searchSubLog")) {
				menu.getItem(1).setVisible(true);
			}
			break;
		case LIST_TYPE_MYCOMMENTLOG:
			if (permissionDao
					.hasPermission("searchMyCommentLog")) {
				menu.getItem(1).setVisible(true);
			}
			break;
		}
		permissionDao.close();
	}

	@Override
	public void onEditClick(long id) {
		String title = getString(R.string.action_moodlog_update);
		fetchPeopleLog(getString(R.string.action_moodlog_view)
				+ "?peopleLog.id=" + id, R.string.moodlog_edit, title);
	}

	/**
	 * type is a string resource id (moodlog_view or moodlog_edit) used both as the request tag and
	 * as the mode of the MoodlogEditFragment; title is null when viewing. Dates in the response
	 * are read as yyyy-MM-dd.
	 */
	private void fetchPeopleLog(String url, final int type, final String title) {
		UploadTask request = new UploadTask(
				getActivity(), HttpClientManager.peekInstance().getHttpClient(),
				url, null, null, false, false,
				new ResponseListener() {
					@Override
					public void onReceive(String result, int... params) {
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd").create();
						String json = result;
						PeopleLog peopleLog = null;
						try {
							peopleLog = gson.fromJson(json,
									new TypeToken<PeopleLog>() {
									}.getType());
						} catch (JsonSyntaxException e) {
							ToastUtil.showToastRes(R.string.error_response_data_invalid, false);
							NullConsumer.consume(json);
						}
						showPeopleLogFragment(peopleLog, title, type);
					}

					@Override
					public void onFail(String result, int... params) {
						ToastUtil.showToastRes(R.string.error_msg_invalid, false);
					}

				}, type);
		HttpClientManager.getInstance(getActivity()).execRequestWithProgress(request);
	}

	@Override
	public boolean onNavigationItemSelected(final int i, long id) {
		NullConsumer.consume("Item clicked" + id);
		// Clearing the flag means only one report is ignored each time it is set.
		if (skipItemClick) {
			skipItemClick = false;
			return false;
		}
		// i indexes types, which holds only permitted types in spinner order.
		logType = types.get(i);

		adapter.setUrl(getTitleForType(logType));
		adapter.setListType(logType);
		adapter.resetAdapterAndRefresh();
		updateMenuVisibility(logType);
		return false;
	}

	private void showPeopleLogFragment(PeopleLog peopleLog, String title, int type) {
		// Set before leaving so that the selection report on return does not reload the list.
		skipItemClick = true;
		MoodlogEditFragment fragment = new MoodlogEditFragment(title,
				peopleLog, type);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void initNavigation() {
		androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		// Cleared because onCreateView runs again each time the fragment comes back from the back
		// stack, and types would otherwise grow.
		types.clear();
		PermissionDao permissionDao = new PermissionDao(getActivity());
		// Types are added in a fixed order; with only myCommentLogManagement and subLogManagement,
		// types becomes [4, 2] and position 1 means LIST_TYPE_UNDERMOODLOG.
		if (permissionDao.hasPermission("myPeopleLogManagement")) {
			types.add(LIST_TYPE_MYMOODLOG);
		}
		if (permissionDao.hasPermission("myCommentLogManagement")) {
			types.add(LIST_TYPE_MYCOMMENTLOG);
		}
		if (permissionDao
				.hasPermission("subLogManagement")) {
			types.add(LIST_TYPE_UNDERMOODLOG);
		}
		permissionDao.close();
		String[] titles = new String[types.size()];
		for (int i = 0; i < titles.length; i++) {
			int type = types.get(i);
			if (type == LIST_TYPE_MYMOODLOG) {
				titles[i] = "我的日志";
			}
			if (type == LIST_TYPE_MYCOMMENTLOG) {
				titles[i] = "我的点评";
			}
			if (type == LIST_TYPE_UNDERMOODLOG) {
				titles[i] = "本级及下辖日志";
			}
		}
		actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1, titles),
				MoodLogListFragment.this);
		actionBar.setDisplayOptions(2, 10);
		actionBar.setNavigationMode(1);
		// With no permitted types logType is left as it was and the spinner is empty. When the
		// kept type is at position 0 nothing is selected below, and the spinner's first report is
		// swallowed only if skipItemClick is already true.
		if (types.indexOf(logType) < 0 && !types.isEmpty()) {
			logType = types.get(0);
		}
		// Back from a log, the navigation shows the list still shown. skipItemClick swallows the
		// report of this selection on the spinner's next layout; it is set again because a spinner
		// may also report it at once (Robolectric's does).
		if (types.indexOf(logType) > 0) {
			actionBar.setSelectedNavigationItem(types.indexOf(logType));
			skipItemClick = true;
		}
	}

	@Override
	public void onItemClick(long id) {
		// Each branch closes the DAO before its early return, and a type not listed passes
		// unchecked. The view request uses moodlog_view as mode and a null title.
		PermissionDao permissionDao = new PermissionDao(getActivity());
		switch (logType) {
		case LIST_TYPE_MYMOODLOG:
			if (!permissionDao.hasPermission("viewMyPeopleLog")) {
				permissionDao.close();
				ToastUtil.showToast("无权限查看我的日志", false);
				return;
			}
			break;
		case LIST_TYPE_UNDERMOODLOG:
			if (!permissionDao.hasPermission("viewSubLog")) {
				permissionDao.close();
				ToastUtil.showToast("无权限查看本级及下辖日志", false);
				return;
			}
			break;
		case LIST_TYPE_MYCOMMENTLOG:
			if (!permissionDao.hasPermission("viewMyCommentLog")) {
				permissionDao.close();
				ToastUtil.showToast("无权限查看我的点评", false);
				return;
			}
			break;
		}
		permissionDao.close();
		String url = getString(R.string.action_moodlog_view)
				+ "?peopleLog.id=" + id;
		fetchPeopleLog(url, R.string.moodlog_view, null);
	}

	private String getTitleForType(int type) {
		// Every call clears adapter.params and so drops search criteria; only
		// LIST_TYPE_UNDERMOODLOG adds a param, orgId of the shared current organisation. An
		// unknown type returns a null URL.
		adapter.params.clear();
		switch (type) {
		case LIST_TYPE_MYCOMMENTLOG:
			return getString(R.string.action_commentlog_list);
		case LIST_TYPE_MYMOODLOG:
			return getString(R.string.action_moodlog_list);
		case LIST_TYPE_UNDERMOODLOG:
			adapter.params.put("orgId", ""
					+ CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
			return getString(R.string.action_sublog_list);

		}
		return null;
	}
}

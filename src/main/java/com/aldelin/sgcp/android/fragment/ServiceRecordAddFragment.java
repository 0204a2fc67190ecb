/*
 * Lists service records with pull-to-refresh and lets the user change the scope through action bar
 * list navigation or a search dialog. It also opens add and edit screens and can turn a record
 * into a mood log. Every list query goes through the shared params map, which is cleared, refilled
 * with a display level and an optional name filter, and handed to the adapter before each refresh.
 * The adapter calls back here to open the edit screen after the record is fetched, or to open a
 * mood log editor prefilled from a record. Menu items are shown or hidden from PermissionDao
 * checks and from the selected navigation position.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.adapter.ServiceRecordAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.bean.moodlog.ServiceRecordVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.db.PermissionDao;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestInfo;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ServiceRecordAddFragment extends Fragment implements ActionBar.OnNavigationListener, ServiceRecordAdapter.DeleteFinishListener {

	/**
	 * Kept from onCreateOptionsMenu so navigation changes can later show or hide the add item.
	 */
	private Menu menu;
	private String actionName = "";
	private PullToRefreshListView listView;
	private ServiceRecordAdapter adapter;

	/**
	 * Current scope sent with list queries; navigation positions set it, while the search dialog
	 * only overrides it for a single query.
	 */
	private String displayLevel = "sameGrade";
	/**
	 * Stays true until a scope other than position 0 is chosen or an edit is opened; while true,
	 * selecting position 0 does not reload, because onCreateView already started the first load.
	 */
	private boolean firstLoad = true;

	private View rootView;
	private ActionBar actionBar;
	/**
	 * Shared query parameters; created in onCreate because onCreateView and every listener clear
	 * and refill it.
	 */
	private HashMap<String, String> params;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The action bar is taken from the host, which must be an AppCompatActivity.
		actionBar = ((AppCompatActivity)(getActivity())).getSupportActionBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// title下拉框设置
		TitleAdapter titleAdapter = null;
		// Organisations whose level internal id is 0 get a different set of scope titles; the same
		// choice is repeated when the drawer closes.
		if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0) {
			titleAdapter = new TitleAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,
					getActivity().getResources().getStringArray(R.array.service_record_title1));
		} else {
			titleAdapter = new TitleAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,
					getActivity().getResources().getStringArray(R.array.service_record_title));
		}

		// Switches the action bar list to these titles; selections arrive in
		// onNavigationItemSelected.
		actionBar.setListNavigationCallbacks(titleAdapter, this);
		params = new HashMap<>();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu = menu;
		inflater.inflate(R.menu.fragment_service_record_list_action, menu);
		PermissionDao permissionDao = new PermissionDao(getActivity());
		// Items are hidden by position, so the menu resource must list add first and search
		// second.
		if (!permissionDao.hasPermission("searchServiceRecord")) {
			menu.getItem(1).setVisible(false);
		}
		if (!permissionDao.hasPermission("addServiceRecord")) {
			menu.getItem(0).setVisible(false);
		}
		permissionDao.close();

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_service_record, container, false);

		listView = (PullToRefreshListView) rootView.findViewById(R.id.service_record_list);
		actionName = getString(R.string.action_service_record_list);
		adapter = new ServiceRecordAdapter(listView);
		// The initial query uses the default or last chosen display level with no name filter.
		params.clear();
		params.put("serviceRecordVo.displayLevel", displayLevel);
		adapter.setAction(actionName, params);

		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean isFooterRefresh) {
				// A pull rebuilds the query from displayLevel alone, so a name filter from the
				// search dialog is dropped on the next pull.
				params.clear();
				params.put("serviceRecordVo.displayLevel", displayLevel);
				adapter.setAction(actionName, params);
				adapter.resetAdapterAndRefresh();
			}
		});

		// This fragment receives the adapter's edit and add-log requests.
		adapter.setOnDeleteFinishListener(this);
		adapter.resetAdapterAndRefresh();

		// Show-home is set and the title cleared within the mask, then home is hidden too, leaving
		// the list navigation spinner in the title area.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.service_record_menu_add:
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				Fragment recordFragment = new ServiceRecordDetailFragment();
				Bundle bundle = new Bundle();
				// The detail screen reads the action argument to open in add mode; the back stack
				// entry returns to this list.
				bundle.putSerializable("action", Action.Add);
				recordFragment.setArguments(bundle);
				transaction.replace(R.id.content_frame, recordFragment);
				transaction.addToBackStack(null);
				transaction.commit();
				break;
			case R.id.service_record_menu_search:
				showSearchDialog();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showSearchDialog() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View view = inflater.inflate(R.layout.dialog_servicerecord_search, null);

		final InputView scopeInput = (InputView) view.findViewById(R.id.record_scope);
		final InputView nameInput = (InputView) view.findViewById(R.id.record_name);
		final Button okButton = (Button) view.findViewById(R.id.ok);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		// These labels are matched again in the OK handler, so both places must use identical
		// strings.
		final String[] levels = {"直属下辖", "本级", "全部"};
		scopeInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogBuilder dialog = new DialogBuilder(getActivity());
				dialog.setTitle(getString(R.string.please_selecter));
				dialog.enableCloseIcon();
				dialog.setItemList(levels, new DialogBuilder.ItemClickListener() {
					@Override
					public boolean onItemChosen(AdapterView<?> adapterView, View view, int position, boolean confirmed) {
						// The picked label is copied into the scope field, where the OK handler
						// reads it.
						scopeInput.getEditText().setText(levels[position]);
						return false;
					}
				});
				dialog.show2();
			}
		});

		final DialogBuilder dialog = new DialogBuilder(getActivity());
		dialog.enableCloseIcon();
		dialog.setCustomView(view);
		dialog.setTitle("查询");
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.hideKeyboardAndDismiss();
				}
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.hideKeyboardAndDismiss();
				// Starts from the current scope, so an empty or unmatched scope field keeps it;
				// the field itself is not changed by a search.
				String displayLevel = ServiceRecordAddFragment.this.displayLevel;
				if (scopeInput.getContent().equals("直属下辖")) {
					displayLevel = "directJurisdiction";
				} else if (scopeInput.getContent().equals("本级")) {
					displayLevel = "sameGrade";
				} else if (scopeInput.getContent().equals("全部")) {
					displayLevel = "allJurisdiction";
				}

				params.clear();
				params.put("serviceRecordVo.displayLevel", displayLevel);
				// The name filter is only sent when it is not blank after trimming, but the
				// untrimmed text is what gets sent.
				if (!nameInput.getText().trim().equals("")) {
					params.put("serviceRecordVo.serviceObjects", nameInput.getText());
				}
				adapter.setAction(actionName, params);
				adapter.resetAdapterAndRefresh();
			}
		});

		dialog.show2();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuild the title spinner once the drawer has closed
		((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(), ((GridActivity) getActivity()).getContentLayout(), null, R.string.pass, R.string.cancel) {

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// Ends any refresh indicator still showing, then reinstalls the title adapter with
				// the custom dropdown layout.
				listView.onRefreshComplete();
				ArrayAdapter<String> titleAdapter = null;
				if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0) {
					titleAdapter = new TitleAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,
							getActivity().getResources().getStringArray(R.array.service_record_title1));
				} else {
					titleAdapter = new TitleAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,
							getActivity().getResources().getStringArray(R.array.service_record_title));
				}
				titleAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
				actionBar.setListNavigationCallbacks(titleAdapter, ServiceRecordAddFragment.this);
			}

		});
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// Positions map to sameGrade, directJurisdiction and allJurisdiction; each reload ends any
		// running refresh before setRefreshing starts a new one.
		switch (position) {
			case 0:
				if (!firstLoad) {
					displayLevel = "sameGrade";
					params.clear();
					params.put("serviceRecordVo.displayLevel", displayLevel);
					adapter.setAction(actionName, params);
					listView.onRefreshComplete();
					listView.setRefreshing();
				}

				// The add item is shown again only for position 0 and only with addServiceRecord
				// permission; positions 1 and 2 always hide it.
				PermissionDao dao = new PermissionDao(getActivity());
				if (dao.hasPermission("addServiceRecord")) {
					menu.getItem(0).setVisible(true);
				}
				dao.close();
				break;
			case 1:
				displayLevel = "directJurisdiction";
				params.clear();
				params.put("serviceRecordVo.displayLevel", displayLevel);
				adapter.setAction(actionName, params);
				listView.onRefreshComplete();
				listView.setRefreshing();
				firstLoad = false;
				menu.getItem(0).setVisible(false);
				break;
			case 2:
				displayLevel = "allJurisdiction";
				params.clear();
				params.put("serviceRecordVo.displayLevel", displayLevel);
				adapter.setAction(actionName, params);
				listView.onRefreshComplete();
				listView.setRefreshing();
				firstLoad = false;
				menu.getItem(0).setVisible(false);
				break;
			default:
				break;
		}
		// Reports the navigation event as not handled.
		return false;
	}

	/** 服务对象点击编辑获取ServiceRecordVo详细信息 **/
	@Override
	public void onEditRequested(long id) {
		// A separate local map, so the list's shared params are untouched by this request.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("serviceRecord.id", id + "");
		HttpClientManager.getInstance(getActivity()).execRequest(new RequestInfo(getActivity(),
				HttpClientManager.peekInstance().getBaseUrl(),
				getActivity().getString(R.string.action_service_record_before_update),
				RequestParams.toNameValuePairs(params), null, false, true, new ResponseListener() {

			@Override
			public void onFail(String rawData, int... codes) {
				ToastUtil.showToast(rawData, false);
			}

			@Override
			public void onReceive(String rawData, int... codes) {
				// The reply can arrive after the fragment is detached, when there is no activity
				// to host the transaction.
				if (getActivity() == null) {
					return;
				}
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				// Dates in the reply are parsed as yyyy-MM-dd; a malformed body is caught and
				// reported with a toast instead of opening the screen.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
				try {
					// Cleared here too, so later selections of position 0 reload the list.
					firstLoad = false;
					ServiceRecordVo vo = gson.fromJson(rawData, ServiceRecordVo.class);
					Fragment recordFragment = new ServiceRecordDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("serviceRecord", vo);
					bundle.putSerializable("action", Action.Edit);
					recordFragment.setArguments(bundle);
					transaction.replace(R.id.content_frame, recordFragment);
					transaction.addToBackStack(null);
					transaction.commit();
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast("数据解析失败", false);
				}
			}
		}, new int[]{0}));
	}

	@Override
	public void onAddLogRequested(ServiceRecordVo serviceRecord) {

		PeopleLog moodLog = new PeopleLog();
		Date date = null;
		String actionName = getActivity().getString(R.string.action_service_record_add_to_mood_log);
		// The record's id is passed along as a string to the mood log editor.
		long servicePeopleId = serviceRecord.getId();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		moodLog.setOrganization(serviceRecord.getOrganization());
		moodLog.setBelonger(serviceRecord.getServiceMembers());
		try {
			// If the occur date fails to parse, the stack trace is printed and the log keeps a
			// null publish date.
			date = format.parse(serviceRecord.getOccurDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		moodLog.setPublishDate(date);
		moodLog.setAddress(serviceRecord.getOccurPlace());
		moodLog.setContents(serviceRecord.getServiceContent());

		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment moodFragment = new MoodlogEditFragment(actionName, moodLog, R.string.service_record_add_mood_log,
				servicePeopleId + "");
		transaction.replace(R.id.content_frame, moodFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Plain ArrayAdapter over simple_list_item_1 rows; getDropDownView only delegates to the
	 * parent.
	 */
	private class TitleAdapter extends ArrayAdapter<String> {

		public TitleAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return super.getDropDownView(position, convertView, parent);
		}
	}
}

/*
 * Lists work diary entries for the current organization in a pull-to-refresh list, five per page
 * ordered by id descending, with search, refresh and add menu actions. An anonymous WorkLogAdapter
 * loads each page through a blocking POST built from fixed paging keys, the organization id and
 * any search filters. Tapping a row fetches the full entry and opens WorkLogEditActivity in View
 * mode, and add opens it in Add mode. onAttach records the current organization; if the global
 * current organization differs on resume, that record is restored and the host activity is
 * refreshed.
 */
package com.aldelin.sgcp.android.activity.worklog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.form.FormBinder;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class WorkLogFragment
		extends Fragment {
	private ActionBar mActionBar;
	private PullToRefreshListView mPullToRefreshListView;
	private WorkLogAdapter mWorkLogAdapter;

	/**
	 * Search filters merged into every page request. They are replaced by the search dialog and
	 * cleared by the refresh menu item.
	 */
	private HashMap<String, String> mSearchtParams;
	/**
	 * Reused for every page request and cleared at the start of each one.
	 */
	private HashMap<String, String> mRequestParams;
	/**
	 * The organization recorded in onAttach, compared against the global one in onResume.
	 */
	private OrganizationList attachOrg;

	/**
	 * Loads the full entry by id before opening it read-only. Parse failures are only logged here,
	 * with no toast, unlike the adapter's edit path.
	 */
	public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("id", ((WorkDiary) mWorkLogAdapter.getItem(position))
					.getId().toString());
			HttpClientManager.getInstance(getActivity()).execRequestWithProgress(
					new UploadTask(
							getActivity(),
							HttpClientManager.peekInstance().getHttpClient(),
							getString(R.string.action_work_log_manage), RequestParams.toNameValuePairs(hashMap),
							null, false, true, new ResponseListener() {

								@Override
								public void onReceive(String response,
										int... requestCode) {
									Gson gson = new GsonBuilder()
											.setDateFormat("yyyy-MM-dd")
											.create();
									try {
										WorkDiary mWorkDiary = gson.fromJson(
												response, WorkDiary.class);
										Intent intent = new Intent(
												getActivity(),
												WorkLogEditActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("mWorkDiary",
												mWorkDiary);
										bundle.putSerializable("action",
												Action.View);
										intent.putExtras(bundle);
										WorkLogFragment.this.startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFail(String error, int... requestCode) {
									ToastUtil.showToast(error, false);
								}
							}, 0));
		}
	};

	/**
	 * Add mode passes no entry, so the edit form starts with only the current user's name filled
	 * in.
	 */
	private void add() {
		Intent intent = new Intent(getActivity(), WorkLogEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("action", Action.Add);

		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	private void initAdapter() {
		mWorkLogAdapter = new WorkLogAdapter(mPullToRefreshListView) {

			@Override
			public GridPage<WorkDiary> getNextPageData(int currentPage) {
				GridPage<WorkDiary> page = new GridPage<WorkDiary>();
				// Cleared first so that keys from the previous page or old filters do not carry
				// over.
				mRequestParams.clear();
				mRequestParams.put("page", currentPage + "");
				mRequestParams.put("sidx", "id");
				mRequestParams.put("sord", "desc");
				// Five rows per page, sorted by id in descending order, so the newest ids come
				// first.
				mRequestParams.put("rows", "5");
				mRequestParams.put("searchWorkDiaryVo.organization.id",
						CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()
								.toString());

				// Filters go in after the fixed keys, so a filter with the same key replaces the
				// fixed value.
				mRequestParams.putAll(mSearchtParams);

				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
						.create();
				// executePost is called directly and returns the response body as a string, which
				// is then parsed below.
				String jsonData = new UploadTask(getActivity(),
						HttpClientManager.peekInstance().getHttpClient(),
						getString(R.string.action_work_log_list),
						RequestParams.toNameValuePairs(mRequestParams), null, false, false, null, 0)
						.executePost();
				// If parsing fails, the empty GridPage created above is returned.
				try {
					page = gson.fromJson(jsonData,
							new TypeToken<GridPage<WorkDiary>>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return page;
			}

		};
		mPullToRefreshListView.getRefreshableView().setAdapter(mWorkLogAdapter);
		refreshableview(true);
	}

	/**
	 * Clears the loaded pages, then starts a pull refresh that loads from the first page.
	 */
	private void refreshableview(boolean flag) {
		mWorkLogAdapter.resetAdapterAndRefresh();
		mPullToRefreshListView.doPullRefreshing();
	}

	@Override
	public void onAttach(Activity activity) {
		// Copies the current organization reference into a separate OrganizationList, so a later
		// setCurrentOrg on the global leaves this record unchanged.
		attachOrg = new OrganizationList();
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList()); 
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
		mActionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		super.onAttach(activity);
		mActionBar.setTitle("工作日志");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Both maps are created here because onCreateView, which runs after onCreate, starts a
		// load that reads them.
		mRequestParams = new HashMap<String, String>();
		mSearchtParams = new HashMap<String, String>();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_add_search_refresh, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.worklogbaselist, container,
				false);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.work_list);
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(
				mOnItemClickListener);
		initAdapter();
		mPullToRefreshListView.getRefreshableView().setAdapter(mWorkLogAdapter);
		refreshableview(true);
		// A pull gesture resets the adapter, so the list reloads from the first page.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(boolean fromHeader) {
						mWorkLogAdapter.resetAdapterAndRefresh();
					}
				});
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_id_search:
			showSearchDialog();
			break;
		case R.id.menu_id_refresh:
			// Refresh drops all search filters before reloading.
			mSearchtParams.clear();
			mPullToRefreshListView.doPullRefreshing();
			break;
		case R.id.menu_id_add:
			add();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		mPullToRefreshListView.setVisibility(View.VISIBLE);
		// Compares by organization id: a mismatch puts the recorded organization list back as the
		// global one and refreshes the host activity.
		if(!attachOrg.getCurrentOrg().getId().equals(CommonVariable.CURRENTORGLIST.getCurrentOrg().getId())){ 
			
			CommonVariable.CURRENTORGLIST = attachOrg; 
			((GridActivity)getActivity()).refresh();
		}
		((GridActivity) getActivity())
				.setDrawerListener(new ActionBarDrawerToggle(getActivity(),
						((GridActivity) getActivity()).getContentLayout(),
						null, R.string.pass, R.string.cancel) {
					@Override
					public void onDrawerClosed(View view) {// 菜单关闭时回调
						// Closing the drawer reloads the list, because a different organization
						// may have been chosen in it.
						mPullToRefreshListView.doPullRefreshing();
					}

					@Override
					public void onDrawerOpened(View drawerView) {// 菜单打开时回调

					}
				});
		// Each resume builds a new adapter, sets it on the list and reloads the first page.
		initAdapter();
	}

	public void showSearchDialog() {
		final View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.work_log_search_layout, null);
		// Uses the "WorkLog_search" config, with only the diaryType label prefilled, so the dialog
		// starts without earlier filter values.
		final FormBinder mFactory = new FormBinder() {
			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				SparseArray<Object> values = new SparseArray<Object>();
				values.put(R.id.diaryType, "日志种类");
				return values;
			}

		};
		mFactory.applyConfig(layout, "WorkLog_search");
		DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
		dialogBuilder.enableCloseIcon();
		dialogBuilder.setTitleRes(R.string.search);

		dialogBuilder.setCustomView(layout);
		dialogBuilder.setConfirmButton(new DialogBuilder.ButtonClickListener() {

			@Override
			public boolean onDialogButtonClick(View view) {
				// When the dialog's values validate, they replace the filters (not merged with
				// them) and the list reloads; otherwise the previous filters stay.
				HashMap<String, String> params = new HashMap<String, String>(mFactory.getRequestParams());
				if(mFactory.validateRequestParams(params)){
					mSearchtParams.clear();
					mSearchtParams.putAll(params);
					refreshableview(false);
				}
				return false;
			}
		});
		// Passing a null listener gives the cancel button no action of its own.
		dialogBuilder.setCancelButton((DialogBuilder.ButtonClickListener) null);
		dialogBuilder.show2();
	}
}

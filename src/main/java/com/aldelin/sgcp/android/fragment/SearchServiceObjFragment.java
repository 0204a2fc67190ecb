/*
 * Lets the user search for service objects, or for service team members, by name, and returns the
 * rows they pick to the host activity. The type picker first calls setObjBigType and
 * setObjectType, which set the column labels, searchType and the request filters. The search
 * button posts a request through HttpClientManager and an UploadTask to the team or the object
 * endpoint, depending on whether the host is in member-selection mode. Gson parses the response
 * into a GridPage, and a non-empty page gets a new ServiceObjectAdapter. The OK button puts that
 * adapter's selected items and objBigType into the result intent and finishes the activity.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.adapter.ServiceObjectAdapter;
import com.aldelin.sgcp.android.activity.SelectServiceObjectActivity;
import com.aldelin.sgcp.bean.issue.AutoCompleteData;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.ServiceObjectPopulationVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchServiceObjFragment extends Fragment implements
		View.OnClickListener {

	private View rootView;
	private EditText searchNameEdit;
	private TextView searchButton, nameLabel, secondLabel;
	private ListView resultListView;
	/**
	 * Holds the latest non-empty result. It is null before any search and after an empty one.
	 */
	private ServiceObjectAdapter<Object> resultAdapter;
	private ActionBar actionBar;
	private LinearLayout titleLayout;
	private LinearLayout listLayout;
	/**
	 * Stays null when the host is another activity. Searches then go to the object endpoint and
	 * use the current organisation.
	 */
	private SelectServiceObjectActivity selectServiceObjectActivity;
	/**
	 * Passed to the adapter with the rows. setObjBigType sets 1 for ACTUALHOUSE, 2 for doubleNew,
	 * IMPORTANTPLACE or actualCompany, and 0 otherwise. Member-selection mode forces 3.
	 */
	private byte searchType = 0; // 标识特种人口或单位的基本情况


	public SearchServiceObjFragment() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * Must run after rootView is inflated. The member check at the end puts member mode in place
	 * before any type has been chosen.
	 */
	private void initView() {
		searchNameEdit = (EditText) rootView.findViewById(R.id.serach_name);
		searchButton = (TextView) rootView.findViewById(R.id.btn_search);
		nameLabel = (TextView) rootView.findViewById(R.id.tv1);
		secondLabel = (TextView) rootView.findViewById(R.id.tv2);
		resultListView = (ListView) rootView.findViewById(R.id.obj_listview);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.layout_title);
		listLayout = (LinearLayout) rootView.findViewById(R.id.listView_layout);

		searchButton.setOnClickListener(this);

		// 提交按钮
		rootView.findViewById(R.id.ok).setOnClickListener(this);

		if (null != selectServiceObjectActivity
				&& selectServiceObjectActivity.isSelectMembers()) {
			nameLabel.setText("姓名");
			secondLabel.setText("所属团队");
			searchType = 3;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other host leaves selectServiceObjectActivity null, and every member-mode check
		// below then fails.
		if (activity instanceof SelectServiceObjectActivity) {
			selectServiceObjectActivity = (SelectServiceObjectActivity) activity;
		}
	}

	@Override
	public void onClick(View view) {
		// The search button picks the endpoint by the host's mode. OK returns whatever the current
		// adapter reports as selected.
		switch (view.getId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		case R.id.btn_search:
			if (null != selectServiceObjectActivity
					&& selectServiceObjectActivity.isSelectMembers()) {
				searchServiceTeam();
			} else {
				searchServiceObject();
			}
			break;
		case R.id.ok:
			Intent intent;
			intent = new Intent();
			// Without an adapter or a selection, the activity still finishes with RESULT_OK, but
			// the intent carries no extras.
			if (resultAdapter != null) {
				if (resultAdapter.getSelectedItems() != null) {
					intent.putExtra("objBigType", objBigType);
					intent.putExtra("objList",
							resultAdapter.getSelectedItems());
				}
			}
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the host is an AppCompatActivity with a support action bar. The mask limits the
		// change to the title and home flags, so the title is shown and the home icon is hidden.
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE,
				ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_serviceobj,
				container, false);
		initView();
		// Needed so that onOptionsItemSelected receives the home item.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The result area is hidden on every resume and is shown again only by a non-empty search
		// response.
		titleLayout.setVisibility(View.INVISIBLE);
		listLayout.setVisibility(View.INVISIBLE);
		if (null != selectServiceObjectActivity
				&& selectServiceObjectActivity.isSelectMembers()) {
			actionBar.setTitle(R.string.service_record_members);
		} else {
			actionBar.setTitle(R.string.service_object);
		}
	}

	private void searchServiceTeam() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Team search is always scoped to the current organisation, whose id is turned into a
		// string by concatenation.
		params.put("serviceTeamMemberVo.org.id", CommonVariable.CURRENTORGLIST
				.getCurrentOrg().getId() + "");
		params.put("serviceTeamMemberVo.nameKey",
				searchNameEdit.getText().toString());

		// onReceive parses the body and updates the list. onFail shows the failure text as a
		// toast.
		HttpClientManager.getInstance(getActivity())
				.execRequestWithProgress(
						new UploadTask(getActivity(), HttpClientManager
								.peekInstance().getHttpClient(), getActivity()
								.getString(R.string.action_service_search_team),
								RequestParams.toNameValuePairs(params), null,
								false, true, new ResponseListener() {
									@Override
									public void onReceive(String response,
											int... what) {
										// Date fields in the JSON are parsed in the yyyy-MM-dd
										// form.
										Gson gson = new GsonBuilder()
												.setDateFormat("yyyy-MM-dd")
												.create();
										GridPage<AutoCompleteData> gridPage = null;
										try {
											gridPage = gson
													.fromJson(
															response,
															new TypeToken<GridPage<AutoCompleteData>>() {
															}.getType());
											// A zero record count shows a toast and hides the
											// list. A parse error shows a toast, and the screen
											// keeps its previous state.
											if (gridPage.getRecords() != 0) {
												titleLayout
														.setVisibility(View.VISIBLE);
												listLayout
														.setVisibility(View.VISIBLE);
												// Rows go in as a raw ArrayList so that one adapter
												// type can take either result bean.
												resultAdapter = new ServiceObjectAdapter<>(
														getActivity(),
														(ArrayList) gridPage
																.getRows(),
														searchType);
												resultListView
														.setAdapter(resultAdapter);
											} else {
												ToastUtil.show("没有数据!", false);
												resultAdapter = null;
												titleLayout
														.setVisibility(View.INVISIBLE);
												listLayout
														.setVisibility(View.INVISIBLE);
											}
										} catch (Exception e) {
											// Gson returns null for an empty body, and the
											// getRecords call on that null also ends up here.
											e.printStackTrace();
											ToastUtil.show("查询失败!", false);
										}
									}

									@Override
									public void onFail(String response,
											int... what) {
										// Shows the failure text as it is received.
										ToastUtil.show(response, false);
									}
								}, 0));
	}

	private void searchServiceObject() {

		Map<String, Object> params = new HashMap<String, Object>();
		// These two values are null unless the type picker called the setters first.
		params.put("serviceObjectVo.objectType", objectType);
		params.put("serviceObjectVo.objectBigType", objBigType);
		String orgId = null;
		// The organisation picked in the host wins. Otherwise the current organisation's id is
		// used.
		if (selectServiceObjectActivity != null) {
			orgId = selectServiceObjectActivity.getSelectedOrgId();
		}
		params.put(
				"serviceObjectVo.organization.id",
				orgId != null ? orgId
						: CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()
								+ "");
		params.put("serviceObjectVo.name", searchNameEdit.getText().toString());

		HttpClientManager.getInstance(getActivity())
				.execRequestWithProgress(
						new UploadTask(getActivity(), HttpClientManager
								.peekInstance().getHttpClient(), getActivity()
								.getResources().getString(
										R.string.action_service_search_object),
								RequestParams.toNameValuePairs(params), null,
								false, true, new ResponseListener() {

									@Override
									public void onReceive(String response,
											int... what) {
										GridPage<ServiceObjectPopulationVo> serviceObject = null;
										Gson gson = new GsonBuilder()
												.setDateFormat("yyyy-MM-dd")
												.create();
										try {
											serviceObject = gson
													.fromJson(
															response,
															new TypeToken<GridPage<ServiceObjectPopulationVo>>() {
															}.getType());

											// Handled the same way as the team search: a non-empty
											// page replaces the adapter, and an empty one clears
											// it and hides the list.
											if (serviceObject.getRecords() != 0) {
												titleLayout
														.setVisibility(View.VISIBLE);
												listLayout
														.setVisibility(View.VISIBLE);
												resultAdapter = new ServiceObjectAdapter<>(
														getActivity(),
														(ArrayList) serviceObject
																.getRows(),
														searchType);
												resultListView
														.setAdapter(resultAdapter);
											} else {
												ToastUtil.show("没有数据!", false);
												resultAdapter = null;
												titleLayout
														.setVisibility(View.INVISIBLE);
												listLayout
														.setVisibility(View.INVISIBLE);
											}
										} catch (Exception e) {
											e.printStackTrace();
											ToastUtil.show("查询失败!", false);
										}
									}

									@Override
									public void onFail(String response,
											int... what) {
										ToastUtil.show(response, false);
									}
								}, 0));
	}

	/**
	 * Both are set from outside before a search. objBigType is also returned in the OK result.
	 */
	private String objBigType;
	private String objectType;

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	/**
	 * Writes nameLabel and secondLabel, so it needs initView to have run. For example,
	 * "IMPORTANTPLACE" sets the place labels and searchType 2. Member mode then overrides every
	 * branch with searchType 3.
	 */
	public void setObjBigType(String objBigType) {
		this.objBigType = objBigType;
		if ("ACTUALHOUSE".equals(objBigType)) {
			nameLabel.setText("房屋地址");
			secondLabel.setText("详细类型");
			searchType = 1;
		} else if ("doubleNew".equals(objBigType)
				|| "IMPORTANTPLACE".equals(objBigType)
				|| "actualCompany".equals(objBigType)) {
			nameLabel.setText("场所名称");
			secondLabel.setText("类型");
			searchType = 2;
		} else {
			nameLabel.setText("姓名");
			secondLabel.setText("身份证号");
			searchType = 0;
		}
		if (null != selectServiceObjectActivity
				&& selectServiceObjectActivity.isSelectMembers()) {
			nameLabel.setText("姓名");
			secondLabel.setText("所属团队");
			searchType = 3;
		}
	}

}

/*
 * Shows a pull-to-refresh list of issues and lets the user switch between their own issues and
 * their jurisdiction's issues, choose a status, search, add, view, edit and open monthly
 * statistics. The server action for the list is kept in listAction and passed to IssueListAdapter,
 * which loads the data; switchIssueType, the search dialog and the item taps either change it or
 * read the adapter's current one. Two popups share the single popupWindow field, so opening either
 * while one is showing only closes it. An organization snapshot taken in onAttach is checked
 * against the global CommonVariable.CURRENTORGLIST on each resume, and the adapter is rebuilt
 * there every time.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.adapter.IssueListAdapter;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.service.AnalyPushMsgReceiver;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.IssueTypeAction;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.db.PermissionDao;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.DateTimePickerBuilder;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own listener for list item taps, adapter finish and edit callbacks, button clicks
 * and IssueActivity window focus changes, so all of these route back into this one instance.
 */
public class IssueFragment extends Fragment implements AdapterView.OnItemClickListener,
		IssueListAdapter.OnFinishListener, View.OnClickListener, IssueActivity.OnWindowFocusListener {
	/**
	 * Root of the fragment_issue layout; initView and the my/jurisdiction click cases look up
	 * title views through it.
	 */
	private View rootView;
	private PullToRefreshListView listView;
	/**
	 * Assigned in onResume and replaced by a fresh adapter on every resume, so any state it holds,
	 * such as search filters, lasts only until the next resume.
	 */
	private IssueListAdapter adapter;
	/**
	 * Current org and child list recorded on attach; onResume writes it back to the global list
	 * when the global current org id no longer matches it.
	 */
	private OrganizationList orgList;

	/**
	 * Its checked state decides whether a status item picks a "my" action or a jurisdiction action
	 * in typeItemListener.
	 */
	private CheckedTextView myIssueBtn;
	private CheckedTextView jurIssueBtn;
	/**
	 * Holds whichever popup was shown last, the status list or the operate menu; both show methods
	 * first close it if it is showing.
	 */
	private PopupWindow popupWindow;
	/**
	 * Found by R.id.drop_down, the same id as titleDropDownBtn, so after initView both fields hold
	 * the same view.
	 */
	private ImageButton dropDownBtn;
	private TextView issueTypeText;
	private LinearLayout titleLayout;
	private TextView selectOrgText;
	private DateTimePickerBuilder datePicker;
	private View popupView;
	private ImageButton titleDropDownBtn;
	private ImageButton statisticsBtn;
	/**
	 * Set in onCreateView when the current org level's internal id is 0; it hides the
	 * my/jurisdiction title bar and chooses the operate popup's anchor.
	 */
	private boolean isTopLevelOrg = false;
	private SharedPreferences prefs;
	/**
	 * Static, so its value is shared by every instance; onFocusChanged shows the hint only while
	 * it is false.
	 */
	public static boolean hintShown = false;
	/**
	 * Server action for the list shown; starts as action_issue_list in onCreate, is changed by
	 * switchIssueType and is reused by search and by onResume.
	 */
	private String listAction = "";
	/**
	 * Status popup content, inflated once in initView and reused on each open, so the check icon
	 * and colors set by typeItemListener carry over between opens.
	 */
	private View typeItemView;
	private TextView item0Text;
	private TextView item1Text;
	private TextView item2Text;

	/**
	 * For the tapped status row, picks the matching action from myIssueBtn's state, updates the
	 * label, closes the popup, then moves the check icon and highlight color onto that row and
	 * resets the other two.
	 */
	private View.OnClickListener typeItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item0:
				if (myIssueBtn.isChecked()) {
					switchIssueType(IssueTypeAction.my_needdo_issue);
				} else {
					switchIssueType(IssueTypeAction.jur_needdo_issue);
				}
				issueTypeText
						.setText(getActivity().getString(R.string.need_do_issue));
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// The icon goes in the right-hand slot, since the arguments run left, top, right,
				// bottom; null clears a slot on the rows that are not chosen.
				item0Text.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(
								R.drawable.icon_checked), null);
				item1Text.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				item2Text.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				item0Text.setTextColor(getActivity().getResources().getColor(
						R.color.issue_title));
				item1Text.setTextColor(getActivity().getResources().getColor(
						R.color.issue_type_txt));
				item2Text.setTextColor(getActivity().getResources().getColor(
						R.color.issue_type_txt));
				break;
			case R.id.item1:
				if (myIssueBtn.isChecked()) {
					switchIssueType(IssueTypeAction.my_done_issue);
				}
				issueTypeText.setText(getActivity().getString(
						R.string.done_issue));
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				item0Text.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				item1Text.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(
								R.drawable.icon_checked), null);
				item2Text.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				item0Text.setTextColor(getActivity().getResources().getColor(
						R.color.issue_type_txt));
				item1Text.setTextColor(getActivity().getResources().getColor(
						R.color.issue_title));
				item2Text.setTextColor(getActivity().getResources().getColor(
						R.color.issue_type_txt));
				break;
			case R.id.item2:
				if (myIssueBtn.isChecked()) {
					switchIssueType(IssueTypeAction.my_completed_issue);
				} else {
					switchIssueType(IssueTypeAction.jur_completed_issue);
				}
				issueTypeText.setText(getActivity().getString(
						R.string.completed_issue));
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				item0Text.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				item1Text.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				item2Text.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(
								R.drawable.icon_checked), null);
				item0Text.setTextColor(getActivity().getResources().getColor(
						R.color.issue_type_txt));
				item1Text.setTextColor(getActivity().getResources().getColor(
						R.color.issue_type_txt));
				item2Text.setTextColor(getActivity().getResources().getColor(
						R.color.issue_title));
				break;
			}
		}
	};

	@SuppressLint({ "CutPasteId", "InflateParams" })
	private void initView() {
		// The title views live in the stub's layout, so the stub is inflated before any
		// findViewById below; before that those lookups return null.
		ViewStub stub = (ViewStub) rootView.findViewById(R.id.issue_title_vs);
		stub.inflate();

		titleDropDownBtn = (ImageButton) rootView.findViewById(R.id.drop_down);
		statisticsBtn = (ImageButton) rootView
				.findViewById(R.id.show_issue_statistics);
		myIssueBtn = (CheckedTextView) rootView.findViewById(R.id.btn_myissue);
		jurIssueBtn = (CheckedTextView) rootView
				.findViewById(R.id.btn_jurissue);
		issueTypeText = (TextView) rootView.findViewById(R.id.issue_type);
		issueTypeText.setOnClickListener(this);
		dropDownBtn = (ImageButton) rootView.findViewById(R.id.drop_down);
		selectOrgText = (TextView) rootView.findViewById(R.id.select_org);
		titleLayout = (LinearLayout) rootView
				.findViewById(R.id.issue_title_layout);
		TextView showMyIssueTitle = (TextView) rootView
				.findViewById(R.id.showMyIssueTitleId);
		// Top-level orgs swap the my/jurisdiction switch bar for a plain title.
		if (isTopLevelOrg) {
			titleLayout.setVisibility(View.GONE);
			showMyIssueTitle.setVisibility(View.VISIBLE);
		}
		dropDownBtn.setOnClickListener(this);
		myIssueBtn.setOnClickListener(this);
		jurIssueBtn.setOnClickListener(this);
		selectOrgText.setOnClickListener(this);
		statisticsBtn.setOnClickListener(this);

		issueTypeText
				.setText(getActivity().getString(R.string.need_do_issue));
		// Inflated without a parent because it becomes the content of a PopupWindow, not part of
		// this layout.
		typeItemView = LayoutInflater.from(getActivity()).inflate(
				R.layout.issue_type_item, null);
		// A user with a non-empty joint code gets no jurisdiction button and stays on the "my"
		// lists.
		if (!TextUtils.isEmpty(CommonVariable.currentUser.getJointCode())) {
			jurIssueBtn.setVisibility(View.GONE);
		}
		// The org selector starts with the logged-in user's organization name; the drawer listener
		// set in onResume updates it later.
		if (null != CommonVariable.currentUser
				&& null != CommonVariable.currentUser.getOrganization()) {
			selectOrgText.setText(CommonVariable.currentUser.getOrganization()
					.getOrgName());
		}
	}

	/**
	 * Builds a query dialog whose OK button sends a filter map to the adapter with the current
	 * listAction and starts a refresh; filters last until the next setAction call, such as one
	 * from switchIssueType or onResume.
	 */
	public void showSearchDialog() {
		final LayoutInflater inflater = LayoutInflater.from(getActivity());

		// The picker writes the chosen date into the view that opened it and clears it on cancel;
		// that view is cast to EditText, so only EditText-based inputs can be the caller.
		datePicker = new DateTimePickerBuilder(getActivity()) {
			@SuppressLint("InflateParams")
			@Override
			public void onCanceled(View pickerCaller) {
				super.onCanceled(pickerCaller);
				((EditText) pickerCaller).setText("");
			}

			@Override
			public void onDatePicked(String dateString, View pickerCaller) {
				super.onDatePicked(dateString, pickerCaller);
				((EditText) pickerCaller).setText(dateString);
			}

		};
		View dialogView = inflater.inflate(R.layout.dialog_layout_issuesearch,
				null);
		final InputView issueNameInput = (InputView) dialogView
				.findViewById(R.id.dialog_issuename);
		final InputView positionInput = (InputView) dialogView
				.findViewById(R.id.issue_position);
		final InputView timeInput = (InputView) dialogView
				.findViewById(R.id.dialog_issuetime);
		final InputView serialInput = (InputView) dialogView
				.findViewById(R.id.issue_serialNumber);
		final InputView endTimeInput = (InputView) dialogView
				.findViewById(R.id.dialog_issue_endtime);
		final Button okButton = (Button) dialogView.findViewById(R.id.ok);
		final Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
		final DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
		dialogBuilder.create();
		dialogBuilder.setContentView(dialogView);
		dialogBuilder.setTitle("查询");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// orgId is always sent; each other key is added only if its field has text, e.g.
				// only a name of "bridge" yields {orgId, searchIssueVo.subject=bridge}.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("orgId",
						CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()
								+ "");
				// Blank test uses the trimmed text but the stored value keeps its spaces, so "
				// bridge " is sent as " bridge ".
				if (!issueNameInput.getText().toString().trim().equals("")) {
					map.put("searchIssueVo.subject", issueNameInput.getText()
							.toString());
				}
				if (!positionInput.getText().toString().trim().equals("")) {
					map.put("searchIssueVo.occurLocation", positionInput
							.getText().toString());
				}
				if (!timeInput.getText().toString().trim().equals("")) {
					map.put("searchIssueVo.occurFrom", timeInput.getText()
							.toString());
				}
				if (!endTimeInput.getText().toString().trim().equals("")) {
					map.put("searchIssueVo.occurEnd", endTimeInput.getText()
							.toString());
				}
				if (!serialInput.getText().toString().trim().equals("")) {
					map.put("searchIssueVo.serialNumber", serialInput.getText()
							.toString());
				}
				adapter.setAction(listAction, map);
				// Ends any refresh in progress so that setRefreshing can start a new one, whose
				// listener reloads the list with the new filters.
				listView.onRefreshComplete();
				listView.setRefreshing();
				if (dialogBuilder != null) {
					dialogBuilder.dismiss();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogBuilder != null) {
					dialogBuilder.dismiss();
				}

			}
		});
		dialogBuilder.show();
		// Both date fields share one picker; setPickerCaller picks which field gets the result.
		timeInput.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.setPickerCaller(v).showDatePicker();
			}
		});
		endTimeInput.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.setPickerCaller(v).showDatePicker();
			}
		});
	}

	/**
	 * Requests issue statistics for the current org and month, then on success shows
	 * StatisticsFragment in content_frame with the raw response.
	 */
	private void showStatistics() {
		HashMap<String, String> map = new HashMap<String, String>();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March gives 2 and is sent as 3.
		int month = calendar.get(Calendar.MONTH) + 1;
		map.put("orgId",
				CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "");
		map.put("issueStatistic.year", year + "");
		map.put("issueStatistic.month", month + "");
		// Dismissed on both outcomes: in onFail, and in the finally block after a reply even if
		// the transaction throws.
		final Dialog waitingDialog = ToastUtil.showProgressDialog(getActivity());

		HttpClientManager.getInstance(getActivity()).addRequest(
				new UploadTask(getActivity(), HttpClientManager.peekInstance()
						.getHttpClient(), getString(R.string.action_getissueclassify_statistics),
						RequestParams.toNameValuePairs(map), null, false, true,
						new ResponseListener() {
							@Override
							public void onFail(String msg, int... requestCodes) {
								waitingDialog.dismiss();
								ToastUtil.showToast(msg, false);
							}

							@Override
							public void onReceive(String result,
									int... requestCodes) {
								try {
									FragmentTransaction transaction = getActivity().getSupportFragmentManager()
																					.beginTransaction();
									Bundle bundle = new Bundle();
									bundle.putString("statistics", result);
									Fragment fragment = new StatisticsFragment();
									fragment.setArguments(bundle);
									transaction.replace(R.id.content_frame, fragment);
									// Added to the back stack so back, or the show_list case in
									// onClick, pops the statistics view and returns to the list.
									transaction.addToBackStack(null);
									transaction.commit();
								} catch (Exception ex) {
									ex.printStackTrace();
								} finally {
									waitingDialog.dismiss();
								}
							}
						}));
	}

	@SuppressLint("NewApi")
	@Override
	public void onAttach(Activity activity) {
		// Records the current org and its children before the user can switch org in the drawer,
		// so onResume can tell whether the global selection changed.
		orgList = new OrganizationList();
		orgList.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
		orgList.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
		// The action bar is hidden here and again in onCreateView.
		if (getActivity() != null && getActivity().getActionBar() != null) {
			getActivity().getActionBar().hide();
		}
		if (activity instanceof LevelChangeListener) {
			LevelChangeListener listener = (LevelChangeListener) activity;
		}
		super.onAttach(activity);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View arg0) {
		// Search, add and draft ids come from the operate popup's views, so popupWindow is set
		// when those cases run.
		switch (arg0.getId()) {
		case R.id.issue_search:
			showSearchDialog();
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		// Add mode passes Action.Add; the draft case below starts the same activity with no action
		// extra.
		case R.id.issue_add:
			Intent intent = new Intent(getActivity(),
					IssueOperateActivity.class);
			intent.putExtra("action", Action.Add);
			getActivity().startActivity(intent);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.issue_draft:
			getActivity().startActivity(
					new Intent(getActivity(), IssueOperateActivity.class));
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		// Shows the popup's complete_layout, hides the org selector and its divider, resets the
		// status label and loads the "my" to-do list.
		case R.id.btn_myissue:
			typeItemView.findViewById(R.id.complete_layout).setVisibility(
					View.VISIBLE);
			myIssueBtn.setTextColor(getResources().getColor(R.color.white));
			jurIssueBtn.setTextColor(getResources().getColor(
					R.color.issue_title));
			myIssueBtn.setChecked(true);
			jurIssueBtn.setChecked(false);
			selectOrgText.setVisibility(View.GONE);
			rootView.findViewById(R.id.line1).setVisibility(View.GONE);
			issueTypeText.setText(getActivity().getString(
					R.string.need_do_issue));
			switchIssueType(IssueTypeAction.my_needdo_issue);
			break;
		// Mirror of the case above: hides complete_layout, shows the org selector and loads the
		// jurisdiction to-do list.
		case R.id.btn_jurissue:
			typeItemView.findViewById(R.id.complete_layout).setVisibility(
					View.GONE);
			myIssueBtn.setChecked(false);
			jurIssueBtn.setChecked(true);
			myIssueBtn
					.setTextColor(getResources().getColor(R.color.issue_title));
			jurIssueBtn.setTextColor(getResources().getColor(R.color.white));
			selectOrgText.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
			issueTypeText.setText(getActivity().getString(
					R.string.need_do_issue));
			switchIssueType(IssueTypeAction.jur_needdo_issue);
			break;
		case R.id.drop_down:
			showOperatePopup();
			break;
		case R.id.show_list:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.show_issue_statistics:
			showStatistics();
			break;
		case R.id.select_org:
			// Toggles the host's start drawer; the cast requires the host to be an IssueActivity.
			IssueActivity activity = (IssueActivity) getActivity();
			if (activity.mContentLayout.isDrawerOpen(Gravity.START)) {
				activity.mContentLayout.closeDrawer(Gravity.START);
			} else {
				activity.mContentLayout.openDrawer(Gravity.START);
			}
			break;
		case R.id.issue_type:
			showIssueTypePopup();
			break;
		// Same popup as drop_down; no listener for this id is registered within this fragment.
		case R.id.drop_down_for_grid:
			showOperatePopup();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default list is the user's to-do list, matching the label set in initView.
		listAction = getString(R.string.action_issue_list);
		// Private preferences file that onDetach wipes completely.
		prefs = getActivity().getSharedPreferences("issue_fragment_state",
				Context.MODE_PRIVATE);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_issue, container, false);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.issue_list);
		// A pull clears and reloads the adapter and registers this fragment again so onFinish
		// stops the indicator.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean isHeader) {
				adapter.resetAdapterAndRefresh();
				adapter.setOnfinish(IssueFragment.this);
			}
		});
		listView.getRefreshableView().setOnItemClickListener(this);
		// Top-level organizations show only their own issues
		if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 0) {
			isTopLevelOrg = true;
		}
		// Called after isTopLevelOrg is decided, since initView reads it.
		initView();
		if (getActivity() != null && getActivity().getActionBar() != null) {
			getActivity().getActionBar().hide();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the adapter's permission checker when the fragment is destroyed.
		adapter.getPermissionChecker().close();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears every key in issue_fragment_state, so nothing stored there survives detach.
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Deal logs come from the list row, captured before the request; the rest of the detail is
		// fetched by issueId.
		final List dealLog = adapter.getDataSource()
				.get(position).getIssueDealLogs();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("issueId", adapter.getDataSource().get(position).getIssueId()
				+ "");
		HttpClientManager.getInstance(getActivity()).execRequestWithProgress(
				new UploadTask(getActivity(), HttpClientManager.peekInstance()
						.getHttpClient(), 
						getActivity().getString(R.string.action_issue_info), RequestParams
						.toNameValuePairs(map), null, false, true,
						new ResponseListener() {
							@Override
							public void onFail(String msg, int... requestCodes) {
								ToastUtil.showToast(msg, false);
							}

							@Override
							public void onReceive(String result,
									int... requestCodes) {
								// Dates in the reply are parsed as yyyy-MM-dd.
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd").create();
								try {
									IssueCheck issueCheck = gson.fromJson(
											result, IssueCheck.class);
									String mActionLevel = adapter
											.getActionUrl();
									boolean isShowHandleBtn = false;
									// The handle button is shown unless the current list is done,
									// completed or jurisdiction-completed; e.g. from the to-do
									// list it is true, from the done list false.
									if (!getActivity()
											.getString(R.string.action_issue_donelist)
											.equals(mActionLevel)
											&& !getActivity()
													.getString(R.string.action_issue_Completedlist)
													.equals(mActionLevel)
											&& !getActivity()
													.getString(
															R.string.action_issue_JurisdictionsCompletedIssueslist)
													.equals(mActionLevel)) {
										isShowHandleBtn = true;
									}
									Intent intent = new Intent(getActivity(),
											IssueOperateActivity.class);
									intent.putExtra("issueCheck", issueCheck);
									intent.putExtra("action", Action.View);
									intent.putExtra("isShowHandleBtn",
											isShowHandleBtn);
									// Cast needed by putExtra; the list object must be
									// Serializable or this throws into the catch below.
									intent.putExtra("issueDealLogs",
											(Serializable) dealLog);
									getActivity().startActivity(intent);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}, new int[] { 0 }));
	}

	@Override
	public void onResume() {
		super.onResume();
		listView.setVisibility(View.VISIBLE);
		// If the global current org no longer matches the attach-time snapshot, the snapshot is
		// put back as the global list and the host refreshes.
		if (!orgList.getCurrentOrg().getId().equals(CommonVariable.CURRENTORGLIST
				.getCurrentOrg().getId())) {
			CommonVariable.CURRENTORGLIST = orgList;
			((GridActivity) getActivity()).refresh();
		}
		((GridActivity) getActivity())
				.setDrawerListener(new ActionBarDrawerToggle(getActivity(),
						((GridActivity) getActivity()).getContentLayout(),
						null, R.string.pass, R.string.cancel) {
					@Override
					public void onDrawerOpened(View drawerView) {
					}

					@Override
					public void onDrawerClosed(View view) {
						listView.onRefreshComplete();
						if (CommonVariable.CURRENTORGLIST != null
								&& CommonVariable.CURRENTORGLIST
										.getCurrentOrg() != null) {
							selectOrgText.setText(CommonVariable.CURRENTORGLIST
									.getCurrentOrg().getOrgName());
						}
					}
				});
		// 初使化
		adapter = new IssueListAdapter(listView);
		adapter.setAction(listAction, null);
		listView.getRefreshableView().setAdapter(adapter);
		adapter.resetAdapterAndRefresh();
		adapter.setOnfinish(this);
		// A non-negative id from the push receiver means an issue notification is pending; the
		// broadcast asks for the list with type "issue".
		if (AnalyPushMsgReceiver.issueNotificationId >= 0) {
			Intent intent = new Intent();
			intent.putExtra("broadcastType", "issue");
			intent.setAction("com.sgcp.requestList");
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Toggles the status popup: a tap while it shows only closes it; otherwise it opens just below
	 * the label, as wide as the label.
	 */
	private void showIssueTypePopup() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}
		item0Text = (TextView) typeItemView.findViewById(R.id.item0);
		item1Text = (TextView) typeItemView.findViewById(R.id.item1);
		item2Text = (TextView) typeItemView.findViewById(R.id.item2);
		// Listeners are set on each open; typeItemView and its rows are reused, so the previous
		// highlight is kept.
		item0Text.setOnClickListener(typeItemListener);
		item1Text.setOnClickListener(typeItemListener);
		item2Text.setOnClickListener(typeItemListener);
		popupWindow = new PopupWindow(typeItemView, issueTypeText.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so outside touches can dismiss the popup; focusable lets
		// back close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		int[] loc = new int[2];
		issueTypeText.getLocationOnScreen(loc);
		// Positioned in screen coordinates: a label at (40, 300) with height 48 puts the popup at
		// (40, 348).
		popupWindow.showAtLocation(issueTypeText, Gravity.NO_GRAVITY, loc[0],
				loc[1] + issueTypeText.getHeight());
	}

	@SuppressLint("InflateParams")
	private void showOperatePopup() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}
		PermissionDao permissionDao = new PermissionDao(getActivity());
		
		popupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.issue_operate_popuwindow, null);
		TextView addView = (TextView) popupView.findViewById(R.id.issue_add);
		TextView searchView = (TextView) popupView
				.findViewById(R.id.issue_search);
		TextView draftView = (TextView) popupView
				.findViewById(R.id.issue_draft);
		if (!permissionDao.hasPermission("addIssue")) {
			addView.setVisibility(View.GONE);
		}
		// The DAO is only needed for the permission check, so it is closed right away.
		permissionDao.close();
		searchView.setOnClickListener(this);
		addView.setOnClickListener(this);
		draftView.setOnClickListener(this);
		popupWindow = new PopupWindow(popupView,
				ToastUtil.getScreenSize()[0] / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		// Top-level orgs anchor to titleDropDownBtn, others to dropDownBtn, both just below the
		// button.
		if (isTopLevelOrg) {
			int[] loc = new int[2];
			titleDropDownBtn.getLocationOnScreen(loc);
			int x = loc[0];
			titleDropDownBtn.getLocationOnScreen(loc);
			int y = loc[1];
			popupWindow.showAtLocation(titleDropDownBtn, Gravity.NO_GRAVITY, x,
					y + titleDropDownBtn.getHeight());
		} else {
			int[] loc = new int[2];
			dropDownBtn.getLocationOnScreen(loc);
			popupWindow.showAtLocation(dropDownBtn, Gravity.NO_GRAVITY,
					loc[0], loc[1] + dropDownBtn.getHeight());
		}
	}

	@Override
	public void onFinish() {
		listView.onRefreshComplete();
	}

	@Override
	public void onEdit(long issueId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("issueId", issueId + "");

		HttpClientManager.getInstance(getActivity()).execRequestWithProgress(
				new UploadTask(getActivity(), HttpClientManager.peekInstance()
						.getHttpClient(),
						getActivity().getString(R.string.action_issue_info), RequestParams
						.toNameValuePairs(map), null, false, true,
						new ResponseListener() {
							@Override
							public void onFail(String msg, int... requestCodes) {
								ToastUtil.showToast(msg, false);
							}

							@Override
							public void onReceive(String result,
									int... requestCodes) {
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd").create();
								try {
									IssueCheck issueCheck = gson.fromJson(
											result, IssueCheck.class);
									Intent intent = new Intent(getActivity(),
											IssueOperateActivity.class);
									intent.putExtra("issueCheck", issueCheck);
									intent.putExtra("action", Action.Edit);
									getActivity().startActivity(intent);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}, new int[] { 0 }));
	}

	@Override
	public void onFocusChanged(boolean hasFocus) {
		if (hasFocus && CommonVariable.isFirstLaunch && !hintShown) {
			ToastUtil.showHintPopup(statisticsBtn, R.drawable.hint_bottom,
					getActivity(), "事件统计");
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Has no methods; onAttach checks the host activity against it.
	 */
	public interface LevelChangeListener {
	}

	public void setOnLevelChanged(LevelChangeListener arg0) {
	}

	/**
	 * Maps each status constant to its list action, hands it to the adapter with no filters, which
	 * drops any search, and ends any refresh; the choice lasts across onResume through listAction.
	 */
	public void switchIssueType(IssueTypeAction action) {
		switch (action) {
		case my_needdo_issue:
			listAction = getString(R.string.action_issue_list);
			adapter.setAction(listAction, null);
			listView.onRefreshComplete();
			break;
		case my_done_issue:
			listAction = getString(R.string.action_issue_donelist);
			adapter.setAction(listAction, null);
			listView.onRefreshComplete();
			break;
		case my_completed_issue:
			listAction = getString(R.string.action_issue_Completedlist);
			adapter.setAction(listAction, null);
			listView.onRefreshComplete();
			break;
		case jur_needdo_issue:
			listAction = getString(R.string.action_issue_JurisdictionsNeedDolist);
			adapter.setAction(listAction, null);
			listView.onRefreshComplete();
			break;
		case jur_completed_issue:
			listAction = getString(R.string.action_issue_JurisdictionsCompletedIssueslist);
			adapter.setAction(listAction, null);
			listView.onRefreshComplete();
			break;
		// Any other constant leaves listAction and the adapter unchanged.
		default:
			break;
		}
	}
}

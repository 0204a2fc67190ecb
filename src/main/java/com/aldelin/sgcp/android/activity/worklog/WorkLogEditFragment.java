/*
 * Shows the form for adding, viewing or editing one work diary entry, and submits it. onCreate
 * reads the action and, for View or Edit, the entry from the fragment arguments. onCreateView then
 * builds the form through a FormBinder filled from that entry and sets the title. In View mode the
 * fields are disabled and the menu offers edit instead of submit; choosing edit switches mAction
 * to Edit, enables the fields and rebuilds the menu. Submit validates the form, adds the current
 * organization id, plus the entry id when editing, and posts to the add or edit endpoint.
 */
package com.aldelin.sgcp.android.activity.worklog;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.form.FormBinder;
import com.aldelin.sgcp.util.form.config.AttrParser.FieldInfo;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.DateTimePickerBuilder;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class WorkLogEditFragment extends Fragment implements
		View.OnClickListener, AttachmentView.PostDeleteListener {
	private Action mAction;
	private WorkDiary mWorkDiary;
	private ActionBar mActionBar;
	private InputView workTime;
	private InputView diaryType;
	private String stringDiaryType;
	private FormBinder mFactory;
	private View mContentView;
	private DateTimePickerBuilder mDatePickerWidget;

	/**
	 * Builds the FormBinder and applies the "WorkLog" config to mContentView, so it must run after
	 * the view is inflated. getConvenientDataSource supplies initial values keyed by view id. The
	 * diaryType id holds a label, while its negated id holds the entry's diary type. A new entry
	 * is prefilled only with the current user's name.
	 */
	private void Factory() {
		mFactory = new FormBinder() {
			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				SparseArray<Object> values = new SparseArray<Object>();
				values.put(R.id.diaryType, "日志种类");
				if (mWorkDiary != null) {
					values.put(-R.id.diaryType, mWorkDiary.getDiaryType());
					values.put(R.id.workUserName, mWorkDiary.getWorkUserName());
					values.put(R.id.workTime, mWorkDiary.getWorkTime());
					values.put(R.id.workPlace, mWorkDiary.getWorkPlace());
					values.put(R.id.workContent, mWorkDiary.getWorkContent());
				} else {
					values.put(R.id.workUserName, CommonVariable.currentUser.getName());
				}
				// Only View mode disables fields; Add and Edit leave every field editable.
				if (Action.View == mAction) {
					mFactory.setOnViewFoundListener(new FormBinder.ViewFoundListener() {

						@Override
						public void onFound(View view, FieldInfo info) {
							view.setEnabled(false);
						}
					});
				}
				return values;
			}

		};
		mFactory.applyConfig(mContentView, "WorkLog");
	}

	/**
	 * Both inputs send their clicks to onClick; this fragment is the listener.
	 */
	private void initView() {
		workTime = (InputView) mContentView.findViewById(R.id.workTime);
		workTime.setOnClickListener(this);
		diaryType = (InputView) mContentView.findViewById(R.id.diaryType);
		diaryType.setOnClickListener(this);
	}

	/**
	 * action is the string resource id of the endpoint, either add or edit. Nothing is sent when
	 * validation fails.
	 */
	private void workSubmit(int action) {
		Map<String, String> params = mFactory.getRequestParams();
		if (mFactory.validateRequestParams(params)) {
			params.put("workDiary.organization.id",
					CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()
							.toString());
			// Edit mode needs the entry id. mWorkDiary is loaded for both View and Edit, so it is
			// still set after switching from View to Edit.
			if (mAction == Action.Edit) {
				params.put("workDiary.id", mWorkDiary.getId().toString());
			}
			HttpClientManager.getInstance(getActivity()).execRequestWithProgress(
					new UploadTask(
									getActivity(),
									HttpClientManager.peekInstance()
											.getHttpClient(), getActivity()
											.getString(action), RequestParams.toNameValuePairs(params),
									null, false, true, new ResponseListener() {

										@Override
										public void onReceive(String response,
												int... requestCode) {
											// Success is a numeric reply of zero or more. For
											// example, "12" shows the success toast and finishes
											// the activity, while "-1" or a text message is shown
											// as a toast instead and the form stays open.
											if (null != response
													&& !response.equals("")
													&& ToastUtil
															.isNumeric(response)
													&& Integer.parseInt(response) >= 0) {
												ToastUtil
														.showToast(
																(mAction == Action.Edit ? "修改日志" : "添加日志") + "成功！",
																false);
												getActivity().finish();
											} else {
												ToastUtil.showToast(response,
														false);
											}
										}

										@Override
										public void onFail(String error, int... requestCode) {
											ToastUtil.showToast(error, false);
										}
									}, 0));
		}
	}



    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
     // Stores the diary type text on every activity result, whatever the request code, before
     // passing the result on.
     stringDiaryType = diaryType.getText();
     super.onActivityResult(requestCode, resultCode, data); 
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.workTime:
			// Caps the picker at today's date, in the same yyyy-MM-dd form, so a future day cannot
			// be chosen.
			String dateTime = new SimpleDateFormat("yyyy-MM-dd")
			.format(new Date());
			mDatePickerWidget.setMaxDate(dateTime);
			mDatePickerWidget.setPickerCaller(v).showDatePicker();
			break;
		default:
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments, mAction stays null, and none of the title branches in
			// onCreateView match.
			mAction = (Action) bundle.getSerializable("action");
			if (mAction == Action.View || mAction == Action.Edit) {
				mWorkDiary = (WorkDiary) bundle.getSerializable("mWorkDiary");
			}
			super.onCreate(savedInstanceState);
			// Retaining the instance keeps mAction and mWorkDiary across configuration changes.
			setRetainInstance(true);
			setHasOptionsMenu(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears the menu first so only this fragment's cancel, submit and edit items are shown.
		menu.clear();
		inflater.inflate(R.menu.menu_cancle_submit_edit, menu);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mActionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		mContentView = inflater.inflate(R.layout.work_log_detail,
				null, false);

		mActionBar.setDisplayOptions(8, 8);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		((GridActivity) getActivity()).mTitle = getActivity().getString(
				R.string.WorkLog_add);
		if (mAction == Action.Add) {
			mActionBar.setTitle(R.string.WorkLog_add);
		} else if (mAction == Action.View) {
			mActionBar.setTitle("查看工作日志");
		} else if (mAction == Action.Edit) {
			mActionBar.setTitle("修改工作日志");
		}

		initView();
		// 日历控件
		mDatePickerWidget = new DateTimePickerBuilder(getActivity()) {
			@Override
			public void onDatePicked(String date, View dateView) {
				super.onDatePicked(date, dateView);
				((EditText) dateView).setText(date);
			}
		};
		// Runs last because it needs mContentView, and its View-mode listener relies on mAction
		// from onCreate.
		Factory();

		return mContentView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_id_edit :
				// Switching to Edit and invalidating the menu makes onPrepareOptionsMenu run
				// again, which hides edit and shows submit.
				mAction = Action.Edit;
				mFactory.setAllowEditWithAllView(getActivity());
				getActivity().supportInvalidateOptionsMenu();//重新创建菜单
				break;
			case R.id.menu_id_cancle :
				getActivity().finish();
				break;
			case R.id.menu_id_submit :
				// The same submit path is used in both modes; only the endpoint changes. Edit mode
				// also adds the entry id in workSubmit.
				if (mAction == Action.Edit) {
					workSubmit(R.string.action_work_log_edit);
				} else {
					workSubmit(R.string.action_work_log_add);			}
				
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) { // 准备菜单，但还没弹出
		// View shows only the edit item; Add and Edit show only submit.
		if (mAction == Action.View) {
			menu.findItem(R.id.menu_id_edit).setVisible(true);
			menu.findItem(R.id.menu_id_submit).setVisible(false);
		} else {
			menu.findItem(R.id.menu_id_edit).setVisible(false);
			menu.findItem(R.id.menu_id_submit).setVisible(true);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Attachment delete callbacks are accepted and ignored.
	 */
	@Override
	public void postDeleteRequest(String uuid) {
	}

}

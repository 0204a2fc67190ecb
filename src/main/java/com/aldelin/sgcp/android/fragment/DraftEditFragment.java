/*
 * Drives one issue form in three modes (add, edit or view), taken from the "action" argument, and
 * either sends it to the server or keeps it as a local draft. A FormBinder built on the layout
 * takes its prefill values from buildDataSource, which copies a loaded IssueCheck into the views
 * and into the fields that hold the chosen type lists, the occur date and the hour. The date
 * picker, the hour picker, onSelectionChanged and the party dialog keep that state current while
 * the user edits. submitIssue then checks it, gathers attachments through collectAttachments and
 * posts them with UploadTask; failure or incomplete input leads to showSaveDraftDialog and
 * saveIssue, which store the form as Gson JSON through LocalDataDao. In view mode the menu instead
 * starts accept, read or handle requests, chosen by the issue's deal code.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.adapter.MainPartiesAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.bean.issue.GetIssueHandleData;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.bean.issue.IssueNew;
import com.aldelin.sgcp.bean.issue.IssueType;
import com.aldelin.sgcp.bean.issue.IssueTypeDomain;
import com.aldelin.sgcp.bean.issue.MainParties;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.form.FormBinder;
import com.aldelin.sgcp.util.form.config.AttrParser;
import com.aldelin.sgcp.util.binding.controls.MultiOptionalBinder;
import com.aldelin.sgcp.util.binding.controls.OptionViewBinder;
import com.aldelin.sgcp.util.compress.ImageCompressTask;
import com.aldelin.sgcp.util.db.LocalDataDao;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.util.sound_recorder.SoundRecorder;
import com.aldelin.sgcp.widget.DateTimePickerBuilder;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.SettingCheckView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.datepicker.NumberPicker;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Implements the callback interfaces of the form binder, the multi-select binder, the attachment
 * view and the recorder input, so each of those widgets reports selections, found views and
 * deletions back into this fragment.
 */
public class DraftEditFragment extends Fragment implements View.OnClickListener,
		MultiOptionalBinder.SelectionListener, FormBinder.ViewFoundListener,
		AttachmentView.PostDeleteListener, InputViewWithRecorder.PostDeleteRequestListener {

	/**
	 * Shows the occurrence as the date plus "hour:00"; submitIssue parses this text to reject
	 * times in the future, and saveIssue stores it unchanged.
	 */
	private InputView occurTimeView;

	/**
	 * Holds the description text and any sound recordings; the recordings join the upload in
	 * collectAttachments and the draft's attachment list in saveIssue.
	 */
	private InputViewWithRecorder contentInput;

	/**
	 * Re-enabled in onFound, given the multi-select background in buildDataSource when the loaded
	 * issue has types of their domain; the first three are hidden for users with a joint code.
	 */
	private Button disputeButton;
	private Button safeButton;
	private Button livelihoodButton;
	private Button doubleJoinButton;
	private ImageButton addPeopleButton;
	/**
	 * Its visibility decides whether main parties are saved into a draft and whether submitIssue
	 * demands at least one of them.
	 */
	private LinearLayout peopleLayout;
	private LinearLayout mediateLayout;

	private GridView mainPartiesGrid;

	/**
	 * Comes from the "issueDealLog" argument and is handed on unchanged as "issueLogs" to
	 * IssueFlowFragment.
	 */
	private List<IssueLogNew> issueLogs;

	/**
	 * Binder for the main form, configured as "Issue"; submitIssue and saveIssue read its request
	 * params, and submitIssue also uses its validation.
	 */
	private FormBinder optionHelper;

	private View rootView;
	private ActionBar actionbar;

	/**
	 * Rebuilt from scratch on each buildDataSource call. A positive view id keys the value shown
	 * in that view; the negated id keys the option or list of options to preselect.
	 */
	private SparseArray<Object> dataSource;

	/**
	 * Hour picker dialog; onDatePicked checks it so that a second date callback does not open
	 * another picker while one is showing.
	 */
	private Dialog dialog;

	/**
	 * Stays null until parties are loaded in buildDataSource or the first one is added, which is
	 * why every use checks it for null.
	 */
	private MainPartiesAdapter mainPartiesAdapter;

	private InputView peopleView;

	/**
	 * Its maximum date is set to today on each click, and each pick chains into the hour picker.
	 */
	private DateTimePickerBuilder occurDatePicker;
	/**
	 * Its minimum date is set to today on each click, so a mediation date cannot lie in the past.
	 */
	private DateTimePickerBuilder mediateDatePicker;

	/**
	 * Twenty-four labels indexed 0 to 23, so the hour picker's value equals the hour itself; value
	 * 9 displays "09:00".
	 */
	final String[] hourLabels = new String[] { "00:00", "01:00", "02:00",
			"03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00",
			"10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00",
			"17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00" };

	/**
	 * Read from the "action" argument; when it is null no menu is inflated and the title is left
	 * unchanged.
	 */
	private Action action;

	/**
	 * The issue or draft being shown; it is null for a fresh add, in which case buildDataSource
	 * only fills the fixed option captions.
	 */
	private IssueCheck issueCheck;

	private InputView serialNumView;

	private InputView nameView;
	private InputView occurLocationView;
	private InputView peopleCountView;
	private InputView occurOrgView;
	// 存放上传的附件文件
	private ArrayList<File> attachFiles = new ArrayList<File>();

	/**
	 * Set by the certificate-type option click in the add-party dialog, then parsed as a long when
	 * OK is pressed.
	 */
	private String papersTypeId = "";
	/**
	 * Parallel to attachFiles by index; the slot of a zero-length file stays null.
	 */
	private String[] fileNames;

	/**
	 * When non-empty it becomes the title in add mode, and after a successful submit the local
	 * draft with issueCheck's id is deleted.
	 */
	private String draftTitle = null;

	private AttachmentView attachmentView;

	/**
	 * Filled only in edit mode from the loaded issue's occur org; submitIssue sends it, with
	 * occurOrgName, instead of the current org when the current org level is above 20.
	 */
	private String occurOrgId = null;

	private String occurOrgName = null;

	/**
	 * 主要当事人
	 */
	private MainParties newMainParty;

	/**
	 * The three selection lists are seeded by buildDataSource and replaced by onSelectionChanged;
	 * submitIssue joins their ids and saveIssue turns them back into IssueType objects.
	 */
	private ArrayList<PropertyDictSimple> disputeTypes;

	private ArrayList<PropertyDictSimple> safeTypes;

	private ArrayList<PropertyDictSimple> livelihoodTypes;

	/**
	 * While checked, submitIssue sends the mediate-time field as issue.handleTime.
	 */
	private SettingCheckView mediateCheck;

	private InputView mediateTimeView;

	/**
	 * Defaults to true, but onCreate overwrites it from the arguments and forces it false for
	 * joint-code users; it sets the visibility of the second menu item.
	 */
	boolean showHandleButton = true;

	/**
	 * Handles two request codes: image paths returned in the "return_image_path" extra, and a
	 * capture finished by the attachment view.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply with at least one path is used; the paths are compressed off the
		// UI path before being attached.
		if (requestCode == 1092) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> returnPaths = data
						.getStringArrayListExtra("return_image_path");
				if (returnPaths != null && returnPaths.size() > 0) {
					new ImageCompressTask(getActivity(), returnPaths) {
						@Override
						protected void onCompressed(List<String> result) {
							// Each compressed path becomes an AttachFile, and all of them are
							// added to the attachment view in a single call.
							if (result != null && result.size() > 0) {
								ArrayList<AttachFile> compressedFiles = new ArrayList<>();
								for (String path : result) {
									File file = new File(path);
									long fileSize = file.length();
									AttachFile attachFile = new AttachFile();
									attachFile.setAttachFileByFile(file);
									compressedFiles.add(attachFile);
								}
								attachmentView.addAttachFiles(compressedFiles);
							}
						}
					}.execute();
				}
			}
		}
		// For request code 819 the attachment view adds the file it captured; resultCode is not
		// checked in this branch.
		if (requestCode == 819) {
			attachmentView.addCapturedFile();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(final View v) {
		// Dispatches clicks from the org field, both time fields and the add-party button, which
		// all register this fragment in onCreateView.
		switch (v.getId()) {
		// Opens GridActivity's left drawer; the org picked there is applied in the drawer-closed
		// callback set in onResume.
		case R.id.issue_org:
			((GridActivity) getActivity()).switchLeftView();
			break;
		// The maximum is today's date in yyyy-MM-dd, and the clicked view is passed as caller so
		// the picker callbacks write into it.
		case R.id.issue_time: {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String maxDate = sdf.format(new Date());
			occurDatePicker.setMaxDate(maxDate);
			occurDatePicker.setPickerCaller(v).showDatePicker();
			break;
		}
		case R.id.mediate_time: {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String minDate = sdf.format(new Date());
			mediateDatePicker.setMinDate(minDate);
			mediateDatePicker.setPickerCaller(v).showDatePicker();
			break;
		}
		// A null party opens the dialog in add mode rather than as a read-only detail view.
		case R.id.add_people:
			showAddPersonDialog(null);
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments every field keeps its default, so action stays null and
		// showHandleButton stays true.
		Bundle arguments = getArguments();
		if (arguments != null) {
			action = (Action) arguments.getSerializable("action");
			issueCheck = (IssueCheck) arguments.getSerializable("issueCheck");
			draftTitle = arguments.getString("draftTitle");
			// Bundle.getBoolean returns false for a missing key, so arguments lacking
			// "isShowHandleBtn" hide the handle item.
			showHandleButton = arguments.getBoolean("isShowHandleBtn");
			issueLogs = (List<IssueLogNew>) arguments
					.getSerializable("issueDealLog");
		}

		// Any user with a non-empty joint code loses the handle item, whatever the argument said.
		User user = CommonVariable.currentUser;
		if (user != null && !TextUtils.isEmpty(user.getJointCode())) {
			showHandleButton = false;
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first stops items from the activity or an earlier fragment from stacking with
		// this fragment's menu.
		menu.clear();
		if (action == Action.View) {
			inflater.inflate(R.menu.menu_issue_handle, menu);
			// Item 1 of the handle menu is retitled by deal code: 61 gives the accept label, 71
			// the read label, and any other code keeps the resource title.
			if (issueCheck != null && issueCheck.getDealCode() == 61) {
				menu.getItem(1).setTitle("受理");
			}
			if (issueCheck != null && issueCheck.getDealCode() == 71) {
				menu.getItem(1).setTitle("阅读");
			}
			menu.getItem(1).setVisible(showHandleButton);
		} else if (action == Action.Add) {
			inflater.inflate(R.menu.menu_issue_add, menu);
		} else if (action == Action.Edit) {
			inflater.inflate(R.menu.menu_issue_edit, menu);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The action bar is set to show only the title, with no home or up button.
		actionbar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();

		rootView = inflater.inflate(R.layout.fragment_issue_edit, container,
				false);
		System.out.println("==================================>" + issueLogs);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		((GridActivity) getActivity()).mTitle = getActivity().getString(
				R.string.issue_add);

		// In add mode a non-blank draftTitle wins over the default add title; view and edit have
		// fixed titles.
		if (action == Action.Add) {
			if (draftTitle != null && !draftTitle.trim().equals("")) {
				actionbar.setTitle(draftTitle);
			} else {
				actionbar.setTitle(R.string.issue_add);
			}
		} else if (action == Action.View) {
			actionbar.setTitle(R.string.issue_check);
		} else if (action == Action.Edit) {
			actionbar.setTitle(R.string.issue_edit);
		}

		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		setHasOptionsMenu(true);

		occurTimeView = (InputView) rootView.findViewById(R.id.issue_time);

		contentInput = (InputViewWithRecorder) rootView
				.findViewById(R.id.issue_content);

		attachmentView = (AttachmentView) rootView
				.findViewById(R.id.issue_attachment_view);

		attachmentView.setFragment(this);

		attachmentView.setPostDeleteRequestListener(this);

		contentInput.setRecorderPostDeleteRequestListener(this);

		addPeopleButton = (ImageButton) rootView.findViewById(R.id.add_people);
		peopleView = ((InputView) rootView.findViewById(R.id.issue_people));
		peopleLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_addperson);
		disputeButton = ((Button) rootView.findViewById(R.id.issue_dispute));
		safeButton = (Button) rootView.findViewById(R.id.issue_safe);
		livelihoodButton = (Button) rootView.findViewById(R.id.issue_livelihood);
		doubleJoinButton = (Button) rootView
				.findViewById(R.id.issue_doublejoin);

		nameView = (InputView) rootView.findViewById(R.id.issue_name);
		occurLocationView = (InputView) rootView
				.findViewById(R.id.issue_position);
		peopleCountView = (InputView) rootView
				.findViewById(R.id.issue_people_count);
		// Starts at "0" and accepts at most 6 characters; saveIssue parses it with
		// Integer.valueOf.
		peopleCountView.setContent("0");
		peopleCountView.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(6) });
		occurOrgView = (InputView) rootView.findViewById(R.id.issue_org);

		// 给主要当事人加“*”符号
		TextView tvPeople = (TextView) rootView.findViewById(R.id.tv_people);
		// Draws the required-field icon at the left of the party label, sized from the
		// requiredicon_height dimension.
		tvPeople.setCompoundDrawablesWithIntrinsicBounds(
				ToastUtil.getRequiredIcon(getResources().getDimensionPixelSize(
						R.dimen.requiredicon_height)), null, null, null);

		serialNumView = (InputView) rootView.findViewById(R.id.issue_serialNum);

		// 给事件类型加“*”符号
		TextView tvType = (TextView) rootView.findViewById(R.id.tv_type);
		tvType.setCompoundDrawablesWithIntrinsicBounds(
				ToastUtil.getRequiredIcon(getResources().getDimensionPixelSize(
						R.dimen.requiredicon_height)), null, null, null);

		mediateCheck = (SettingCheckView) rootView
				.findViewById(R.id.is_mediate);

		mediateTimeView = (InputView) rootView.findViewById(R.id.mediate_time);

		mediateLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_mediate);

		mainPartiesGrid = (GridView) rootView.findViewById(R.id.mainparties);

		// Tapping a party opens the dialog with that party, which shows it read-only.
		mainPartiesGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						showAddPersonDialog(mainPartiesAdapter.getParties()
								.get(position));
					}
				});

		mediateTimeView.setOnClickListener(this);
		occurOrgView.setOnClickListener(this);
		addPeopleButton.setOnClickListener(this);
		occurTimeView.setOnClickListener(this);

		// The default occurrence is today at the current hour, without zero padding: at 9:40 the
		// field reads the date followed by "9:00".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		occurHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
		occurDate = sdf.format(new Date());
		occurTimeView.setText(occurDate + " " + occurHour + ":00");

		// Only warns when focus changes; the same check in submitIssue is what actually blocks
		// sending.
		nameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (ToastUtil.containsSpecialChars(nameView.getContent())) {
					ToastUtil.showToast("事件名称不能包含特殊字符!", false);
				}
			}
		});

		// Cancelling clears the field, and a pick writes the date string into the caller view.
		mediateDatePicker = new DateTimePickerBuilder(getActivity()) {

			@Override
			public void onCanceled(View view) {
				super.onCanceled(view);
				((EditText) view).setText("");
			}

			public void onDatePicked(String date, View view) {
				super.onDatePicked(date, view);
				((EditText) view).setText(date);

			};

		};

		// Besides writing the date, a pick stores it in occurDate and then asks for the hour,
		// unless the hour dialog is already showing.
		occurDatePicker = new DateTimePickerBuilder(getActivity()) {

			@Override
			public void onCanceled(View view) {
				super.onCanceled(view);
				((EditText) view).setText("");
			}

			public void onDatePicked(final String date, final View view) {
				super.onDatePicked(date, view);
				((EditText) view).setText(date);
				occurDate = date;
				if (dialog == null || !dialog.isShowing()) {
					DraftEditFragment.this.showTimePicker(date, view);
				}
			};

		};

		// 初始化数据绑定辅助类。（数据绑定均在这里完成）
		optionHelper = new FormBinder() {
			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				return buildDataSource();
			}
		};

		// Registered through a static method of the class rather than on a binder instance, so
		// this fragment receives every multi-select change.
		MultiOptionalBinder
				.setSelectionListener(DraftEditFragment.this);

		// Both listeners are attached before applyConfig, so they are in place when the binder
		// processes the "Issue" layout.
		optionHelper.setOnViewFoundListener(this);
		optionHelper.setOnOptionClickListener(optionClickListener);
		optionHelper.applyConfig(rootView, "Issue");

		if (action == Action.View) {
			occurOrgView.setEnabled(false);
		}

		// Either state of the check leaves the party grid hidden, the free-text people field shown
		// and the mediate-time field hidden.
		mediateCheck.setOnCheckEvent(new SettingCheckView.OnCheckListener() {

			@Override
			public void onCheckChanged(View v, final Boolean isChecked) {

				if (isChecked) {
					peopleLayout.setVisibility(View.GONE);
					peopleView.setVisibility(View.VISIBLE);
					mediateTimeView.setVisibility(View.GONE);
				} else {
					peopleLayout.setVisibility(View.GONE);
					peopleView.setVisibility(View.VISIBLE);
					mediateTimeView.setVisibility(View.GONE);
				}

			}

		});

		// A joint-code user can only choose the double-join type; the other three type buttons are
		// hidden.
		if (!TextUtils.isEmpty(CommonVariable.currentUser.getJointCode())) {
			disputeButton.setVisibility(View.GONE);
			livelihoodButton.setVisibility(View.GONE);
			safeButton.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Called for each view the binder finds; in view mode that view and the time field are
	 * disabled.
	 */
	@Override
	public void onFound(View view, AttrParser.FieldInfo options) {
		if (action == Action.View) {
			view.setEnabled(false);
			occurTimeView.setEnabled(false);
		}
		// The four type buttons are enabled on every call, in view mode too.
		disputeButton.setEnabled(true);
		safeButton.setEnabled(true);
		livelihoodButton.setEnabled(true);
		doubleJoinButton.setEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Return and cancel both just finish the activity without saving.
		switch (item.getItemId()) {
		case R.id.issue_menu_return:
			getActivity().finish();
			break;
		case R.id.issue_menu_sumbie:
			// 提交
			submitIssue(R.string.action_issue_add);
			break;
		case R.id.issue_menu_cancel:
			getActivity().finish();
			break;
		// Replaces content_frame with the flow screen and adds it to the back stack, so back
		// returns to this form.
		case R.id.issue_menu_flow:
			FragmentTransaction trans = getActivity()
					.getSupportFragmentManager().beginTransaction();
			Fragment fragment = new IssueFlowFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("issueLogs", (Serializable) issueLogs);
			fragment.setArguments(bundle);
			trans.replace(R.id.content_frame, fragment);
			trans.addToBackStack(null);
			trans.commit();
			break;
		case R.id.issue_menu_edit:
			// 编辑
			submitIssue(R.string.action_issue_edit);

			break;
		// Reached only from the view menu, where issueCheck was loaded; code 61 accepts, 71 opens
		// the read dialog, and anything else fetches handle data.
		case R.id.issue_menu_handle:
			// 受理、阅读或办理
			if (issueCheck.getDealCode() == 61) {
				acceptIssue();
			} else if (issueCheck.getDealCode() == 71) {
				showReadDialog();
			} else {
				openHandleData();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {

		// Resets the static handleSuccess flag of IssueHandleFragment each time this fragment
		// resumes.
		if (IssueHandleFragment.handleSuccess) {
			IssueHandleFragment.handleSuccess = false;
		}

		super.onResume();

		((GridActivity) getActivity())
				.setDrawerListener(new ActionBarDrawerToggle(getActivity(),
						((GridActivity) getActivity()).getContentLayout(),
						null, R.string.pass, R.string.cancel) {

					@Override
					public void onDrawerOpened(View drawerView) {

					}

					@Override
					public void onDrawerClosed(View drawerView) {
						// Since && binds tighter than ||, the field is cleared when the mode is
						// neither add nor edit or when the current org level is above 20. Edit at
						// level 10 gets the org name; edit at level 25 is cleared without a toast,
						// which appears only in add mode.
						if (action != Action.Add && action != Action.Edit
								|| CommonVariable.CURRENTORGLIST
										.getCurrentOrg().getOrgLevel()
										.getInternalId() > 20) {
							occurOrgView.getEditText().getText().clear();
							if (CommonVariable.CURRENTORGLIST.getCurrentOrg()
									.getOrgLevel().getInternalId() > 20
									&& action == Action.Add) {
								ToastUtil.showToast("请为该事件选择一个乡镇(街道)及以下级别的发生地点所属部门!",
										false);
							}
						} else {
							occurOrgView.setText(CommonVariable.CURRENTORGLIST
									.getCurrentOrg().getOrgName());
						}
					}
				});

		super.onResume();
	}

	@Override
	public void postDeleteRequest(String attachmentId) {
		// A GET with the attachment id in the query string, run directly with no response listener
		// and no progress dialog.
		new UploadTask(getActivity(),
				HttpClientManager.peekInstance().getHttpClient(),
				getString(R.string.action_issue_attachment_delete)
						+ "?attachmentId=" + attachmentId, null, null, false,
				false, null, new int[] { 0 }).executeGet();
	}

	/**
	 * Picking "重大群体性事件" with value 2 on the issue_scale control also checks the important and
	 * urgency switches; other picks change nothing here.
	 */
	private OptionViewBinder.OptionClickListener optionClickListener = new OptionViewBinder.OptionClickListener() {
		@Override
		public void onOptionClick(String controlName, int optionValue,
				String optionId, String optionDisplay) {
			if (controlName.equals("issue_scale")
					&& "重大群体性事件".equals(optionDisplay) && optionValue == 2) {
				((SettingCheckView) rootView.findViewById(R.id.issue_important))
						.setChecked(true);
				((SettingCheckView) rootView.findViewById(R.id.issue_urgency))
						.setChecked(true);
			}
		}
	};

	/**
	 * occurDate is yyyy-MM-dd and occurHour an unpadded hour such as "9"; submitIssue sends them
	 * as issue.occurDate and issue.hours.
	 */
	private String occurDate = "";
	private String occurHour = "";

	/**
	 * Copies the form into a new IssueCheck, stores it as Gson JSON and finishes the activity,
	 * whether or not the database call reported a row.
	 */
	private void saveIssue() {
		IssueCheck draftIssueCheck = new IssueCheck();
		IssueNew issueNew = new IssueNew();

		issueNew.setSubject(nameView.getEditText().getText().toString());
		issueNew.setOccurLocation(occurLocationView.getEditText().getText()
				.toString());
		// The full displayed text, hour included, is stored as the occur date; buildDataSource
		// splits it again when the draft is reopened.
		issueNew.setOccurDate(occurTimeView.getEditText().getText().toString());
		issueNew.setIssueContent(contentInput.getText());

		issueNew.setImportant(((SettingCheckView) rootView
				.findViewById(R.id.issue_important)).isChecked());
		issueNew.setIsEmergency(((SettingCheckView) rootView
				.findViewById(R.id.issue_urgency)).isChecked());

		// The three selection lists are flattened into one; each type keeps its typeId as the
		// domain id, which buildDataSource later uses to regroup them.
		List<IssueType> issueTypes = new ArrayList<IssueType>();
		if (disputeTypes != null && disputeTypes.size() > 0) {
			for (PropertyDictSimple dict : disputeTypes) {
				IssueType issueType = new IssueType();
				issueType.setIndexId(dict.getInternalId());
				issueType.setId(dict.getId());
				issueType.setIssueTypeName(dict.getDisplayName());

				IssueTypeDomain issueTypeDomain = new IssueTypeDomain();
				issueTypeDomain.setId(dict.getTypeId());

				issueType.setIssueTypeDomain(issueTypeDomain);

				issueTypes.add(issueType);
			}
		}

		if (safeTypes != null && safeTypes.size() > 0) {
			for (PropertyDictSimple dict : safeTypes) {
				IssueType issueType = new IssueType();
				issueType.setIndexId(dict.getInternalId());
				issueType.setId(dict.getId());
				issueType.setIssueTypeName(dict.getDisplayName());

				IssueTypeDomain issueTypeDomain = new IssueTypeDomain();
				issueTypeDomain.setId(dict.getTypeId());

				issueType.setIssueTypeDomain(issueTypeDomain);

				issueTypes.add(issueType);
			}
		}
		if (livelihoodTypes != null && livelihoodTypes.size() > 0) {
			for (PropertyDictSimple dict : livelihoodTypes) {
				IssueType issueType = new IssueType();
				issueType.setIndexId(dict.getInternalId());
				issueType.setId(dict.getId());
				issueType.setIssueTypeName(dict.getDisplayName());

				IssueTypeDomain issueTypeDomain = new IssueTypeDomain();
				issueTypeDomain.setId(dict.getTypeId());

				issueType.setIssueTypeDomain(issueTypeDomain);

				issueTypes.add(issueType);
			}
		}

		issueNew.setIssueTypes(issueTypes);

		// Taken from the binder's params under the same key the form submits, and stored only when
		// it is not blank.
		String mainCharacters = optionHelper.getRequestParams().get("issue.mainCharacters");

		if (mainCharacters != null && mainCharacters.trim().length() > 0) {
			issueNew.setMainCharacters(mainCharacters);
		}

		// A count that does not parse is logged and left unset, and the draft is still saved.
		if (peopleCountView.getEditText().getText().toString().trim().length() > 0) {
			try {
				issueNew.setRelatePeopleCount(Integer
						.valueOf(peopleCountView.getEditText().getText()
								.toString()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// If the kind id does not parse, the PropertyDict is still attached, with no id set.
		String rank = optionHelper.getRequestParams().get("issue.issueKind.id");

		if (rank != null && rank.length() > 0) {
			PropertyDict issueKind = new PropertyDict();
			try {
				issueKind.setId(Long.valueOf(rank));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			issueNew.setIssueKind(issueKind);
		}

		// Parties are stored only while the grid is visible and holds at least one party.
		if (peopleLayout.getVisibility() == View.VISIBLE) {
			if (mainPartiesAdapter != null
					&& mainPartiesAdapter.getParties().size() > 0)
				draftIssueCheck.setMainPartieList(mainPartiesAdapter
						.getParties());
		}

		// Draft attachments are the attachment view's files followed by the recorder's files.
		List<AttachFile> files = attachmentView.getAttachFiles();
		files.addAll(contentInput.getAttachFileRecorder());
		draftIssueCheck.setIssueAttachFiles(files);

		draftIssueCheck.setIssueNew(issueNew);

		String json = new Gson().toJson(draftIssueCheck);

		LocalDataDao helper = new LocalDataDao(getActivity());

		// A loaded issue with a positive id updates that row; otherwise a new draft row is
		// inserted.
		if (issueCheck != null && issueCheck.getId() != null
				&& issueCheck.getId() > 0) {

			int count = helper
					.updateIssueDraft(issueCheck.getId(), json);
			if (count > 0) {
				ToastUtil.showToast("修改成功!", false);
			}

		} else {
			long rowId = helper.insertIssueDraft(json);

			if (rowId > 0) {
				ToastUtil.showToast("保存成功!", false);
			}
		}

		getActivity().finish();
	}

	/**
	 * Posts dealCode 61 with the step's keyId; the reply is parsed into an IssueLogNew that
	 * prefills the accept dialog.
	 */
	private void acceptIssue() {
		Map<String, String> requestParams = new HashMap<String, String>();

		requestParams.put("dealCode", "61");
		requestParams.put("keyId", issueCheck.getKeyId() + "");

		UploadTask uploadTask = new UploadTask(getActivity(),
				HttpClientManager.peekInstance().getHttpClient(),
				getString(R.string.action_issue_accept),
				RequestParams.toNameValuePairs(requestParams), null, false,
				true, new ResponseListener() {
					@Override
					public void onFail(String reason, int... requestCodes) {
						ToastUtil.showToast(reason, false);
					}

					@Override
					public void onReceive(String response,
							int... requestCodes) {
						// Dates in the reply are parsed as yyyy-MM-dd.
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd").create();
						IssueLogNew issueLog = gson.fromJson(response,
								IssueLogNew.class);
						showAcceptDialog(issueLog);
					}
				}, new int[] { 0 });

		HttpClientManager.getInstance(getActivity()).execRequestWithProgress(
				uploadTask);
	}

	/**
	 * Asks for handle data using keyId as issueStepId, then opens IssueHandleFragment with the
	 * parsed result.
	 */
	private void openHandleData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("issueStepId", "" + issueCheck.getKeyId());
		UploadTask uploadTask = new UploadTask(getActivity(),
				HttpClientManager.peekInstance().getHttpClient(), getActivity()
						.getString(R.string.action_issue_getHandleData),
				RequestParams.toNameValuePairs(params), null, false, true,
				new ResponseListener() {

					@Override
					public void onFail(String reason, int... requestCodes) {
						ToastUtil.showToast(reason, false);
					}

					@Override
					public void onReceive(String response, int... requestCodes) {
						Fragment newFragment = null;

						FragmentTransaction trans = getActivity()
								.getSupportFragmentManager()
								.beginTransaction();

						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd").create();

						// A reply that fails to parse is only logged; no fragment is opened and no
						// message is shown.
						try {
							GetIssueHandleData handleData = gson.fromJson(
									response, GetIssueHandleData.class);
							newFragment = new IssueHandleFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("issueHandleData",
									handleData);
							newFragment.setArguments(bundle);
							trans.replace(R.id.content_frame, newFragment);
							trans.addToBackStack(null);

							trans.commit();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}, new int[] { 0 });
		HttpClientManager.getInstance(getActivity()).execRequestWithProgress(
				uploadTask);

	}

	/**
	 * Saving writes the draft through saveIssue and finishes the activity; continuing just closes
	 * the dialog and keeps the form.
	 */
	private void showSaveDraftDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("事件信息填写不完整或网络错误,是否保存到草稿？")
				.setPositiveButton("保存到草稿",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveIssue();
							}
						})
				.setNegativeButton("继续填写",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();
	}

	/**
	 * Same layout as the accept dialog, but prefilled from the logged-in user and posted with
	 * dealCode 71 to the read endpoint.
	 */
	private void showReadDialog() {
		final String userName = CommonVariable.currentUser.getUserName();
		final String mobileTel = CommonVariable.currentUser.getMobile();
		final View acceptView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_layout_accept, null);
		Button accept = (Button) acceptView.findViewById(R.id.ok);
		Button cancel = (Button) acceptView.findViewById(R.id.cancel);
		final InputView accepter = (InputView) acceptView
				.findViewById(R.id.edit_accepter);

		final InputView phone = (InputView) acceptView
				.findViewById(R.id.edit_phone);
		phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

		final DialogBuilder readDialog = new DialogBuilder(getActivity());
		readDialog.enableCloseIcon();
		readDialog.setCustomView(acceptView);
		readDialog.setTitle(getString(R.string.read));
		accepter.getEditText().setText(userName);
		phone.getEditText().setText(mobileTel);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty; the check is not trimmed, so a value of only
				// spaces passes.
				if (accepter.getEditText().getText().toString().equals("")) {
					ToastUtil.showToast(getResources().getString(
							R.string.issue_accept_tip), false);

				} else if (phone.getEditText().getText().toString().equals("")) {
					ToastUtil.showToast(getResources().getString(
							R.string.issue_phone_tip), false);
				} else {
					Map<String, String> requestParams = new HashMap<String, String>();
					// The deal org id comes from the first issue log.
					String currentOrgId = (issueCheck.getIssueLogs().get(0)
							.getDealOrg().getId() + "");

					requestParams.put("keyId", issueCheck.getKeyId() + "");
					requestParams.put("dealCode", "71");
					requestParams.put("operation.dealOrg.id", currentOrgId);
					requestParams.put("operation.issue.id",
							String.valueOf(issueCheck.getIssueNew().getId()));
					requestParams.put("operation.dealUserName", accepter
							.getEditText().getText().toString());
					requestParams.put("operation.mobile", phone.getEditText()
							.getText().toString());
					UploadTask uploadTask = new UploadTask(getActivity(),
							HttpClientManager.peekInstance().getHttpClient(),
							getString(R.string.action_issue_read),
							RequestParams.toNameValuePairs(requestParams),
							null, false, true, new ResponseListener() {
								@Override
								public void onFail(String reason,
										int... requestCodes) {
									ToastUtil.showToast(reason, false);
									getActivity().finish();
								}

								@Override
								public void onReceive(String response,
										int... requestCodes) {
									// Only the literal reply "true" closes every dialog and
									// finishes; any other reply leaves the dialog open without a
									// message.
									if (response.equals("true")) {
										ToastUtil
												.showToast(getResources()
														.getString(
																R.string.issue_read_success),
														false);
										DialogBuilder.dismissAll(true);
										getActivity().finish();
									}
								}
							},
							new int[] { 0 });

					HttpClientManager.getInstance(getActivity())
							.execRequestWithProgress(uploadTask);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				readDialog.hideKeyboardAndDismiss();
			}
		});
		readDialog.show2();
	}

	/**
	 * Builds the binder's data source and also writes the loaded issue straight into views and
	 * fields the binder does not manage.
	 */
	@SuppressLint("SimpleDateFormat")
	public SparseArray<Object> buildDataSource() {

		// A fresh array on each call, so nothing from an earlier call carries over.
		dataSource = new SparseArray<Object>();

		// The option controls always get these fixed strings under their own ids, while their
		// selections are stored under the negated ids.
		dataSource.put(R.id.issue_scale, "事件性质");
		dataSource.put(R.id.issue_dispute, "矛盾纠纷");
		dataSource.put(R.id.issue_safe, "治安、安全隐患");
		dataSource.put(R.id.issue_livelihood, "民生服务");
		dataSource.put(R.id.issue_doublejoin, "双联户服务");
		// Everything below runs only for an issue or draft being shown; a fresh add ends with just
		// the fixed strings.
		if (issueCheck != null) {
			dataSource.put(R.id.issue_name, issueCheck.getIssueNew()
					.getSubject());
			dataSource.put(R.id.issue_position, issueCheck.getIssueNew()
					.getOccurLocation());
			dataSource.put(R.id.issue_time, issueCheck.getIssueNew()
					.getOccurDate());

			dataSource.put(R.id.issue_people_count, issueCheck.getIssueNew()
					.getRelatePeopleCount());
			dataSource.put(R.id.issue_people, issueCheck.getIssueNew()
					.getMainCharacters());
			dataSource.put(-R.id.issue_scale, issueCheck.getIssueNew()
					.getIssueKind());
			dataSource.put(R.id.issue_important, issueCheck.getIssueNew()
					.getImportant());
			dataSource.put(R.id.issue_urgency, issueCheck.getIssueNew()
					.getIsEmergency());

			occurTimeView.setText(issueCheck.getIssueNew().getOccurDate());
			// What is sent keeps the issue's date and hour; a draft holds both in the text shown, e.g.
			// "2026-11-19 9:00".
			String[] occurred = issueCheck.getIssueNew().getOccurDate().trim().split("[\\s:]+");
			occurDate = occurred[0];
			// The issue's own hours value wins; without it the second part of the split is used.
			// "yyyy-MM-dd 9:00" splits into three parts, giving "9", and text without an hour
			// keeps the current-hour default.
			occurHour = issueCheck.getIssueNew().getHours() != null ? issueCheck.getIssueNew().getHours()
					: occurred.length > 1 ? occurred[1] : occurHour;
			// The read-only deadline row appears only in view mode, for deal code 61, when the
			// first log has a deadline.
			if (action == Action.View && issueCheck.getDealCode() == 61L
					&& issueCheck.getIssueLogs() != null
					&& issueCheck.getIssueLogs().size() > 0
					&& issueCheck.getIssueLogs().get(0).getDealDeadline() != null) {
				rootView.findViewById(R.id.layout_end_time).setVisibility(
						View.VISIBLE);
				InputView endTimeView = (InputView) rootView
						.findViewById(R.id.issue_end_time);
				endTimeView.setContent(issueCheck.getIssueLogs().get(0)
						.getDealDeadline());
				endTimeView.setEnabled(false);
			}
			if (issueCheck.getIssueNew().getIssueTypes() != null) {

				ArrayList<PropertyDictSimple> dispute = new ArrayList<PropertyDictSimple>();
				ArrayList<PropertyDictSimple> safe = new ArrayList<PropertyDictSimple>();
				ArrayList<PropertyDictSimple> livelihood = new ArrayList<PropertyDictSimple>();
				ArrayList<PropertyDictSimple> doubleJoin = new ArrayList<PropertyDictSimple>();

				// Types are regrouped by domain id: 1 dispute, 2 safe, 3 livelihood, 5
				// double-join. Any other domain id is dropped, and every type needs a non-null
				// domain.
				for (IssueType issueType : issueCheck.getIssueNew()
						.getIssueTypes()) {
					PropertyDictSimple simple = new PropertyDictSimple();
					simple.setDisplayName(issueType.getIssueTypeName());
					simple.setId(issueType.getId());
					simple.setTypeId(issueType.getIssueTypeDomain().getId());

					if (issueType.getIssueTypeDomain().getId() == 1) {
						dispute.add(simple);
					} else if (issueType.getIssueTypeDomain().getId() == 2) {
						safe.add(simple);
					} else if (issueType.getIssueTypeDomain().getId() == 3) {
						livelihood.add(simple);
					} else if (issueType.getIssueTypeDomain().getId() == 5) {
						doubleJoin.add(simple);
					}

				}
				// A dispute type brings in the mediate state; when mediate is set, handleTime is
				// shown as yyyy-MM-dd, or as null when the issue has none.
				if (dispute.size() > 0) {
					disputeButton
							.setBackgroundResource(R.drawable.issue_button_seletor_multi);
					dataSource.put(-R.id.issue_dispute, dispute);
					disputeTypes = dispute;

					mediateCheck.setChecked(issueCheck.getIssueNew()
							.getMediate());

					mediateLayout.setVisibility(View.GONE);
					if (mediateCheck.isChecked()) {
						mediateTimeView.setVisibility(View.VISIBLE);

						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");

						String handleTime = null;
						if (issueCheck.getIssueNew() != null
								&& issueCheck.getIssueNew().getHandleTime() != null) {
							handleTime = sdf.format(issueCheck.getIssueNew()
									.getHandleTime());
						}
						mediateTimeView.setContent(handleTime);
					}
					if (action == Action.View) {
						mediateCheck.setEnabled(false);
						mediateTimeView.setEnabled(false);
					}
				}
				if (safe.size() > 0) {
					safeButton
							.setBackgroundResource(R.drawable.issue_button_seletor_multi);
					dataSource.put(-R.id.issue_safe, safe);
					safeTypes = safe;
				}
				if (livelihood.size() > 0) {
					livelihoodButton
							.setBackgroundResource(R.drawable.issue_button_seletor_multi);
					dataSource.put(-R.id.issue_livelihood, livelihood);
					livelihoodTypes = livelihood;
				}
				// Double-join selections go only into the data source; unlike the other three, no
				// field keeps them.
				if (doubleJoin.size() > 0) {
					doubleJoinButton
							.setBackgroundResource(R.drawable.issue_button_seletor_multi);
					dataSource.put(-R.id.issue_doublejoin, doubleJoin);
				}
			}

			// 设置主要当事人
			if (issueCheck.getMainPartieList() != null
					&& issueCheck.getMainPartieList().size() > 0) {

				// Loaded parties replace the free-text field with the grid; in view mode they
				// cannot be added or deleted.
				peopleLayout.setVisibility(View.VISIBLE);
				peopleView.setVisibility(View.GONE);

				mainPartiesAdapter = new MainPartiesAdapter(getActivity());
				if (action == Action.View) {
					addPeopleButton.setEnabled(false);
					mainPartiesAdapter.setDeletable(false);
				}
				mainPartiesAdapter.setParties(issueCheck.getMainPartieList());
				mainPartiesGrid.setAdapter(mainPartiesAdapter);
			} else {
				peopleView.getEditText().setText(
						issueCheck.getIssueNew().getMainCharacters());

			}
			contentInput.setText(issueCheck.getIssueNew().getIssueContent());
			// The same attachment list is handed to both the description input and the attachment
			// view.
			if (issueCheck.getIssueAttachFiles() != null
					&& issueCheck.getIssueAttachFiles().size() > 0) {
				contentInput.loadAttachFiles(issueCheck.getIssueAttachFiles());
				attachmentView.addAttachFiles(issueCheck.getIssueAttachFiles());
			}
			if (action == Action.View) {
				attachmentView.disableButtons();
				contentInput.disable();
			}

			// Only edit mode records the occur org for submitIssue; in other modes those fields
			// stay null.
			if (action == Action.Edit) {
				occurOrgId = issueCheck.getIssueNew().getOccurOrg().getId()
						+ "";
				occurOrgName = issueCheck.getIssueNew().getOccurOrg()
						.getOrgName();
			}

			if (issueCheck.getIssueNew().getOccurOrg() != null) {
				occurOrgView.setText(issueCheck.getIssueNew().getOccurOrg()
						.getOrgName());

			}

			// A serial number, when present, is shown read-only.
			if (issueCheck.getIssueNew() != null
					&& issueCheck.getIssueNew().getSerialNumber() != null) {
				serialNumView.setContent(issueCheck.getIssueNew()
						.getSerialNumber());
				serialNumView.setVisibility(View.VISIBLE);
				serialNumView.setEnabled(false);
			}

		}
		return dataSource;
	}

	// 添加主要当事人
	private void addMainParty(MainParties mainParties) {
		// The adapter is created and attached to the grid on the first add.
		if (mainPartiesAdapter == null) {
			mainPartiesAdapter = new MainPartiesAdapter(getActivity());
			mainPartiesGrid.setAdapter(mainPartiesAdapter);
		}
		mainPartiesAdapter.addParty(mainParties);
	}

	/**
	 * Opens an hour picker for an already-chosen date and writes the date, two spaces, and
	 * "hour:00" into the caller view.
	 */
	private void showTimePicker(final String date, final View occurTime) {
		final View timePicker = LayoutInflater.from(getActivity()).inflate(
				R.layout.picker_time_layout, null);
		final NumberPicker hourPicker = (NumberPicker) timePicker
				.findViewById(R.id.issue_occur_time);
		// The picker starts at the current hour, not at an hour chosen earlier.
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		hourPicker.setFocusable(true);
		hourPicker.setFocusableInTouchMode(true);
		hourPicker.setDisplayedValues(hourLabels);
		hourPicker.setValue(currentHour);
		dialog = new AlertDialog.Builder(getActivity())
				.setView(timePicker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK writes the text; the dismiss listener below writes it again with the
						// same value.
						occurHour = hourPicker.getValue() + "";
						((EditText) occurTime).setText(date + "  " + occurHour
								+ ":00");
					}
				}).create();
		// Dismissing in any way, by back key or outside tap too, still takes the picker's hour, so
		// closing never leaves the old hour in place.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				occurHour = hourPicker.getValue() + "";
				((EditText) occurTime).setText(date + "  " + occurHour + ":00");
			}
		});
		dialog.show();
	}

	/**
	 * Also gates onSelectionChanged, so selections in view mode change neither the lists nor the
	 * mediate views.
	 */
	@Override
	public boolean isMultiSelectEnabled() {
		return (action == Action.Add || action == Action.Edit);
	}

	/**
	 * Prefills the handler and phone from the log the accept request returned, and posts dealCode
	 * 61 with that log's org and issue ids to the handle endpoint.
	 */
	public void showAcceptDialog(final IssueLogNew issueLog) {
		final View acceptView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_layout_accept, null);
		Button accept = (Button) acceptView.findViewById(R.id.ok);
		Button cancel = (Button) acceptView.findViewById(R.id.cancel);
		final InputView accepter = (InputView) acceptView
				.findViewById(R.id.edit_accepter);

		final InputView phone = (InputView) acceptView
				.findViewById(R.id.edit_phone);
		phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

		final DialogBuilder acceptDialog = new DialogBuilder(
				getActivity());
		acceptDialog.enableCloseIcon();
		acceptDialog.setCustomView(acceptView);
		acceptDialog.setTitle(getString(R.string.accept));
		accepter.getEditText().setText(issueLog.getDealUserName());
		phone.getEditText().setText(issueLog.getMobile());
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (accepter.getEditText().getText().toString().equals("")) {
					ToastUtil.showToast(getResources().getString(
							R.string.issue_accept_tip), false);

				} else if (phone.getEditText().getText().toString().equals("")) {
					ToastUtil.showToast(getResources().getString(
							R.string.issue_phone_tip), false);
				} else {
					// Unlike the read dialog, the org and issue ids come from the returned log,
					// not from issueCheck.
					Map<String, String> requestParams = new HashMap<String, String>();
					requestParams.put("keyId", issueCheck.getKeyId() + "");
					requestParams.put("dealCode", 61 + "");
					requestParams.put("operation.dealOrg.id", ""
							+ issueLog.getDealOrg().getId());
					requestParams.put("operation.issue.id", ""
							+ issueLog.getIssue().getId());
					requestParams.put("operation.dealUserName", accepter
							.getEditText().getText().toString());
					requestParams.put("operation.mobile", phone.getEditText()
							.getText().toString());
					UploadTask uploadTask = new UploadTask(getActivity(),
							HttpClientManager.peekInstance().getHttpClient(),
							getString(R.string.action_issue_handle),
							RequestParams.toNameValuePairs(requestParams),
							null, false, true, new ResponseListener() {
								@Override
								public void onFail(String reason,
										int... requestCodes) {
									ToastUtil.showToast(reason, false);
									getActivity().finish();
								}

								@Override
								public void onReceive(String response,
										int... requestCodes) {
									if (response.equals("true")) {
										ToastUtil
												.showToast(getResources()
														.getString(
																R.string.issue_accept_success),
														false);
										DialogBuilder.dismissAll(true);
										getActivity().finish();
									}
								}
							},
							new int[] { 0 });

					HttpClientManager.getInstance(getActivity())
							.execRequestWithProgress(uploadTask);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acceptDialog.hideKeyboardAndDismiss();
			}
		});
		acceptDialog.show2();
	}

	/**
	 * 在提交全部数据之前，收集本地多媒体数据并附加到collectedAttachments中
	 */
	private void collectAttachments(List<File> collectedAttachments) {

		// attachFiles is rebuilt on each call; in edit mode only the lists meant for update are
		// taken, in add mode the full lists.
		attachFiles.clear();

		if (action == Action.Edit) {
			attachFiles.addAll(attachmentView
					.getAttachmentsListForUpdate());
			for (SoundRecorder recorder : contentInput.getRecordersForUpdate()) {
				collectedAttachments.add(recorder.getOutputFile());
			}
		} else if (action == Action.Add) {
			// 收集事件附件
			attachFiles.addAll(attachmentView.getAttachmentsList());
			// 收集录音
			List<SoundRecorder> recorders = contentInput.getRecorders();
			for (SoundRecorder recorder : recorders) {
				collectedAttachments.add(recorder.getOutputFile());
			}
		}
		// 建立附件重命名信息
		fileNames = new String[attachFiles.size()];
		// Zero-length files are neither renamed nor uploaded; their fileNames slot stays null.
		// Recorder files were added above with no such check.
		for (int i = 0; i < attachFiles.size(); i++) {
			File file = attachFiles.get(i);
			// 文件长度不能为0
			if (file.length() != 0) {
				// Records each file's current name, which the thread in submitIssue's reply
				// handler renames it to later.
				fileNames[i] = file.getName();
				collectedAttachments.add(file);
			}
		}
		// Removes duplicate files from the upload list; the HashSet does not keep order, and
		// attachFiles keeps its duplicates.
		HashSet<File> h = new HashSet<File>(collectedAttachments);
		collectedAttachments.clear();
		collectedAttachments.addAll(h);
	}

	/**
	 * A non-null party is shown read-only with no buttons; null opens an empty form whose OK adds
	 * a new party.
	 */
	private void showAddPersonDialog(final MainParties party) {
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_layout_addperson, null);
		final InputView nameInput = (InputView) view.findViewById(R.id.name);

		final InputView papersType = (InputView) view
				.findViewById(R.id.papers_type);

		final InputView papersNumber = (InputView) view
				.findViewById(R.id.papers_number);
		papersNumber.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

		final InputView contacts = (InputView) view.findViewById(R.id.contacts);
		contacts.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

		final InputView address = (InputView) view.findViewById(R.id.address);
		Button ok = (Button) view.findViewById(R.id.ok);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		final DialogBuilder builder = new DialogBuilder(getActivity());
		builder.enableCloseIcon();
		builder.setCustomView(view);

		// The dialog's own binder: a fixed string under papers_type, and for an existing party its
		// values, with the certificate type under the negated id.
		final FormBinder helper = new FormBinder() {
			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				SparseArray<Object> dataSource = new SparseArray<Object>();
				dataSource.put(R.id.papers_type, "证件类型");
				if (party != null) {
					dataSource.put(R.id.name, party.getPartyName());
					dataSource.put(-R.id.papers_type,
							party.getCertifivateType());
					dataSource.put(R.id.papers_number,
							party.getCertifivateNumber());
					dataSource.put(R.id.contacts, party.getPartyLinkPattern());
					dataSource.put(R.id.address, party.getPartyAddress());
				}
				return dataSource;
			}
		};

		String title;
		if (party != null) {
			nameInput.setEnabled(false);
			papersType.setEnabled(false);
			papersNumber.setEnabled(false);
			contacts.setEnabled(false);
			address.setEnabled(false);
			ok.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			title = "当事人详情";
		} else {
			// A new MainParties is created each time the add dialog opens, so an earlier party is
			// not reused.
			newMainParty = new MainParties();
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked in order: name, type, number, ID-card number when the type is
					// "居民身份证", contact, address. The ID-card branch shows no toast itself and
					// stops without adding the party.
					if (nameInput.getText().toString().trim().equals("")) {
						ToastUtil.showToast("请填写姓名！", false);
					} else if (papersType.getText().toString().trim()
							.equals("")) {
						ToastUtil.showToast("请选择证件类型！", false);
					} else if (papersNumber.getText().toString().trim()
							.equals("")) {
						ToastUtil.showToast("请填写证件号码！", false);
					} else if (papersType.getText().toString().trim()
							.equals("居民身份证")
							&& !ToastUtil.isValidIdCard(papersNumber
									.getText().toString()))
						;
					else if (contacts.getText().toString().trim().equals("")) {
						ToastUtil.showToast("请填写联系方式！", false);
					} else if (address.getText().toString().trim().equals("")) {
						ToastUtil.showToast("请填写居住详址！", false);
					} else {
						newMainParty.setPartyName(nameInput.getText()
								.toString());
						newMainParty.setCertifivateNumber(papersNumber
								.getText().toString());
						PropertyDictSimple propertyDictSimple = new PropertyDictSimple();
						// The type id comes from papersTypeId, which the option listener below
						// sets.
						propertyDictSimple
								.setId(Long.parseLong(papersTypeId));
						newMainParty.setCertifivateType(propertyDictSimple);
						newMainParty
								.setPartyAddress(address.getText().toString());
						newMainParty.setPartyLinkPattern(contacts.getText()
								.toString());
						addMainParty(newMainParty);
						builder.hideKeyboardAndDismiss();
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					builder.hideKeyboardAndDismiss();
				}
			});
			// Stores the chosen option's id for the type, since the text field only shows its
			// display name.
			helper.setOnOptionClickListener(new OptionViewBinder.OptionClickListener() {
				@Override
				public void onOptionClick(String controlName, int optionValue,
						String optionId, String optionDisplay) {
					papersTypeId = optionId;
				}
			});
			title = "添加当事人";
		}

		// Applied after the listeners are set, so a certificate-type choice reaches papersTypeId.
		helper.applyConfig(view, "addPerson");
		builder.setTitle(title);
		builder.show2();
	}

	/**
	 * Keeps the chosen types per control name and switches the mediate views for dispute types.
	 */
	@Override
	public void onSelectionChanged(int controlId, AttrParser.FieldInfo options,
			ArrayList<PropertyDictSimple> selectedOptions) {

		if (isMultiSelectEnabled()) {

			if (options.name.equals("issue_dispute")) {

				// 设置矛盾纠纷是否要调解
				if (controlId > 0) {
					// A positive controlId checks mediate and shows the time field; any other
					// value unchecks it and clears and hides the time.
					mediateLayout.setVisibility(View.GONE);
					mediateCheck.setChecked(true);

					peopleLayout.setVisibility(View.GONE);
					peopleView.setVisibility(View.VISIBLE);

					mediateTimeView.setVisibility(View.VISIBLE);

				} else {
					mediateCheck.setChecked(false);
					mediateLayout.setVisibility(View.GONE);

					mediateTimeView.getEditText().getText().clear();
					mediateTimeView.setVisibility(View.GONE);

					peopleLayout.setVisibility(View.GONE);
					peopleView.setVisibility(View.VISIBLE);

				}
				// The dispute list is replaced after the mediate views change; safe and livelihood
				// simply replace their lists, and double-join keeps nothing.
				this.disputeTypes = selectedOptions;
			} else {
				if (options.name.equals("issue_safe")) {
					this.safeTypes = selectedOptions;
				} else {
					if (options.name.equals("issue_livelihood")) {
						this.livelihoodTypes = selectedOptions;
					} else {
						if (options.name.equals("issue_doublejoin")) {
						}
					}
				}
			}
		}
	}

	/**
	 * Checks run in order and the first failure returns; binder validation failure offers the
	 * draft dialog.
	 */
	private void submitIssue(int actionRsId) {

		Map<String, String> requestParams = optionHelper.getRequestParams();

		// The name and location checks come before binder validation, so they give their own
		// messages.
		if (ToastUtil.containsSpecialChars(nameView.getContent())) {
			ToastUtil.showToast("事件名称不能包含特殊字符!", false);
			return;
		}

		// A length of 50 or more is refused; 49 characters pass.
		if (occurLocationView.getContent().length() >= 50) {
			ToastUtil.showToast("事发地点不能大于50字!", false);
			return;
		}

		// Edit mode needs the issue id, serial number and the first log's step id, so those must
		// be present on the loaded issue.
		if (action == Action.Edit) {
			requestParams.put("issue.id", issueCheck.getIssueNew().getId() + "");
			requestParams.put("issue.serialNumber", issueCheck.getIssueNew()
					.getSerialNumber());
			requestParams.put("stepId",
					"" + issueCheck.getIssueLogs().get(0).getIssueStep().getId());
		}
		// Ids are joined in dispute, livelihood, safe order with the last comma removed: ids 3, 7
		// and 12 give "3,7,12". Double-join ids are not included.
		StringBuilder sb = new StringBuilder();
		if (disputeTypes != null) {
			for (PropertyDictSimple dispute : disputeTypes) {
				sb.append(dispute.getId() + ",");
			}
		}
		if (livelihoodTypes != null) {
			for (PropertyDictSimple livelihood : livelihoodTypes) {
				sb.append(livelihood.getId() + ",");
			}
		}
		if (safeTypes != null) {
			for (PropertyDictSimple safe : safeTypes) {
				sb.append(safe.getId() + ",");
			}
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.lastIndexOf(","));
		}

		requestParams.put("selectedTypes", sb.toString());

		// The params map comes from the binder and already holds the entries added above when it
		// is validated.
		if (optionHelper.validateRequestParams(requestParams)) {

			// An add at org level above 20 is refused; an edit at that level sends the issue's own
			// org; every other case sends the current org.
			if (!(CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
					.getInternalId() > 20 && action == Action.Add)) {
				if (action == Action.Edit
						&& CommonVariable.CURRENTORGLIST.getCurrentOrg()
								.getOrgLevel().getInternalId() > 20) {
					requestParams.put("issue.occurOrg.id", occurOrgId);
					requestParams.put("selectOrgName", occurOrgName);
				} else {
					requestParams.put(
							"issue.occurOrg.id",
							""
									+ CommonVariable.CURRENTORGLIST
											.getCurrentOrg().getId());

					requestParams.put("selectOrgName",
							CommonVariable.CURRENTORGLIST.getCurrentOrg()
									.getOrgName());
				}
			} else {
				ToastUtil.showToast("请为该事件选择一个乡镇(街道)及以下级别的发生地点所属部门!",
						false);
				return;
			}
			// A time later than now stops the submit; a parse failure is only logged and the
			// submit goes on.
			try {
				String occurTime = occurTimeView.getText();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				long occurTimeTimestamp = sdf.parse(occurTime).getTime();
				if (!TextUtils.isEmpty(occurTime)
						&& occurTimeTimestamp > System.currentTimeMillis()) {
					ToastUtil.showToast("发生日期不能大于当前系统时间！", false);
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (mediateCheck.isChecked()) {
				requestParams.put("issue.handleTime",
						mediateTimeView.getContent());

			}

			// issue.mediate is sent only when a dispute type is selected.
			if (disputeTypes != null && disputeTypes.size() > 0) {
				requestParams.put("issue.mediate", mediateCheck.isChecked()
						+ "");
			}

			/**
			 * 检查主要当事人 请添加
			 */
			if (peopleLayout.getVisibility() == View.VISIBLE
					&& mainPartiesAdapter != null)
				if (mainPartiesAdapter.getParties().size() == 0) {
					// Reached only while the grid is visible and the adapter exists; a visible
					// grid whose adapter is null passes this check.
					ToastUtil.showToast("请填写主要当事人！", false);
					return;
				}

			// Each party becomes indexed params, such as mainParties[0].partyName and
			// mainParties[0].certifivateType.id.
			if (mainPartiesAdapter != null
					&& mainPartiesAdapter.getParties() != null) {
				for (int i = 0; i < mainPartiesAdapter.getParties().size(); i++) {
					MainParties mainParty = mainPartiesAdapter.getParties()
							.get(i);
					requestParams.put("mainParties[" + i + "].partyName",
							mainParty.getPartyName());
					requestParams.put("mainParties[" + i
							+ "].certifivateType.id",
							"" + mainParty.getCertifivateType().getId());
					requestParams.put("mainParties[" + i
							+ "].certifivateNumber",
							mainParty.getCertifivateNumber());
					requestParams.put("mainParties[" + i
							+ "].partyLinkPattern",
							mainParty.getPartyLinkPattern());
					requestParams.put("mainParties[" + i + "].partyAddress",
							mainParty.getPartyAddress());
				}
			}

			// 检查文件大小（附件+录音 <= 8M）
			List<File> collectedAttachments = new ArrayList<File>();
			collectAttachments(collectedAttachments);
			// The total of every collected file, recordings included, is what the 8 MB limit below
			// is checked against.
			int nBytes = 0;
			if (collectedAttachments.size() > 0) {
				for (File f : collectedAttachments) {
					nBytes += f.length();
				}
			}
			// With recordings but no description, a fixed placeholder text becomes the
			// description.
			if (contentInput.getRecorders().size() > 0
					&& contentInput.getText().toString().trim().length() < 1) {
				contentInput.setText("录音附件");
			}
			// The byte total summed just above is compared with 8 MB in bytes. The
			// description check comes after the size check, so an oversized upload is refused
			// before any draft prompt.
			if (nBytes > 8 * 1024 * 1024) {
				ToastUtil.showToast("附件总量不得超过8M", false);
				return;
			}

			// With neither files nor description, the draft dialog opens and a toast asks for a
			// description.
			if (collectedAttachments.size() < 1
					&& contentInput.getText().toString().trim().length() < 1) {
				showSaveDraftDialog();
				ToastUtil.showToast("请填写事件描述！", false);
				return;
			}

			// Only edit requests carry mobileAttach.
			if (action == Action.Edit) {
				requestParams.put("mobileAttach", "true");
			}

			// Date and hour are sent from the fields set by the pickers or buildDataSource, not
			// parsed from the time field.
			requestParams.put("issue.occurDate", occurDate);

			requestParams.put("issue.hours", occurHour);

			requestParams.put("issue.issueContent", contentInput.getText()
					.toString().trim());

			final List<File> renameFiles = new ArrayList<File>(attachFiles);
			final String[] renameNames = fileNames;

			// Posts the params and files to the endpoint passed in, which differs for add and
			// edit.
			UploadTask uploadTask = new UploadTask(getActivity(),
					HttpClientManager.peekInstance().getHttpClient(),
					getActivity().getString(actionRsId),
					RequestParams.toNameValuePairs(requestParams),
					collectedAttachments, false, true, new ResponseListener() {
						@Override
						public void onFail(String reason, int... requestCodes) {
							// A failed request keeps the form and offers to save it as a draft.
							ToastUtil.showToast(reason, false);
							showSaveDraftDialog();
						}

						@Override
						public void onReceive(String response,
								int... requestCodes) {

							// Runs on a background thread, and before the response is checked. It
							// renames each non-empty attachment, within its own directory, to the
							// name recorded in collectAttachments.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Uses copies of attachFiles and fileNames taken at submit
									// time, so a later collectAttachments call does not affect it.
									for (int i = 0; i < renameFiles.size(); i++) {
										File f = renameFiles.get(i);
										if (f.length() != 0 && renameNames != null) {
											f.renameTo(new File(f.getParentFile(),
													renameNames[i]));
										}
									}
								}
							}).start();

							// Only the literal reply "true" finishes the activity and, for a
							// reopened draft, deletes its row; any other reply leaves the form as
							// it is.
							if (response != null && response.equals("true")) {
								if (draftTitle != null
										&& !draftTitle.trim().equals("")) {
									LocalDataDao helper = new LocalDataDao(
											getActivity());
									helper.deleteIssueDraft(issueCheck.getId());
								}
								getActivity().finish();
							}
						}
					}, new int[] { 0 });
			HttpClientManager.getInstance(getActivity())
					.execRequestWithProgress(uploadTask);
		} else {
			// Binder validation failed, so the user may keep editing or save a draft.
			showSaveDraftDialog();
		}
	}
}

/*
 * Shows one service record for adding, editing or viewing, chosen by the "action" argument.
 * onCreate reads the action and record from the arguments, and onCreateView wires the inputs and a
 * FormBinder. The binder's data source, buildDataSource, fills the form and seeds memberIds and
 * objectIds from the record. Selection screens return members and objects through
 * onActivityResult, which rewrites those comma-joined strings. On submit, the form params, these
 * strings and the gathered files are size-checked and sent as an UploadTask. Attachment files are
 * renamed to URL-encoded names before sending, and restoreFileNames renames them back on every
 * outcome.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.aldelin.sgcp.android.activity.SelectServiceObjectActivity;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.issue.AutoCompleteData;
import com.aldelin.sgcp.bean.ServiceObjectPopulationVo;
import com.aldelin.sgcp.bean.ServiceObjectVo;
import com.aldelin.sgcp.bean.ServiceRecordAttachment;
import com.aldelin.sgcp.bean.ServiceRecordRelyMember;
import com.aldelin.sgcp.bean.ServiceRecordRelyObject;
import com.aldelin.sgcp.bean.moodlog.ServiceRecordVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.LogUtil;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.form.FormBinder;
import com.aldelin.sgcp.util.form.config.AttrParser.FieldInfo;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.util.sound_recorder.SoundRecorder;
import com.aldelin.sgcp.widget.DateTimePickerBuilder;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceRecordDetailFragment extends Fragment implements
		View.OnClickListener,  FormBinder.ViewFoundListener,
		AttachmentView.PostDeleteListener, InputViewWithRecorder.PostDeleteRequestListener {

	private ActionBar actionBar;
	private Action action;
	private InputView timeInput, membersInput, objectsInput;
	private InputViewWithRecorder contentInput;
	private AttachmentView attachmentView;
	/**
	 * Maps form view ids to initial values, and is replaced by a new array on each buildDataSource
	 * call.
	 */
	private SparseArray<Object> dataSource;
	private DateTimePickerBuilder datePicker;
	private FormBinder formBuilder;
	private View rootView;
	private ServiceRecordVo serviceRecord;
	/**
	 * Keyed by the member's position in the record as a string ("0", "1", ...), not by member id.
	 */
	private Map<String, AutoCompleteData> memberMap;
	private List<AutoCompleteData> memberList;
	/**
	 * Comma-joined "memberId-name-teamId" entries sent as serviceRecord.serviceMembers; it stays
	 * empty until a record or a selection fills it.
	 */
	private String memberIds = "";
	private String filePathPrefix;
	/**
	 * Comma-joined "objectId-name-objectType" entries sent as serviceRecord.serviceObjects.
	 */
	private String objectIds = "";
	/**
	 * Set only by a member selection, from its last entry; only the Add submit sends it, while
	 * Edit sends the record's own team id.
	 */
	private String teamId = "";
	private String teamName = "";
	/**
	 * Parallel to attachFiles: slot i holds file i's name before renaming, or null when that file
	 * was skipped, so restoreFileNames leaves it alone.
	 */
	private String[] fileNames;
	private ArrayList<File> attachFiles = new ArrayList<File>();

	/**
	 * Clears the target list first, so repeated calls do not pile up entries; the numeric id
	 * becomes a string by concatenation.
	 */
	private void convertAttachments(List<ServiceRecordAttachment> serviceRecordAttachmentList,
									List<AttachFile> attachFileList) {
		attachFileList.clear();
		for (ServiceRecordAttachment serviceRecordAttachment : serviceRecordAttachmentList) {
			AttachFile attachFile = new AttachFile();
			attachFile.setFileName(serviceRecordAttachment.getFileName());
			attachFile.setFileActualUrl(serviceRecordAttachment.getFileActualUrl());
			attachFile.setId(serviceRecordAttachment.getId() + "");
			attachFileList.add(attachFile);
		}
	}

	/**
	 * Fills the caller's list with recordings and non-empty attachment files, and records
	 * attachFiles and fileNames for restoreFileNames. Edit takes only the update lists from both
	 * views, Add takes the full lists, and View adds nothing. Each call must be followed by
	 * restoreFileNames.
	 */
	private void collectAttachments(List<File> attachments) {
		attachFiles.clear();
		if (action == Action.Edit) {
			attachFiles.addAll(attachmentView.getAttachmentsListForUpdate());
			for (SoundRecorder recorder : contentInput.getRecordersForUpdate()) {
				attachments.add(recorder.getOutputFile());
			}
		} else if (action == Action.Add) {
			attachFiles.addAll(attachmentView.getAttachmentsList());
			for (SoundRecorder recorder : contentInput.getRecorders()) {
				attachments.add(recorder.getOutputFile());
			}
		}

		// Sized to the attachment files only; recordings are sent under their own names and are
		// never renamed.
		fileNames = new String[attachFiles.size()];

		for (int i = 0; i < attachFiles.size(); i++) {
			File file = attachFiles.get(i);
			// An empty file is left out of the upload and keeps a null name slot, so it is neither
			// renamed nor restored.
			if (file.length() == 0) continue;
			// The name is saved before renaming so that restoreFileNames can undo it.
			fileNames[i] = file.getName();
			// The directory prefix is taken from each file's own path. For example,
			// "/sdcard/a/photo 1.jpg" gives the prefix "/sdcard/a/" and is renamed to
			// "/sdcard/a/photo+1.jpg".
			filePathPrefix =
				file.getPath().substring(0, file.getPath().length() - file.getName().length());
			// Rename the file to its URL-encoded name before uploading
			try {
				String encodedName = URLEncoder.encode(file.getName(), "utf-8");
				// renameTo reports failure with false; the old File object then stays in
				// attachFiles and is uploaded under its original name.
				boolean result = file.renameTo(new File(filePathPrefix + encodedName));
				if (result) {
					file = new File(filePathPrefix + encodedName);
					// the file that gets its own name back after the send
					attachFiles.set(i, file);
				}
			} catch (UnsupportedEncodingException e) {
				LogUtil.logException(e);
			}
			// Added whether or not the rename worked.
			attachments.add(file);
		}
	}

	/**
	 * After a send, the files renamed by collectAttachments get their own names back.
	 */
	private void restoreFileNames() {
		// attachFiles starts empty, so this loop does nothing until collectAttachments has filled
		// both arrays together.
		for (int i = 0; i < attachFiles.size(); i++) {
			if (fileNames[i] != null) {
				attachFiles.get(i).renameTo(new File(attachFiles.get(i).getParentFile(), fileNames[i]));
			}
		}
	}

	/**
	 * Appends to objectIds without clearing it, with commas only between entries: objects (5, "A",
	 * "X") and (7, "B", "Y") give "5-A-X,7-B-Y".
	 */
	public void addObjects(List<ServiceRecordRelyObject> serviceRecordRelyObjectList) {
		for (int i = 0; i < serviceRecordRelyObjectList.size(); i++) {
			ServiceObjectPopulationVo objectloaction = new ServiceObjectPopulationVo();
			objectloaction.setId(serviceRecordRelyObjectList.get(i).getId());
			objectloaction.setObjectId(serviceRecordRelyObjectList.get(i).getObjectId());
			objectloaction.setName(serviceRecordRelyObjectList.get(i).getObjectName());
			objectloaction.setIdCardNo(serviceRecordRelyObjectList.get(i).getObjectName());
			objectloaction.setObjectType(serviceRecordRelyObjectList.get(i).getObjectType());
			String objs =
				serviceRecordRelyObjectList.get(i).getObjectId() + "-"
					+ serviceRecordRelyObjectList.get(i).getObjectName() + "-"
					+ serviceRecordRelyObjectList.get(i).getObjectType();
			if (i != serviceRecordRelyObjectList.size() - 1) {
				objectIds += objs + ",";
			} else {
				objectIds += objs;
			}

		}

	}

	/**
	 * Called by the FormBinder through getConvenientDataSource. With no record, as in Add, it
	 * returns an empty array and leaves the views unfilled.
	 */
	public SparseArray<Object> buildDataSource() {
		dataSource = new SparseArray<Object>();
		if (serviceRecord != null) {
			dataSource.put(R.id.service_record_time, serviceRecord.getOccurDate());
			dataSource.put(R.id.service_record_position, serviceRecord.getOccurPlace());
			dataSource.put(R.id.service_record_members, serviceRecord.getServiceMembers());
			dataSource.put(R.id.service_record_objects, serviceRecord.getServiceObjects());
			// teamName must be set before addMembers, which copies it into each member's
			// description.
			teamName = serviceRecord.getTeamName();
			addMembers(serviceRecord.getMembers());
			addObjects(serviceRecord.getObjects());
			ArrayList<AttachFile> attachFileList = new ArrayList<AttachFile>();
			// The same converted list goes to both the content input and the attachment view; a
			// null or empty attachment list skips both.
			if(serviceRecord.getServiceRecordAttachments() != null && serviceRecord.getServiceRecordAttachments().size() > 0) {
				convertAttachments(serviceRecord.getServiceRecordAttachments(), attachFileList);
				contentInput.loadAttachFiles(attachFileList);
				attachmentView.addAttachFiles(attachFileList);
			}
			// View mode also disables the attachment and recorder controls, beyond the form fields
			// that onFound disables.
			if (action == Action.View) {
				attachmentView.disableButtons();
				contentInput.disable();
			}
			contentInput.setText(serviceRecord.getServiceContent());
		}

		return dataSource;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Paths returned under "return_image_path" become AttachFile entries added to the
		// attachment view.
		if (requestCode == 1092
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<String> paths = data.getStringArrayListExtra("return_image_path");
			if (paths != null) {
				ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();
				for (String path : paths) {
					File img = new File(path);

					AttachFile attachFile = new AttachFile();
					attachFile.setAttachFileByFile(img);
					attachFiles.add(attachFile);
				}
				attachmentView.addAttachFiles(attachFiles);
			}
		}
		// For this result code, the attachment view adds its captured file itself.
		if (requestCode == 819 && resultCode == Activity.RESULT_OK) {
			attachmentView.addCapturedFile();
		}

		// Result of the object selection started with code 101. objBigType picks the label:
		// ACTUALHOUSE uses the house address, three listed types use the location name, and any
		// other type uses the name.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<ServiceObjectPopulationVo> objList = (ArrayList<ServiceObjectPopulationVo>) data.getSerializableExtra("objList");
			String objBigType = data.getStringExtra("objBigType");

			if (objList != null) {
				StringBuilder sb = new StringBuilder();
				// Cleared so that a selection replaces the objects rather than appending to them,
				// unlike addObjects.
				objectIds = "";
				for (ServiceObjectVo obj : objList) {
					if ("ACTUALHOUSE".equals(objBigType)) {
						sb.append(((ServiceObjectPopulationVo) obj).getHouseAddress() + ",");
						objectIds +=
							obj.getObjectId().toString() + "-"
								+ ((ServiceObjectPopulationVo) obj).getHouseAddress() + "-"
								+ obj.getObjectType() + ",";
					} else if ("doubleNew".equals(objBigType)
						|| "IMPORTANTPLACE".equals(objBigType)
						|| "actualCompany".equals(objBigType)) {
						sb.append(obj.getLocationName() + ",");
						objectIds +=
							obj.getObjectId().toString() + "-" + obj.getLocationName() + "-"
								+ obj.getObjectType() + ",";
					} else {
						sb.append(obj.getName() + ",");
						objectIds +=
							obj.getObjectId().toString() + "-" + obj.getName() + "-"
								+ obj.getObjectType() + ",";
					}
				}

				// Drops the trailing comma; for example "3-Home-T," becomes "3-Home-T". An empty
				// list leaves objectIds empty and the field text unchanged.
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.lastIndexOf(","));
					objectsInput.setText(sb.toString());
					objectIds = objectIds.substring(0, objectIds.lastIndexOf(","));
				}
			}
		} else if (100 == requestCode && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<AutoCompleteData> objList =
				(ArrayList<AutoCompleteData>) data.getSerializableExtra("objList");
			if (objList != null && objList.size() > 0) {
				StringBuilder sb = new StringBuilder();
				memberIds = "";
				// The team id is taken from the last selected member only.
				teamId = objList.get(objList.size() - 1).getTeamId();
				for (AutoCompleteData obj : objList) {
					sb.append(obj.getLabel() + ",");
					memberIds += obj.getValue() + ",";
				}

				if (sb.length() > 0) {
					sb.deleteCharAt(sb.lastIndexOf(","));
					memberIds = memberIds.substring(0, memberIds.lastIndexOf(","));
				}
				membersInput.setText(sb);

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.service_record_time:
				// Today's date in yyyy-MM-dd is the picker's maximum, so future dates cannot be
				// chosen.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(new Date());
				datePicker.setMaxDate(date);
				datePicker.setPickerCaller(v).showDatePicker();

				break;
			case R.id.service_record_members:
				Intent intent = new Intent(getActivity(), SelectServiceObjectActivity.class);
				intent.putExtra("isSelectMembers", true);
				// Request codes 100 and 101 are matched in onActivityResult to tell member results
				// from object results.
				startActivityForResult(intent, 100);

				break;
			case R.id.service_record_objects:

				Intent objintent = new Intent(getActivity(), SelectServiceObjectActivity.class);
				objintent.putExtra("isSelectMembers", false);
				startActivityForResult(objintent, 101);
				break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		memberMap = new HashMap<String, AutoCompleteData>();
		memberList = new ArrayList<AutoCompleteData>();
		Bundle bundle = getArguments();

		if (bundle != null) {
			// Without arguments, action stays null: no title, menu or disabling branch matches,
			// and collectAttachments adds no files.
			action = (Action) bundle.getSerializable("action");
			serviceRecord = (ServiceRecordVo) bundle.getSerializable("serviceRecord");

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so that only this fragment's menu for the current action is shown.
		menu.clear();
		if (action == Action.View) {
			inflater.inflate(R.menu.fragment_servicerecord_detail, menu);
		} else if (action == Action.Add) {
			inflater.inflate(R.menu.menu_issue_add, menu);
		} else if (action == Action.Edit) {
			inflater.inflate(R.menu.menu_issue_edit, menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		rootView = inflater.inflate(R.layout.fragment_service_record_edit, container, false);
		actionBar.setDisplayOptions(10, 10);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		((GridActivity) getActivity()).mTitle = getActivity().getString(
			R.string.service_record_add);

		if (action == Action.Add) {
			actionBar.setTitle(R.string.service_record_add);
		} else if (action == Action.Edit) {
			actionBar.setTitle(R.string.service_record_edit);
		} else if (action == Action.View) {
			actionBar.setTitle(R.string.service_record_view);
		}
		setHasOptionsMenu(true);
		// 从xml中加载input
		timeInput = (InputView) rootView.findViewById(R.id.service_record_time);
		membersInput = (InputView) rootView.findViewById(R.id.service_record_members);
		objectsInput = (InputView) rootView.findViewById(R.id.service_record_objects);
		contentInput = (InputViewWithRecorder) rootView.findViewById(R.id.service_record);
		// Recording deletes and attachment deletes both end in postDeleteRequest on this fragment.
		contentInput.setRecorderPostDeleteRequestListener(this);

		attachmentView = (AttachmentView) rootView.findViewById(R.id.service_attachment_view);
		attachmentView.setFragment(this);
		attachmentView.setPostDeleteRequestListener(this);

		timeInput.setOnClickListener(this);
		membersInput.setOnClickListener(this);
		objectsInput.setOnClickListener(this);
		// Cancelling clears the clicked input and a picked date is written into it; the caller
		// view is assumed to be an EditText.
		datePicker = new DateTimePickerBuilder(getActivity()) {
			@Override
			public void onCanceled(View v) {
				super.onCanceled(v);
				((EditText) v).setText("");
			}

			@Override
			public void onDatePicked(String date, View v) {
				super.onDatePicked(date, v);
				((EditText) v).setText(date);
			}
		};
		// buildDataSource uses contentInput and attachmentView, so they are assigned above before
		// the binder is configured with the "ServiceRecord" form config.
		formBuilder = new FormBinder() {
			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				return buildDataSource();
			}
		};
		formBuilder.setOnViewFoundListener(this);
		formBuilder.applyConfig(rootView, "ServiceRecord");

		return rootView;
	}

	/**
	 * Called for each bound form view; in View mode every field is made read-only.
	 */
	@Override
	public void onFound(View v, FieldInfo fieldInfo) {

		if (action == Action.View) {
			v.setEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Add submit. If validation fails, nothing is sent and the fragment stays open.
			case R.id.issue_menu_sumbie:
				Map<String, String> params = formBuilder.getRequestParams();
				if (formBuilder.validateRequestParams(params)) {
					params.put("serviceRecord.organization.id", CommonVariable.CURRENTORGLIST
						.getCurrentOrg().getId()
						+ "");
					params.put("serviceRecord.serviceMembers", memberIds);
					params.put("serviceRecord.serviceObjects", objectIds);
					params.put("serviceRecord.teamId", teamId);
					// Files are renamed from here on, so every exit below must call
					// restoreFileNames.
					List<File> attachments = new ArrayList<File>();
					collectAttachments(attachments);
					// The limit covers recordings as well as attachment files, compared with 8 MiB
					// (8,388,608 bytes).
					int totalByte = 0;
					if (attachments.size() > 0) {
						Iterator<File> attachmentsIterator = attachments.iterator();
						while (attachmentsIterator.hasNext()) {
							File file = attachmentsIterator.next();
							totalByte += file.length();
						}
					}
					// Over the limit, the names are restored, a toast is shown, and returning true
					// keeps the fragment open for edits.
					if (totalByte > 8 * 1024 * 1024) {
						restoreFileNames();
						ToastUtil.show("附件总量不得超过8M", false);
						return true;
					}
					params.put("serviceRecord.serviceContent", contentInput.getText().toString());
					// Posts the params and files to the add action URL; both callbacks restore the
					// file names, and a failure also shows the server message.
					UploadTask task =
						new UploadTask(getActivity(), HttpClientManager.peekInstance()
							.getHttpClient(), getActivity().getString(
							R.string.action_service_record_add), RequestParams
							.toNameValuePairs(params), attachments, false, true,
							new ResponseListener() {

								@Override
								public void onReceive(String result, int... flags) {
									restoreFileNames();
								}

								@Override
								public void onFail(String errorMessage, int... errorCode) {
									restoreFileNames();
									ToastUtil.show(errorMessage, false);
								}
							}, new int[] { 0 });
					HttpClientManager.peekInstance().addRequest(task);

					// The fragment is popped as soon as the task is queued, without waiting for
					// the response.
					getActivity().getSupportFragmentManager().popBackStack();
				}
				break;
			// Edit submit: the same flow as Add, but it also sends the record id and uses the
			// update-only attachment lists.
			case R.id.issue_menu_edit:
				Map<String, String> params2 = formBuilder.getRequestParams();
				if (formBuilder.validateRequestParams(params2)) {
					params2.put("serviceRecord.organization.id", CommonVariable.CURRENTORGLIST
						.getCurrentOrg().getId()
						+ "");
					params2.put("serviceRecord.id", serviceRecord.getId() + "");
					params2.put("serviceRecord.serviceMembers", memberIds);
					params2.put("serviceRecord.serviceObjects", objectIds);
					// Uses the record's stored team id even if a new member selection set teamId.
					params2.put("serviceRecord.teamId", serviceRecord.getTeamId() + "");
					params2.put("serviceRecord.serviceContent", contentInput.getText().toString());
					List<File> attachments2 = new ArrayList<File>();
					collectAttachments(attachments2);
					int totalByte2 = 0;
					for (File file : attachments2) {
						totalByte2 += file.length();
					}
					if (totalByte2 > 8 * 1024 * 1024) {
						restoreFileNames();
						ToastUtil.show("附件总量不得超过8M", false);
						return true;
					}
					params2.put("serviceRecord.serviceContent", contentInput.getText().toString());
					UploadTask task =
						new UploadTask(getActivity(), HttpClientManager.peekInstance()
							.getHttpClient(), getActivity().getString(
							R.string.action_service_record_edit), RequestParams
							.toNameValuePairs(params2), attachments2, false, true,
							new ResponseListener() {

								@Override
								public void onReceive(String result, int... flags) {
									restoreFileNames();
								}

								@Override
								public void onFail(String errorMessage, int... errorCode) {
									restoreFileNames();
									ToastUtil.show(errorMessage, false);
								}
							}, new int[] { 0 });
					HttpClientManager.peekInstance().addRequest(task);

					getActivity().getSupportFragmentManager().popBackStack();
				}
				break;
			// Each of these cancel and return items only leaves the screen.
			case R.id.issue_menu_cancel:
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.servicerecord_menu_cancel:
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.issue_menu_return:
				getActivity().getSupportFragmentManager().popBackStack();
				break;

			default:
				break;
		}
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void postDeleteRequest(String displayAttachmentId) {
		// Sends a GET to the delete action with the id as the attachmentId query parameter; it has
		// no params, files or listener and runs at once instead of being queued.
		UploadTask task =
			new UploadTask(getActivity(), HttpClientManager.peekInstance().getHttpClient(),
				getString(R.string.action_servicerecord_attachment_delete) + "?attachmentId="
					+ displayAttachmentId, null, null, false, false, null, new int[] { 0 });

		task.executeGet();
	}

	/**
	 * Called from buildDataSource. It appends "memberId-name-teamId" entries to memberIds without
	 * clearing it, commas only between them: members (12, "M", 3) and (14, "N", 3) give
	 * "12-M-3,14-N-3".
	 */
	public void addMembers(List<ServiceRecordRelyMember> serviceRecordRelyMemberList) {
		for (int i = 0; i < serviceRecordRelyMemberList.size(); i++) {
			AutoCompleteData member = new AutoCompleteData();
			member.setLabel(serviceRecordRelyMemberList.get(i).getMemberName());
			member.setDesc(teamName);
			String memberIdStr =
				serviceRecordRelyMemberList.get(i).getMemberId() + "-"
					+ serviceRecordRelyMemberList.get(i).getMemberName() + "-"
					+ serviceRecordRelyMemberList.get(i).getTeamId();
			member.setValue(memberIdStr);
			memberMap.put(i + "", member);
			memberList.add(member);
			if (i != serviceRecordRelyMemberList.size() - 1) {
				memberIds += memberIdStr + ",";
			} else {
				memberIds += memberIdStr;
			}
		}
	}

}

/*
 * Form for adding, editing or viewing a people log, optionally tied to a service record. The mode,
 * a string resource id, sets the title, the menu, which fields are editable and which attachments
 * are sent. The constructors supply URL, log and mode, and the saved state carries them across
 * recreation. onCreateView finds the attachment view and the two recorder inputs, then
 * FormBinder.applyConfig fills the fields from buildDataSource and passes views to onFound. submit
 * validates the form, gathers files by mode, rejects totals over 8 MiB, renames files to
 * URL-encoded names and queues an UploadTask whose listener renames them back.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.moodlog.CommentLog;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.bean.moodlog.PeopleLogAttachFiles;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.NullConsumer;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MoodlogEditFragment extends Fragment implements View.OnClickListener,
		FormBinder.ViewFoundListener, AttachmentView.PostDeleteListener,
		InputViewWithRecorder.PostDeleteRequestListener {

	/**
	 * Set in onAttach, so the host must be a GridActivity; it is needed in onCreate for the date
	 * picker.
	 */
	private GridActivity activity;
	private ActionBar actionBar;
	private FormBinder viewConfigurator;
	private View rootView;
	private DateTimePickerBuilder datePicker;
	private InputViewWithRecorder contentInput, summaryInput;
	private AttachmentView attachmentView;
	/**
	 * Set true only by the four-argument constructor or restored state; it locks the belonger,
	 * publish date and address fields.
	 */
	private boolean serviceRecordMode = false;
	/**
	 * Original names, index-aligned with pendingFiles; entries for empty files stay null.
	 */
	private String fileNames[];
	private String serviceRecordId;
	/**
	 * Directory of the last non-empty file processed in collectAttachments.
	 */
	private String saveDir;
	/**
	 * Shared between collectAttachments, which fills and renames it, and the restore runnable
	 * built in submit.
	 */
	private ArrayList<File> pendingFiles = new ArrayList<File>();
	private String requestUrl;
	private PeopleLog peopleLog;
	/**
	 * A string resource id compared with moodlog_add, moodlog_edit, moodlog_view and
	 * service_record_add_mood_log, and also used as the title.
	 */
	private int mode;
	
	/**
	 * When the framework recreates the fragment it uses this constructor, and onCreate restores
	 * url, log, mode and the service record from the saved state.
	 */
	public MoodlogEditFragment() {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1092 delivers picked image paths under "return_image_path", each wrapped as an
		// AttachFile; code 819 asks the attachment view to add its captured file. Other codes and
		// cancelled results do nothing.
		if (requestCode == 1092
				&& resultCode == Activity.RESULT_OK) {
			// A RESULT_OK with code 1092 is expected to carry a data intent.
			ArrayList<String> resultList = data
					.getStringArrayListExtra("return_image_path");
			if (resultList != null) {
				ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();
				for (String string : resultList) {
					File file = new File(string);
					AttachFile attachFile = new AttachFile();
					attachFile.setAttachFileByFile(file);
					attachFiles.add(attachFile);
				}
				attachmentView.addAttachFiles(attachFiles);
			}
		}
		if (requestCode == 819
				&& resultCode == Activity.RESULT_OK) {
			attachmentView.addCapturedFile();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails if the fragment is placed in any other activity type.
		this.activity = (GridActivity) activity;
		this.actionBar = this.activity.getSupportActionBar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moodlog_publishdate:
			// Dates after today cannot be picked, and the picked date is written into the tapped
			// field.
			datePicker.notAllowAfterToday().setPickerCaller(v).showDatePicker();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the no-argument constructor leaves these fields at defaults, so they
		// are read back here under the keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			requestUrl = savedInstanceState.getString("requestUrl");
			peopleLog = (PeopleLog) savedInstanceState.getSerializable("peopleLog");
			mode = savedInstanceState.getInt("mode");
			serviceRecordId = savedInstanceState.getString("serviceRecordId");
			serviceRecordMode = savedInstanceState.getBoolean("serviceRecordMode");
		}
		setHasOptionsMenu(true);
		// Both callbacks cast the calling view to EditText; a cancel clears the field.
		datePicker = new DateTimePickerBuilder(activity) {

			@Override
			public void onCanceled(View pickerCaller) {
				((EditText) pickerCaller).setText("");
			}

			@Override
			public void onDatePicked(String date, View pickerCaller) {
				((EditText) pickerCaller).setText(date);
			}

		};
		// Field values come from buildDataSource when applyConfig runs.
		viewConfigurator = new FormBinder() {
			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				return buildDataSource();
			}
		};
		viewConfigurator.setOnViewFoundListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("requestUrl", requestUrl);
		outState.putSerializable("peopleLog", peopleLog);
		outState.putInt("mode", mode);
		outState.putString("serviceRecordId", serviceRecordId);
		outState.putBoolean("serviceRecordMode", serviceRecordMode);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.fragment_moodlog_edit, menu);
		// In view mode the second item of the inflated menu is hidden.
		if (mode == R.string.moodlog_view) {
			menu.getItem(1).setVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_moodlog_edit, container,
				false);
		// The comment list is built only in view mode.
		if (mode == R.string.moodlog_view) {
			setupCommentList((LinearLayout) rootView
					.findViewById(R.id.moodlog_comment_bottom));
		}
		attachmentView = (AttachmentView) rootView
				.findViewById(R.id.moodlog_attachment_view);
		attachmentView.setFragment(this);
		contentInput = (InputViewWithRecorder) rootView
				.findViewById(R.id.moodlog_content);
		summaryInput = (InputViewWithRecorder) rootView
				.findViewById(R.id.moodlog_summary);
		// Must come after the findViewById calls above, because buildDataSource runs from here
		// and uses those views.
		viewConfigurator.applyConfig(rootView, "Moodlog");
		return rootView;
	}

	@Override
	public void onFound(View view, FieldInfo fieldInfo) {
		// View mode disables every field view the binder reports.
		if (mode == R.string.moodlog_view) {
			view.setEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.moodlog_menu_submit:
			submit();
			break;
		case R.id.moodlog_menu_cancel:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
		// The keyboard is hidden after any menu item, including after submit.
		ToastUtil.hideKeyboard(activity,contentInput);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The mask limits the change to the home and title flags, turning both on.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE,
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// mode must be a valid string resource, because it is used as the title text.
		activity.mTitle = getString(mode);
		actionBar.setTitle(mode);
		InputView publishDate = (InputView) rootView
				.findViewById(R.id.moodlog_publishdate);
		publishDate.setOnClickListener(this);
		InputView belonger=(InputView) rootView
				.findViewById(R.id.moodlog_belonger);
		// In service record mode the fields that come from the record cannot be edited.
		if (serviceRecordMode) {
			belonger.setEnabled(false);
			publishDate.setEnabled(false);
			rootView.findViewById(R.id.moodlog_address).setEnabled(false);
		}
		attachmentView.setPostDeleteRequestListener(this);
		contentInput.setRecorderPostDeleteRequestListener(this);
		summaryInput.setRecorderPostDeleteRequestListener(this);
	}
	
	@Override
	public void postDeleteRequest(String id) {
		// The attachment id is appended as a query parameter, so id 42 gives the delete action URL
		// followed by "?peopleLogAttachFile.id=42".
		UploadTask task = new UploadTask(activity, HttpClientManager
				.peekInstance().getHttpClient(), activity
				.getString(R.string.action_attachment_delete)
				+ "?peopleLogAttachFile.id=" + id, null, null, false, false,
				null, new int[] { 0 });
		HttpClientManager.peekInstance().addRequest(task);
	}
	
	@SuppressLint("ValidFragment")
	public MoodlogEditFragment(String url, PeopleLog log, int mode) {
		this.requestUrl = url;
		this.peopleLog = log;
		this.mode = mode;
	}

	private void setupCommentList(LinearLayout comment) {
		ListView commentsListView = (ListView) comment
				.findViewById(R.id.moodlog_comment_listView);
		commentsListView.setAdapter(new CommentAdapter());
	}
	
	@SuppressLint("ValidFragment")
	public MoodlogEditFragment(String url, PeopleLog log, int mode,
			String serviceRecordId) {
		this.requestUrl = url;
		this.peopleLog = log;
		this.mode = mode;
		this.serviceRecordId = serviceRecordId;
		// Only this constructor turns service record mode on.
		this.serviceRecordMode = true;
	}

	private void convertAttachFiles(List<PeopleLogAttachFiles> peopleFiles,
			List<AttachFile> files) {
		// The target list is emptied first, so one list can be reused for each attachment group.
		files.clear();
		for (PeopleLogAttachFiles peopleFile : peopleFiles) {
			AttachFile file = new AttachFile();
			file.setFileName(peopleFile.getFileName());
			file.setFileActualUrl(peopleFile.getFileActualUrl());
			file.setId(peopleFile.getId() + "");
			files.add(file);
		}
	}
	
	/**
	 * Add mode, and the log made from a service record, send every attachment, while edit mode
	 * sends only the update lists; view mode sends empty lists. Each non-empty file is renamed in
	 * place to its URL-encoded name, e.g. "a b.jpg" becomes "a+b.jpg", and its original name is
	 * kept at the same index in fileNames so the response handler can rename it back.
	 */
	private void collectAttachments(Map<String, List<File>> attachments) {
		List<File> tempFiles = new LinkedList<File>();
		// An add from a service record counts as a new log, like a plain add.
		boolean newLog = mode == R.string.moodlog_add || mode == R.string.service_record_add_mood_log;
		pendingFiles.clear();
		if (mode == R.string.moodlog_edit) {
			pendingFiles.addAll(attachmentView.getAttachmentsListForUpdate());
		} else if (newLog) {
			pendingFiles.addAll(attachmentView.getAttachmentsList());
		}
		// Sized to all pending files, so skipped empty files leave null slots.
		fileNames = new String[pendingFiles.size()];
		for (int i = 0; i < pendingFiles.size(); i++) {
			File file = pendingFiles.get(i);
			// Files with length 0, which also covers missing files, are neither renamed nor sent.
			if (file.length() == 0) {
				continue;
			}
			fileNames[i] = file.getName();
			// Taken from each non-empty file's own path, e.g. "/sdcard/x/a.jpg" gives "/sdcard/x/".
			saveDir = file.getPath().substring(0,
					file.getPath().length() - file.getName().length());
			try {
				String fileName = URLEncoder.encode(file.getName(), "utf-8");
				// If the rename fails, the file is sent under its original name and pendingFiles
				// keeps the original File.
				if (file.renameTo(new File(saveDir + fileName))) {
					file = new File(saveDir + fileName);
					// the file that gets its own name back after the send
					pendingFiles.set(i, file);
				}
			} catch (UnsupportedEncodingException e) {
				NullConsumer.consume(e);
			}
			tempFiles.add(file);
		}
		attachments.put("attachFiles", tempFiles);
		List<File> tempContentFiles = new LinkedList<File>(), tempSummaryFiles = new LinkedList<File>();
		// Recordings follow the same mode rule: all for a new log, only those for update when
		// editing, none when viewing.
		if (newLog) {
			for (SoundRecorder recorder : contentInput.getRecorders()) {
				tempContentFiles.add(recorder.getOutputFile());
			}
			for (SoundRecorder recorder : summaryInput.getRecorders()) {
				tempSummaryFiles.add(recorder.getOutputFile());
			}
		} else if (mode == R.string.moodlog_edit) {
			for (SoundRecorder recorder : contentInput.getRecordersForUpdate()) {
				tempContentFiles.add(recorder.getOutputFile());
			}
			for (SoundRecorder recorder : summaryInput.getRecordersForUpdate()) {
				tempSummaryFiles.add(recorder.getOutputFile());
			}
		}
		attachments.put("contentAttachFiles", tempContentFiles);
		attachments.put("summaryAttachFiles", tempSummaryFiles);
	}

	private void submit() {
		// A recording can stand in for typed content, so the content field is no longer required
		// once one exists.
		if (contentInput.getRecorders().size() > 0) {
			viewConfigurator.ignoreRequired(R.id.moodlog_content);
		}
		Map<String, String> params = viewConfigurator.getRequestParams();
		if (!viewConfigurator.validateRequestParams(params)) {
			return;
		}
		if (mode == R.string.moodlog_edit) {
			// Edit mode needs peopleLog to be non-null so the server can match the existing log.
			params.put("peopleLog.id", peopleLog.getId() + "");
		}
		// The organization id always comes from the current organization, not from the log.
		params.put("peopleLog.organization.id", CommonVariable.CURRENTORGLIST
				.getCurrentOrg().getId()
				+ "");
		Map<String, List<File>> attachments = new HashMap<String, List<File>>();
		collectAttachments(attachments);
		int fileSize = 0;
		boolean hasAttachment = false;
		// Any non-empty group counts, so a single summary recording sets hasAttachment to true and
		// adds its length to the total.
		for (List<File> files : attachments.values()) {
			if (files.size() > 0) {
				for (File file : files) {
					fileSize += file.length();
 				}
				hasAttachment = true;
			}
		}
		// The byte total is compared with 8 MiB (8,388,608 bytes).
		if (fileSize > 8 * 1024 * 1024) {
			ToastUtil.showToast("附件总量不得超过8M", false);
			return;
		}
		// Sent as the text "true" or "false".
		params.put("peopleLog.isAttachment", hasAttachment + "");
		if (serviceRecordMode) {
			params.put("peopleLog.serviceRecordId", serviceRecordId);
			// Service record mode needs peopleLog and its organization to be non-null.
			params.put("peopleLog.organization.orgName", peopleLog
					.getOrganization().getOrgName());
		}

		// Copied into a final local so the anonymous listener can read it.
		final boolean leftOnQueue = hasAttachment;
		// Gives the renamed files their original names back, after the upload ends either way.
		final Runnable restoreNames = new Runnable() {
			@Override
			public void run() {
				// Each File in pendingFiles gets back the name stored at the same index; empty
				// files are skipped, matching their null slots.
				for (int i = 0; i < pendingFiles.size(); i++) {
					File oriFile = pendingFiles.get(i);
					if (oriFile.length() == 0) {
						continue;
					}
					oriFile.renameTo(new File(oriFile.getParentFile(), fileNames[i]));
				}
			}
		};
		ResponseListener listener = new ResponseListener() {
			@Override
			public void onReceive(String message, int... code) {
				// The renames run on a separate thread after success and after failure alike.
				new Thread(restoreNames).start();
				// With attachments the fragment has already left its activity, so the field is used.
				ToastUtil.hideKeyboard(activity,rootView);
				// Without attachments the form closes only after success; on failure it stays open
				// and shows the error.
				if (!leftOnQueue) {
					activity.getSupportFragmentManager().popBackStack();
				}
			}
			@Override
			public void onFail(String errorMsg, int... errorCode) {
				new Thread(restoreNames).start();
				ToastUtil.showToast(errorMsg, false);
			}
		};
		// Form params are converted to name-value pairs, and the file map goes with them when
		// hasAttachment is true.
		UploadTask task = new UploadTask(activity, HttpClientManager
				.peekInstance().getHttpClient(), requestUrl,
				RequestParams.toNameValuePairs(params), hasAttachment,
				attachments, false, true, listener , new int[] { -1 });
		HttpClientManager.peekInstance().addRequest(task);
		// With attachments the form closes at once while the upload continues in the queue.
		if (hasAttachment) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Fills the form from the log passed in, or gives a new log today's date and the current user
	 * as its belonger; publish dates use yyyy-MM-dd. Each attachment group is converted into the
	 * same reused list.
	 */
	protected SparseArray<Object> buildDataSource() {
		SparseArray<Object> dataSource = new SparseArray<Object>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// A null log means a new entry; otherwise its stored values fill the form for edit or
		// view.
		if (peopleLog != null) {
			dataSource.put(R.id.moodlog_title, peopleLog.getTitle());
			dataSource.put(R.id.moodlog_belonger,peopleLog.getBelonger());
			// The stored publish date must be non-null to be formatted.
			dataSource.put(R.id.moodlog_publishdate,format.format(peopleLog.getPublishDate()));
			dataSource.put(R.id.moodlog_address, peopleLog.getAddress());
			dataSource.put(R.id.moodlog_content, peopleLog.getContents());
			dataSource.put(R.id.moodlog_summary, peopleLog.getSummary());
			ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();
			if (null != peopleLog.getPeopleLogContentFiles()) {
				convertAttachFiles(peopleLog.getPeopleLogContentFiles(),attachFiles);
				contentInput.loadAttachFiles(attachFiles);
			}
			if (null != peopleLog.getPeopleLogSummaryFiles()) {
				convertAttachFiles(peopleLog.getPeopleLogSummaryFiles(),attachFiles);
				summaryInput.loadAttachFiles(attachFiles);
			}
			if (null != peopleLog.getPeopleLogFiles()) {
				convertAttachFiles(peopleLog.getPeopleLogFiles(), attachFiles);
				attachmentView.addAttachFiles(attachFiles);
			}
			// View mode also disables the attachment buttons and the recorder inputs.
			if (mode == R.string.moodlog_view) {
				attachmentView.disableButtons();
				contentInput.disable();
				summaryInput.disable();
			}
		} else {
			// A new log defaults to the current user as belonger and today as publish date.
			dataSource.put(R.id.moodlog_belonger, ToastUtil.getCurrentUserName());
			dataSource.put(R.id.moodlog_publishdate, format.format(new Date()));
		}
		return dataSource;
	}

	private class CommentAdapter extends BaseAdapter {
		/**
		 * Taken from the log when one exists, otherwise an empty list.
		 */
		List<CommentLog> comments = null;   
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		public CommentAdapter() {
			if (peopleLog != null) {
				comments = peopleLog.getComments();
			} else {
				comments = new ArrayList<CommentLog>();
			}
		}
		@Override
		public int getCount() {
			// An empty list still reports one row, so the placeholder text can be shown.
			return comments.size() == 0 ? 1 : comments.size();
		}
		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}
		@Override
		public long getItemId(int position) {
			// the placeholder row shown for an empty list has no comment behind it
			if (comments.size() == 0) {
				return position;
			}
			return comments.get(position).getId();
		}
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A TextView is created only when no recycled view is given; color and pixel size are
			// set only at creation.
			if (contentView == null) {
				contentView = new TextView(activity);
				TextView tv = (TextView) contentView;
				tv.setTextColor(getResources().getColor(R.color.Black));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
			}
			if (comments.size() == 0) {
				((TextView) contentView).setText("暂无点评");
				return contentView;
			}
			CommentLog c = (CommentLog) getItem(position);
			// Joins the commenting user, the yyyy-MM-dd comment date and the comment text with
			// fixed Chinese connector words.
			String commentInfo = c.getCommentUser() + " 在 " + dateFormat.format(c.getCommentTime()) + " 点评: " + c.getComments();
			((TextView) contentView).setText(commentInfo);
			return contentView;
		}
	}
}

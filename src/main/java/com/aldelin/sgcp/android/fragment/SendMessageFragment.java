/*
 * Composes and sends a platform message in one of three modes chosen by the "action" argument:
 * reply, forward, or new when no action is given. onCreate reads the action and source message,
 * and onCreateView binds the inputs and calls populateForm to prefill them. Tapping the receiver
 * field opens SelectContacterActivity, and its result fills receiverIds and the displayed names.
 * The send menu item runs sendMessage, which validates input, builds request parameters and
 * collects attachments, renaming them to URL-encoded names. restoreAttachmentNames renames them
 * back after the response, using attachFiles and attachmentNames, which share indexes.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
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

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.SelectContacterActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessageSendType;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessageType;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessagesAttachFile;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.util.sound_recorder.SoundRecorder;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendMessageFragment extends Fragment implements View.OnClickListener {

	/** 当前的附件 */
	private ArrayList<File> attachFiles = new ArrayList<File>();
	/** 附件的文件名 */
	private String[] attachmentNames;
	/** 附件的存放位置 */
	private String attachmentDir;
	/**
	 * Last contacts and groups picked in the selector; they are sent back to it as the
	 * preselection and replaced on each new result.
	 */
	private ArrayList<ContactMobileManage> checkedContacts;
	private ArrayList<ContactMobileManage> checkedGroups;
	private PlatformMessage platformMessage;
	private View rootView;
	private InputView receiverInput;
	private InputView titleInput;
	private InputViewWithRecorder contentInput;
	private InputView replyContentInput;
	/**
	 * Comma-separated ids of the chosen contacts followed by groups, for example "3,7,12"; it
	 * stays empty until the selector returns.
	 */
	private String receiverIds = "";
	private Action action;
	/**
	 * When true, the selector is asked to check all receivers instead of receiving the preselected
	 * contacts.
	 */
	private boolean selectAllReceivers;
	private AttachmentView attachmentView;
	private ActionBar actionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_sendmessage, container,
				false);
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		// action is read in onCreate, which runs before onCreateView, so the title matches the
		// mode.
		if (action == Action.Reply) {
			actionBar.setTitle(R.string.title_reply);
			// Only the reply mode binds this field, so it stays null otherwise; populateForm
			// touches it only in its reply branch.
			replyContentInput = (InputView) rootView
					.findViewById(R.id.reply_content);
			replyContentInput.setEnabled(false);
			replyContentInput.setVisibility(View.VISIBLE);
		} else if (action == Action.Forward) {
			actionBar.setTitle(R.string.title_forward);
		} else {
			actionBar.setTitle(R.string.txt_sendmessage);
		}
		setHasOptionsMenu(true);
		receiverInput = (InputView) rootView.findViewById(R.id.iv_receiver);
		titleInput = ((InputView) rootView.findViewById(R.id.iv_title));
		contentInput = (InputViewWithRecorder) rootView
				.findViewById(R.id.msg_content);

		attachmentView = (AttachmentView) rootView
				.findViewById(R.id.msg_attachment_view);
		attachmentView.setFragment(this);
		receiverInput.setOnClickListener(this);
		// Must run after all the inputs and attachmentView are bound, because it writes into them.
		populateForm();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments, action and platformMessage stay null, which gives an empty
			// new-message form.
			action = (Action) bundle.getSerializable("action");
			platformMessage = (PlatformMessage) bundle
					.getSerializable("platformMessage");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.home:
		case android.R.id.home:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.msg_menu_sumbie:
			sendMessage();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void populateForm() {
		// Reply fills the receiver with the sender's name and locks that field, and shows the
		// original content in the disabled reply field.
		if (action == Action.Reply && platformMessage != null) {
			receiverInput.getEditText().setText(
					platformMessage.getSender().getName());
			replyContentInput.getEditText().setText(
					platformMessage.getContent());
			titleInput.getEditText().setText(platformMessage.getTitle());
			receiverInput.setEnabled(false);
			contentInput.setTitle("");
		} else if (action == Action.Forward && platformMessage != null) {
			titleInput.getEditText().setText(platformMessage.getTitle());
			contentInput.setText(platformMessage.getContent());
			// Forward copies only the URL and file name of each source attachment into an
			// AttachFile. It loads the list into both the attachment view and the content input;
			// with no attachments, both are cleared.
			if (platformMessage.getPmAttachFiles() == null
					|| platformMessage.getPmAttachFiles().size() <= 0) {
				attachmentView.clearAll();
				contentInput.clearAll();
			} else {
				List<AttachFile> files = new ArrayList<AttachFile>();
				for (PlatformMessagesAttachFile file : platformMessage
						.getPmAttachFiles()) {
					AttachFile attachFile = new AttachFile();
					attachFile.setFileActualUrl(file.getFileActualUrl());
					attachFile.setFileName(file.getFileName());
					files.add(attachFile);
				}
				attachmentView.addAttachFiles(files);
				contentInput.loadAttachFiles(files);
			}
		}
	}

	private void sendMessage() {
		String receiverInputStr = receiverInput.getContent();
		if (receiverInputStr.trim().equals("")) {

			ToastUtil.showToast("收件人不能为空!", false);
			return;
		}
		String titleInputStr = titleInput.getContent();
		if (titleInputStr.trim().equals("")) {
			ToastUtil.showToast("标题不能为空!", false);
			return;
		}
		// The default endpoint is the send action, and reply switches it to the reply endpoint
		// below.
		String msg = getActivity().getString(R.string.action_inbox_sendmsg);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("platformMessage.title", titleInputStr);
		params.put("platformMessage.content", contentInput.getText());
		// Forward also takes the else branch below, where these same two keys are set again to
		// "0".
		if (action == Action.Forward) {
			params.put("platformMessage.messageType",
					PlatformMessageType.GENERAL_MESSAGE + "");
			params.put("platformMessage.sendType",
					PlatformMessageSendType.MANUAL_SNED + "");
		}
		// Reply addresses the original sender by id and name and links to the original message id.
		// The other modes use receiverIds from the selector.
		if (action == Action.Reply) {
			params.put("platformMessage.replyMessageId", platformMessage.getId()
					+ "");
			params.put("platformMessage.receiverId",
					platformMessage.getSender().getId() + "");
			params.put("platformMessage.receiverNames",
					platformMessage.getSender().getName());
			msg = getActivity().getString(R.string.action_inmsg_reply);
		} else {
			params.put("userReceivers", receiverIds);
			params.put("platformMessage.messageType", "0");
			params.put("platformMessage.sendType", "0");
		}
		List<File> fileList = new ArrayList<File>();
		collectAttachments(fileList);
		// The request is sent only if the content is non-blank or there is at least one file;
		// otherwise a toast is shown.
		if (!contentInput.getText().toString().trim().equals("") || fileList.size() != 0) {
			int fileSize = 0;
			if (fileList.size() > 0) {
				for (File file : fileList) {
					fileSize += file.length();
				}
			}
			// The limit is 8 * 1024 * 1024 = 8,388,608 bytes; for example, two 5 MB files are
			// rejected. The names are restored here because collectAttachments has already renamed
			// the files.
			if (fileSize > 8 * 1024 * 1024) {
				restoreAttachmentNames();
				ToastUtil.showToast("附件总量不得超过8M", false);
			} else {
				UploadTask postTask = new UploadTask(getActivity(),
						HttpClientManager.getInstance().getClient(), msg,
						RequestParams.fromMap(params), fileList, false, true,
						new ResponseListener() {
							@Override
							public void onReceive(String result, int... what) {
								// Names are restored on a separate thread while the fragment pops
								// itself off the back stack.
								new Thread(new Runnable() {
									@Override
									public void run() {
										restoreAttachmentNames();
									}
								}).start();
								getActivity().getSupportFragmentManager().popBackStack();
							}

							@Override
							public void onFail(String msg, int... what) {
								// A failure also restores the names, shows the server message and
								// closes the form.
								restoreAttachmentNames();
								ToastUtil.showToast(msg, false);
								getActivity()
										.getSupportFragmentManager()
										.popBackStack();
							}
						}, new int[] { 0 });
				HttpClientManager.getInstance().execute(postTask);
			}
		} else {
			ToastUtil.showToast("", false);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1092 returns a list of image paths, and each path becomes an AttachFile
		// added to the view.
		if (requestCode == 1092
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<String> paths = data
					.getStringArrayListExtra("return_image_path");
			if (paths != null) {
				ArrayList<AttachFile> files = new ArrayList<AttachFile>();
				for (String path : paths) {
					File file = new File(path);
					AttachFile attachFile = new AttachFile();
					attachFile.setAttachFileByFile(file);
					files.add(attachFile);
				}
				attachmentView.addAttachFiles(files);
			}
		}
		// Request code 819 lets the attachment view add the file it captured itself.
		if (requestCode == 819
				&& resultCode == Activity.RESULT_OK) {
			attachmentView.addCapturedFile();
		}

		// Request code 100 is the contact selector started in onClick.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			checkedContacts = (ArrayList<ContactMobileManage>) data
					.getSerializableExtra("checkedList");
			checkedGroups = (ArrayList<ContactMobileManage>) data
					.getSerializableExtra("checkedGroup");
			StringBuilder checkedNames = new StringBuilder();
			StringBuilder checkedUsers = new StringBuilder();
			// checkedNames collects ids and checkedUsers collects display names, contacts first
			// and then groups, each followed by a comma. The trailing comma is removed below, so
			// contacts 3 and 7 plus group 12 give "3,7,12".
			if (checkedContacts != null && checkedContacts.size() > 0) {
				for (ContactMobileManage c : checkedContacts) {
					checkedNames.append(c.getId() + ",");
					checkedUsers.append(c.getName() + ",");
				}
			}
			if (checkedGroups != null && checkedGroups.size() > 0) {
				for (ContactMobileManage g : checkedGroups) {
					checkedNames.append(g.getId() + ",");
					checkedUsers.append(g.getName() + ",");
				}
			}
			if (checkedNames.length() > 0) {
				checkedNames.deleteCharAt(checkedNames.lastIndexOf(","));
			}
			if (checkedUsers.length() > 0) {
				checkedUsers.deleteCharAt(checkedUsers.lastIndexOf(","));
			}
			receiverIds = checkedNames.toString();
			receiverInput.getEditText().setText(checkedUsers.toString());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void restoreAttachmentNames() {
		// Renames each attachment back to the name saved at the same index. Zero-length files were
		// skipped during collection, so their slots in attachmentNames stay null and they are
		// skipped here too.
		for (int i = 0; i < attachFiles.size(); i++) {
			File file = attachFiles.get(i);
			if (file.length() != 0) {
				file.renameTo(new File(file.getParentFile(), attachmentNames[i]));
			}
		}
	}

	/**
	 * 从附件列表收集所有的附件,并对附件进行重新命名
	 * 
	 * @param resultFiles
	 *            要返回的文件集合
	 */
	private void collectAttachments(List<File> resultFiles) {
		// attachFiles is refilled from the view on every send. Voice recordings go into the result
		// unchanged and ahead of the attachments.
		attachFiles.clear();
		attachFiles.addAll(attachmentView.getAttachmentsList());
		for (SoundRecorder soundRecorder : contentInput.getRecorders()) {
			resultFiles.add(soundRecorder.getOutputFile());
		}
		attachmentNames = new String[attachFiles.size()];
		for (int i = 0; i < attachFiles.size(); i++) {
			File file = attachFiles.get(i);
			// Zero-length files, including missing ones whose length is 0, are left out of the
			// upload, and their name slot stays null.
			if (file.length() == 0) {
				continue;
			}
			attachmentNames[i] = file.getName();
			String path = file.getPath();
			int len = file.getName().length();
			// Keeps the directory prefix with its trailing separator, so "/sdcard/a/b c.jpg" gives
			// "/sdcard/a/" and the new name "b+c.jpg".
			attachmentDir = path.substring(0, path.length() - len);
			File newFile = file;
			try {
				String encodeFileName = URLEncoder.encode(file.getName(),
						"utf-8");
				// If the rename fails, the file is uploaded under its old name and attachFiles
				// keeps the original, so restoring renames it to itself.
				if (newFile.renameTo(new File(attachmentDir + encodeFileName))) {
					newFile = new File(attachmentDir + encodeFileName);
					// the file that is renamed back after the send
					attachFiles.set(i, newFile);
				}
			} catch (UnsupportedEncodingException e) {
				NullConsumer.accept(e);
			}
			resultFiles.add(newFile);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_receiver) {
			Intent intent = new Intent();
			// Either the select-all flag or the previously chosen contacts is passed, never both.
			// Groups are passed in either case.
			if (selectAllReceivers) {
				intent.putExtra("ischeckAll", true);
			} else {
				if (checkedContacts != null) {
					intent.putExtra("hasSelectedContacts", checkedContacts);
				}
			}
			if (checkedGroups != null) {
				intent.putExtra("hasSelectedGroupContacts", checkedGroups);
			}
			intent.setClass(getActivity(), SelectContacterActivity.class);
			// Request code 100 matches the contact branch in onActivityResult.
			startActivityForResult(intent, 100);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first leaves only the send menu's items in this fragment's menu.
		menu.clear();
		inflater.inflate(R.menu.menu_msg_send, menu);
	}

}

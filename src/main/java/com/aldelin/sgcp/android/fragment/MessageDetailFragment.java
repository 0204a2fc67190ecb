package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessagesAttachFile;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 平台消息详情：阅读（收件箱中未读的消息标为已读）、回复、转发与删除
 */
public class MessageDetailFragment extends Fragment {
	private ArrayList<PlatformMessage> platformMessages;
	private int currentPosition;
	/** 发件箱中的消息只读，不能回复 */
	private boolean readOnly;
	private PlatformMessage platformMessage;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		platformMessages = (ArrayList<PlatformMessage>) bundle.getSerializable("platformMessages");
		currentPosition = bundle.getInt("currentPosition");
		readOnly = bundle.getBoolean("listType");
		platformMessage = platformMessages.get(currentPosition);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message_detail, container, false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.txt_message_detail);
		((TextView) rootView.findViewById(R.id.msg_detail_title)).setText(platformMessage.getTitle());
		((TextView) rootView.findViewById(R.id.msg_detail_sender)).setText(readOnly
				? getString(R.string.txt_message_receivers, platformMessage.getReceiverNames())
				: getString(R.string.txt_message_sender, platformMessage.getSenderName()));
		((TextView) rootView.findViewById(R.id.msg_detail_time)).setText(platformMessage.getSendDateStr());
		((TextView) rootView.findViewById(R.id.msg_detail_content)).setText(platformMessage.getContent());
		TextView attachmentsView = (TextView) rootView.findViewById(R.id.msg_detail_attachments);
		if (platformMessage.getPmAttachFiles() != null && platformMessage.getPmAttachFiles().size() > 0) {
			StringBuilder names = new StringBuilder();
			for (PlatformMessagesAttachFile file : platformMessage.getPmAttachFiles()) {
				names.append(file.getFileName()).append('\n');
			}
			attachmentsView.setText(names.toString().trim());
		} else {
			attachmentsView.setVisibility(View.GONE);
		}
		if (!readOnly && platformMessage.getReadState() != null && platformMessage.getReadState() == 0) {
			markRead();
		}
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_message_detail, menu);
		// 发件箱与系统消息（无发送人）不能回复
		menu.findItem(R.id.msg_menu_reply).setVisible(!readOnly && platformMessage.getSender() != null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.msg_menu_reply:
			openSendMessage(Action.Reply);
			break;
		case R.id.msg_menu_forward:
			openSendMessage(Action.Forward);
			break;
		case R.id.msg_menu_delete:
			deleteMessage();
			break;
		}
		return true;
	}

	private void openSendMessage(Action action) {
		Bundle args = new Bundle();
		args.putSerializable("action", action);
		args.putSerializable("platformMessage", platformMessage);
		Fragment fragment = new SendMessageFragment();
		fragment.setArguments(args);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void markRead() {
		UploadTask task = new UploadTask(getActivity(), HttpClientManager.peekInstance().getHttpClient(),
				getString(R.string.action_inmsg_read) + "?platformMessage.id=" + platformMessage.getId(),
				null, null, false, false, new ResponseListener() {
					@Override
					public void onReceive(String result, int... what) {
						platformMessage.setReadState(1);
					}

					@Override
					public void onFail(String result, int... what) {
					}
				}, 0);
		HttpClientManager.peekInstance().addRequest(task);
	}

	private void deleteMessage() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ids", platformMessage.getId() + "");
		UploadTask task = new UploadTask(getActivity(), HttpClientManager.peekInstance().getHttpClient(),
				getString(R.string.action_inmsg_delete), RequestParams.toNameValuePairs(params), null,
				false, true, new ResponseListener() {
					@Override
					public void onReceive(String result, int... what) {
						platformMessages.remove(platformMessage);
						if (isAdded()) {
							getActivity().getSupportFragmentManager().popBackStack();
						}
					}

					@Override
					public void onFail(String result, int... what) {
						ToastUtil.showToast(result, false);
					}
				}, 0);
		HttpClientManager.getInstance(getActivity()).execRequestWithProgress(task);
	}
}

/*
 * A full-screen, title-less form for writing a comment on one mood log entry. onCreate reads the
 * entry id and title from the intent and wires both buttons to onClick. Sending non-empty text
 * goes through sendComment, which posts the id and text and closes the screen once the server
 * answers.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.SelectorDrawableTextView;

import java.util.HashMap;
import java.util.Map;

public class MoodCommentActivity extends Activity implements View.OnClickListener{
	private SelectorDrawableTextView cancelButton;
	private SelectorDrawableTextView sendButton;
	private long logId;
	private EditText commentEdit;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this request and the
		// fullscreen flag come ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// If the intent has no logId extra this is -1, and sendComment posts that value unchanged.
		logId = getIntent().getLongExtra("logId", -1);
		String title = getIntent().getStringExtra("title");
		setContentView(R.layout.activity_moodcomment_edit);
		commentEdit = (EditText)findViewById(R.id.moodcomment_edittext);
		commentEdit.requestFocus();
		cancelButton = (SelectorDrawableTextView)findViewById(R.id.moodcomment_cancel);
		sendButton = (SelectorDrawableTextView)findViewById(R.id.moodcomment_send);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		TextView titleTextView = (TextView)findViewById(R.id.moodcomment_title);
		titleTextView.setText(title);
	}
	
	private void sendComment() {
		Map<String, String> params = new HashMap<String, String>();
		// Both values are sent as form fields; the long id is turned into its decimal string.
		params.put("logId", logId + "");
		params.put("comment.comments", commentEdit.getText().toString());
		UploadTask uploadTask = new UploadTask(
				this,
				HttpClientManager.peekInstance().getHttpClient(),
				getString(R.string.action_commentlog_save),
				com.aldelin.sgcp.util.http.RequestParams
						.toNameValuePairs(params), null, false, true,
				new ResponseListener() {
					@Override
					public void onReceive(String jsonString,
							int... resultStatus) {
						// Only a body that is exactly "true" counts as success. In either case the
						// screen closes after the toast.
						if(jsonString.equals("true")){
							ToastUtil.showToast(R.string.moodlog_comment_success, false);
						}else{
							ToastUtil.showToast(R.string.moodlog_comment_failure, false);
						}
						finish();
					}

					// On failure the screen stays open with the typed text still in place, so the
					// user can send again.
					@Override
					public void onFail(String result, int... resultStatus) {
						ToastUtil.showToast(R.string.error_msg_invalid, false);
						NullConsumer.consume(result);
					}
				}, new int[] { -1 });
		HttpClientManager.getInstance(this).execRequestWithProgress(uploadTask);
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moodcomment_cancel:
			finish();
			break;
		case R.id.moodcomment_send:
			// Blank input is not sent. Instead the send button is recoloured and the form stays
			// open.
			if(ToastUtil.isNotEmpty(commentEdit.getText().toString())){
				sendComment();
			}else{
				ToastUtil.showToast(R.string.moodlog_no_empty_comment, false);
				sendButton.setTextColor(getResources().getColor(R.color.Brown));
			}
			break;
		}
	}
}

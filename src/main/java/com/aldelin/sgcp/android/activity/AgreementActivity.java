package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.BaseActivity;

/**
 * 用户隐私协议
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.agreement_title);
		TextView text = new TextView(this);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText(R.string.agreement_text);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(text);
		setContentView(scrollView);
	}
}

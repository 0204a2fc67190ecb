/*
 * Shows the mood log list fragment inside a GridActivity, optionally passing along an entry id
 * from the intent.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.MoodLogListFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.util.ToastUtil;

public class MoodLogActivity extends GridActivity {
	private MoodLogListFragment logFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the earlier fragment, so the setup below
		// runs only on first creation.
		if (savedInstanceState != null)
			return;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String hasSelectedId = getIntent().getStringExtra("data_id");

		logFragment = new MoodLogListFragment();
		Bundle bundle = new Bundle();
		// The id is forwarded only if it is non-empty and numeric; otherwise the fragment gets an
		// empty bundle.
		if (ToastUtil.isNotEmpty(hasSelectedId)
				&& ToastUtil.isNumeric(hasSelectedId)) {
			bundle.putString("id", hasSelectedId);
		}
		logFragment.setArguments(bundle);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, logFragment);
		transaction.commit();
	}
}

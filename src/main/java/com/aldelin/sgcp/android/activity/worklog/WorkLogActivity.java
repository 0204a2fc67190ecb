package com.aldelin.sgcp.android.activity.worklog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;

/**
 * The work-log module of the workbench: hosts WorkLogFragment.
 */
public class WorkLogActivity extends GridActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself.
		if (savedInstanceState != null)
			return;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment()).commit();
	}

	/** The screen this activity hosts */
	protected Fragment createFragment() {
		return new WorkLogFragment();
	}
}

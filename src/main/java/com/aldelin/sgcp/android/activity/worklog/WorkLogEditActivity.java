package com.aldelin.sgcp.android.activity.worklog;

import androidx.fragment.app.Fragment;

/**
 * Hosts WorkLogEditFragment; the extras "action" and "mWorkDiary" become its arguments.
 */
public class WorkLogEditActivity extends WorkLogActivity {

	@Override
	protected Fragment createFragment() {
		WorkLogEditFragment fragment = new WorkLogEditFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}

package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.HomeTabFragment;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.android.service.LocationService;
import com.aldelin.sgcp.android.service.MessageService;

/**
 * 主界面：工作台、互动、通讯录三个标签（HomeTabFragment）
 */
public class GuidanceByTabActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// On recreation the fragment manager restores the tabs itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new HomeTabFragment()).commit();
			// the session begins: business push and location reporting
			startService(new Intent(this, MessageService.class));
			startService(new Intent(this, LocationService.class));
		}
	}
}

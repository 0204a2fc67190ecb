package com.aldelin.sgcp.android.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.HomeTabFragment;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.android.service.LocationService;
import com.aldelin.sgcp.android.service.MessageService;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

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
			// the session begins: business push, and location reporting once the user allows it
			startService(new Intent(this, MessageService.class));
			// from Android 12 the precise location is only asked for together with the approximate one
			RxPermissions.getInstance(this)
					.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
					.subscribe(new Action1<Boolean>() {
						@Override
						public void call(Boolean granted) {
							if (granted) {
								startService(new Intent(GuidanceByTabActivity.this, LocationService.class));
							}
						}
					});
		}
	}
}

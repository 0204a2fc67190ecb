/*
 * Shows the safety settings screen: a switch that stores whether the gesture lock is on, and two
 * entries for changing the gesture or the account password. The switch state lives in the private
 * shared preferences under the haveLock key. It is read when the view is built and written on
 * every toggle. The host activity captured in onAttach serves preferences, the action bar and
 * navigation, so onAttach must run before the other callbacks.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LockSetupActivity;
import com.aldelin.sgcp.widget.SlideSwitchView;

public class SafetySettingFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private AppCompatActivity activity;

	/**
	 * Writes the new state with commit(), so the preference is on disk before the callback
	 * returns.
	 */
	private SlideSwitchView.OnSwitchChangeListener switchListener = new SlideSwitchView.OnSwitchChangeListener() {
		@Override
		public void onSwitchChanged(SlideSwitchView view, boolean isChecked) {
			SharedPreferences.Editor editor = activity.getSharedPreferences("sgcp_sp_name",
					Context.MODE_PRIVATE).edit();
			editor.putBoolean("haveLock", isChecked);
			editor.commit();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be an AppCompatActivity; any other host throws
		// ClassCastException here.
		this.activity = (AppCompatActivity) activity;

		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On restore the already-inflated view is reused, keeping its listeners and switch state
		// instead of re-reading preferences.
		if (savedInstanceState != null && rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_setting_safe, container, false);
		rootView.findViewById(R.id.safety_change_gesture_pwd).setOnClickListener(this);
		rootView.findViewById(R.id.safety_change_pwd).setOnClickListener(this);
		SlideSwitchView ssv = (SlideSwitchView) rootView.findViewById(R.id.safety_gesture_pwd_switcher);
		SharedPreferences preference = activity.getSharedPreferences(
				"sgcp_sp_name", Context.MODE_PRIVATE);
		// With no stored value the lock counts as on.
		ssv.setChecked(preference.getBoolean("haveLock", true));
		ssv.setOnChangeListener(switchListener);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up pops this fragment off the back stack, returning to the screen that added it.
			activity.getSupportFragmentManager().popBackStack();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		ActionBar supportActionBar = activity.getSupportActionBar();
		supportActionBar.setTitle(R.string.setting_common_saft);
		supportActionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.safety_change_gesture_pwd:
			Intent intent = new Intent(activity, LockSetupActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.safety_change_pwd:
			FragmentTransaction transaction = activity
					.getSupportFragmentManager().beginTransaction();
			Fragment changePwdFragment = new ChangePasswordFragment();
			// Replacing the whole content area and adding to the back stack lets Back or Up return
			// here.
			transaction.replace(android.R.id.content, changePwdFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		}

	}

}

package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.DeviceInfo;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutMeFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView aboutView = new TextView(getActivity());
		aboutView.setGravity(Gravity.CENTER);
		aboutView.setText(getString(R.string.app_name) + "\n"
				+ getString(R.string.about_me_version, DeviceInfo.getVersionName(getActivity())));
		return aboutView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		supportActionBar.setTitle(R.string.setting_about_me);
		supportActionBar.setDisplayHomeAsUpEnabled(true);
	}
}

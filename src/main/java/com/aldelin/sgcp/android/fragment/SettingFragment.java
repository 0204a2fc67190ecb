/*
 * Drives the settings screen, where each row opens a sub-screen fragment or the agreement
 * activity, logs out, clears the cache, or runs a server version check. The cache size is measured
 * on every resume and dropped on pause, with -1 marking it as not yet measured, and cleanup only
 * acts on a measured value. The version check sends signed parameters and parses the wrapped
 * reply. When an update is pending it opens a dialog whose actions go to UpdateDialogListener and,
 * after download, ApkDownloadTask.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.AgreementActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.bean.AppVersionInfo;
import com.aldelin.sgcp.bean.VersionWrapp;
import com.aldelin.sgcp.update.dialog.VersionUpdateDialog;
import com.aldelin.sgcp.util.StoragePaths;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.bitmap.FileUtils;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestInfo;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.voip.VoipClientManager;

public class SettingFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	/** cache的大小 **/
	private long cacheSize = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onOptionsItemSelected receives the Up button.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// resume fragments
		if (savedInstanceState != null && rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);

		rootView.findViewById(R.id.setting_safety).setOnClickListener(this);
		rootView.findViewById(R.id.ll_privacy_agreement).setOnClickListener(this);
		rootView.findViewById(R.id.setting_exit).setOnClickListener(this);
		rootView.findViewById(R.id.setting_clear_cache).setOnClickListener(this);
		rootView.findViewById(R.id.setting_about_me).setOnClickListener(this);
		// 软件版本检测
		rootView.findViewById(R.id.setting_check_update).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppCompatActivity sActivity = (AppCompatActivity) getActivity();
		ActionBar supportActionBar = sActivity.getSupportActionBar();
		supportActionBar.setTitle(R.string.setting);
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		// Only measures when the size is unknown, which after onPause is every resume; the label
		// shows the formatted size of the cache folder under the storage root.
		if (-1 == cacheSize) {
			cacheSize = FileUtils
					.getFolderSize(StoragePaths.ROOT_DIR + "cache");
			((TextView) rootView.findViewById(R.id.data_cache))
					.setText(FileUtils.formatFileSize(cacheSize));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forces a fresh measurement the next time the screen resumes.
		cacheSize = -1;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
		}
		// Returning true consumes every menu item here, so the activity does not handle them
		// further.
		return true;
	}

	@Override
	public void onClick(View v) {
		Fragment fragment = null;
		switch (v.getId()) {
		case R.id.setting_safety:
			fragment = new SafetySettingFragment();
			break;
		case R.id.ll_privacy_agreement:
			Intent intent = new Intent();
			intent.setClass(getActivity(), AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_exit:
			// Logs out, returns to the login screen with CLEAR_TOP so activities above an existing
			// login instance are removed, and shuts down the VoIP client; return skips the
			// transaction below.
			ToastUtil.logout(getActivity());
			Intent logoutintent = new Intent(getActivity(), LoginActivity.class);
			logoutintent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(logoutintent);
			VoipClientManager.onDestroy();
			return;
		case R.id.setting_clear_cache:
			// A size of -1 means it was never measured, so the click does nothing; 0 means an
			// empty cache.
			if (cacheSize != -1) {
				if (cacheSize == 0) {
					ToastUtil.showToast("SD卡中无缓存，无需清理", false);
				} else {
					FileUtils.clearCache();
					ToastUtil.showToast("缓存清理成功", false);
					// Resetting to -1 and calling onResume re-measures the folder and refreshes
					// the label right away.
					cacheSize = -1;
					onResume();
				}
			}
			return;
		case R.id.setting_about_me:
			fragment = new AboutMeFragment();
			break;
		case R.id.setting_check_update:
			checkUpdate();
			return;
		}

		// Only the safety and about rows set a fragment; the agreement row breaks with null and
		// stops here.
		if (fragment == null) {
			return;
		}
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(android.R.id.content, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/** 版本更新检测 **/
	private void checkUpdate() {
		// The reply is a wrapped version record; the null check covers a body Gson parses to null,
		// such as an empty one, and then shows the raw text.
		HttpClientManager.getInstance(getActivity()).execRequest(new RequestInfo(getActivity(),
				HttpClientManager.peekInstance().getBaseUrl(),
				getActivity().getString(R.string.action_app_version_get),
				RequestParams.toNameValuePairs(RequestParams.buildSignedParams(getActivity())), null, false, true,
				new ResponseListener() {

					@Override
					public void onFail(String rawData, int... codes) {
						ToastUtil.showToast(rawData, false);
					}

					@Override
					public void onReceive(String rawData, int... codes) {

						Gson gson = new Gson();
						VersionWrapp<AppVersionInfo> wrapp = gson.fromJson(
								rawData, new TypeToken<VersionWrapp<AppVersionInfo>>() {
								}.getType());
						if (wrapp == null) {
							ToastUtil.showToast(rawData, false);
						} else {
							// Only repCode 0000 leads to the version data; any other code shows
							// the server's message.
							if ("0000".equals(wrapp.getRepCode())) {
								AppVersionInfo appVersion = wrapp.getRepData();
								if (appVersion.isShowUpdate()) {
									showUpdateDialog(appVersion);
								} else {
									ToastUtil.showToast("已是最新版本！", false);
								}

							} else {
								ToastUtil.showToast("验证APP版本更新失败："
										+ wrapp.getRepMsg(), false);
							}
						}
					}
				}, new int[]{0}));
	}

	/** 显示更新提示窗 **/
	private void showUpdateDialog(AppVersionInfo appVersionInfo) {
		// The mandatory flag picks the dialog's bottom layout and is also passed to the listener,
		// which uses it to finish the activity after download.
		final boolean mustUpdate = appVersionInfo.isMustUpdate();
		VersionUpdateDialog dialog = new VersionUpdateDialog(getActivity());
		dialog.show();
		if (mustUpdate) {
			dialog.setBottomVisible(1);
		} else {
			dialog.setBottomVisible(2);
		}
		dialog.setContent(appVersionInfo.getUpdateLog());

		// The listener keeps this fragment and the dialog so download completion can dismiss the
		// dialog and launch the installer from here.
		dialog.setOnClickViewListener(new UpdateDialogListener(this, appVersionInfo, dialog, mustUpdate));
	}
}

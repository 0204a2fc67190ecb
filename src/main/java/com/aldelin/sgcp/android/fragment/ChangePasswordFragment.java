/*
 * Lets the user change their login password and then sends them back to the login screen. onAttach
 * reads the stored password from private SharedPreferences by Base64-decoding and AES-decrypting
 * it. onCreateView wires the submit button to submitClickListener, which checks the three fields
 * in a fixed order. It then RSA-encrypts them and posts them through UploadTask. On a successful
 * response the listener logs out, stores the new password in the same encoded form under the same
 * key, and starts LoginActivity.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.util.AesUtils;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.RsaUtil;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;

import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordFragment extends Fragment {
	private AppCompatActivity hostActivity;
	private EditText currentPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;

	/**
	 * Decrypted stored password that the typed current password is compared against; it is an
	 * empty string when nothing is stored or decoding fails.
	 */
	private String savedPassword;
	private SharedPreferences preferences;
	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = (AppCompatActivity) activity;
		preferences = activity.getSharedPreferences("", Context.MODE_PRIVATE);
		// The stored value is AES ciphertext wrapped in Base64, which is the exact form written
		// back in onReceive after a successful change.
		String savedEncodedPassword = preferences.getString("pwd_encoded", "");
		try {
			savedPassword = AesUtils.decrypt("", new String(Base64.decode(savedEncodedPassword.getBytes("utf-8"), Base64.DEFAULT)));
		} catch (Exception e) {
			// Any decode or decrypt failure lands here. Because the current-password field must be
			// non-empty to pass the first check, an empty savedPassword makes the "current
			// password incorrect" check fail for every input.
			savedPassword = "";
			NullConsumer.accept(e);
		}

	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// On re-creation with saved state, the already inflated view is reused, so the EditText
		// fields stay bound to it.
		if (savedInstanceState != null && rootView != null) {
			return rootView;
		}
		// getView()方法在 onCreateView 中永远返回null，这里需要特别注意

		rootView = inflater.inflate(R.layout.fragment_update_pwd_layout,
				container, false);


		currentPasswordInput = (EditText) rootView.findViewById(R.id.update_pwd_current);
		newPasswordInput = (EditText) rootView.findViewById(R.id.update_pwd_new);
		confirmPasswordInput = (EditText) rootView.findViewById(R.id.update_pwd_confirm);

		rootView.findViewById(R.id.update_confirm).setOnClickListener(submitClickListener);
		return rootView;
	}

	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			String oldText = currentPasswordInput.getText().toString();

			// Empty fields are checked in order, and each check returns at once, so only the first
			// empty field gets focus and an error.
			if (!ToastUtil.isNotEmpty(oldText)) {
				currentPasswordInput.requestFocus();
				currentPasswordInput.setError("请输入当前密码");
				return;
			}

			String currentText = newPasswordInput.getText().toString();
			if (!ToastUtil.isNotEmpty(currentText)) {
				newPasswordInput.setError("");
				newPasswordInput.requestFocus();
				return;
			}

			String confirmingText = confirmPasswordInput.getText().toString();
			if (!ToastUtil.isNotEmpty(confirmingText)) {
				confirmPasswordInput.setError("");
				confirmPasswordInput.requestFocus();
				return;
			}

			// The rule checks stop at the first failure: the current password must match the
			// stored one, and the new one must be 8 to 20 characters inclusive (7 or 21 is
			// rejected). It must then pass isComplexPassword, equal the confirmation, and differ
			// from the current password.
			if (!savedPassword.equals(oldText)) {
				ToastUtil.showToast("当前密码不正确", false);
				currentPasswordInput.requestFocus();
				return;
			} else if (!(currentText.length() >= 8 && currentText.length() <= 20)) {
				ToastUtil.showToastRes(R.string.error_invalid_password, false);
				newPasswordInput.requestFocus();
				return;
			} else if (!isComplexPassword(currentText)) {
				ToastUtil.showToastRes(R.string.error_invalid_type_password, false);
				newPasswordInput.requestFocus();
				return;
			} else if (!currentText.equals(confirmingText)) {
				ToastUtil.showToast("新密码和确认密码不一致", false);
				return;
			} else if (currentText.equals(oldText)) {
				ToastUtil.showToast("新密码不得和当前密码相同", false);
				return;
			}

			// All three values are encrypted with the same public key, and the "encrypt" entry
			// tells the server which scheme was used.
			Map<String, String> params = new HashMap<>();
			try {
				PublicKey publicKey = RsaUtil.getPublicKey("");
				params.put("oldPassword", RsaUtil.encrypt(oldText, publicKey));
				params.put("currentPassword", RsaUtil.encrypt(currentText, publicKey));
				params.put("validatePassword", RsaUtil.encrypt(confirmingText, publicKey));
				params.put("encrypt", "RSA");
			} catch (Exception e) {
				e.printStackTrace();
			}
			UploadTask task = new UploadTask(hostActivity,
											 HttpClientManager.getInstance().getClient(),
											 hostActivity.getString(R.string.action_update_pwd),
											 RequestParams.fromMap(params), false, null, false,
											 true, new ResponseListener() {
				@Override
				public void onFail(String msg, int... what) {
					NullConsumer.accept(msg);
				}

				@Override
				public void onReceive(String result, int... what) {
					ToastUtil.showToast("",
								false);

					// Logout runs before the new password is saved and before LoginActivity
					// starts.
					ToastUtil.logout(getActivity());

					SharedPreferences.Editor editor = preferences.edit();

					try {
						// Saving in the same Base64-of-AES form means the next onAttach compares
						// against the new password.
						editor.putString("pwd_encoded",
										 Base64.encodeToString(AesUtils.encrypt("", currentText).getBytes("utf-8")
												 , Base64.DEFAULT));
						editor.commit();
					} catch (UnsupportedEncodingException e) {
						NullConsumer.accept(e);
					} catch (Exception e) {
						NullConsumer.accept(e);
					}
					Intent intent = new Intent(hostActivity, LoginActivity.class);
					// With CLEAR_TOP, if LoginActivity is already in the task, the activities
					// above it are finished instead of a second copy being stacked.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}, null);

			HttpClientManager.getInstance().execute(task);
		}
	};

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				hostActivity.getSupportFragmentManager().popBackStack();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onResume() {
		super.onResume();
		ActionBar actionBar = hostActivity.getSupportActionBar();
		actionBar.setTitle(R.string.setting_change_login_password);
		actionBar.setDisplayHomeAsUpEnabled(true);

	}

	/**
	 * check if password is acceptable
	 *
	 * @param checkedPassword the password to check
	 *
	 * @return true if at least three of the four patterns are found in the password.
	 */
	private boolean isComplexPassword(String checkedPassword) {
		Pattern firstPattern = Pattern.compile("");
		Pattern secondPattern = Pattern.compile("");
		Pattern thirdPattern = Pattern.compile("");
		Pattern fourthPattern = Pattern.compile("");

		// find only tests for presence, so each pattern adds at most one, however many times it
		// matches. For example, three matching patterns give 3, which passes, while two give 2,
		// which fails.
		int keyCounter = 0;
		Matcher matcher = firstPattern.matcher(checkedPassword);
		if (matcher.find()) {
			++keyCounter;
		}

		matcher = secondPattern.matcher(checkedPassword);
		if (matcher.find()) {
			++keyCounter;
		}

		matcher = thirdPattern.matcher(checkedPassword);
		if (matcher.find()) {
			++keyCounter;
		}

		matcher = fourthPattern.matcher(checkedPassword);
		if (matcher.find()) {
			++keyCounter;
		}

		return keyCounter >= 3;
	}

}

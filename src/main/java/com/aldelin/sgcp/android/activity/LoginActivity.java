/*
 * Shows a login screen that accepts either an account and password or, once a lock pattern has
 * been stored, a drawn pattern, and then runs a background login sequence. onResume loads the
 * preferences, restores the checkboxes and saved account, and asks switchLoginLock which panel to
 * show. attemptLogin or a matching pattern starts a LoginTask. That task posts the credentials,
 * then fetches organizations, user info, permissions and messages in turn through one UploadTask,
 * filling static fields in CommonVariable. onPostExecute turns the result into navigation, and
 * error text from the background thread reaches the UI through handler.
 */
package com.aldelin.sgcp.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.juguang.msgpush.sdk.util.JsonUtil;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.AesUtils;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.MainThreads;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.RsaUtil;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.UserCache;
import com.aldelin.sgcp.util.db.PermissionDao;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.HttpConfig;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.LockPatternView;
import com.aldelin.sgcp.voip.VoipClientManager;

import java.nio.charset.Charset;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via account/password or lock pattern.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		LockPatternView.PatternListener {

	// UI references.
	private EditText accountsInput;
	private EditText passwordInput;
	private CheckBox rememberCheckBox; // 记住自己信息的Box
	private CheckBox privacyCheckBox; // 隐私协议的Box
	private TextView leftText;
	private TextView rightText;
	private TextView lockAlarmText;
	private LockPatternView lockPatternView;
	private Handler handler; // 显示后台返回的错误消息
	/**
	 * Message code that handler acts on; the message's obj is the String to toast.
	 */
	private static final int MSG_SHOW_INFO = 0x00010001;

	private SharedPreferences preferences;
	/**
	 * Set in onCreate; LoginTask uses it as the Context for the SettingActivity intent and for
	 * PermissionDao.
	 */
	public static LoginActivity instance;

	private ImageButton accountDeleteButton;// 显示删除用户名
	private ImageButton passwordDeleteButton;// 显示 删除密码
	/**
	 * Non-null while a login runs, so attemptLogin returns early; onCancelled and onPostExecute
	 * set it back to null.
	 */
	private LoginTask loginTask = null;

	/**
	 * Captured from the form by attemptLogin; read by LoginTask in password mode and by
	 * saveCredentials.
	 */
	private String userName;
	private String password;

	/**
	 * Counts wrong patterns; the fifth miss switches the screen to the password form.
	 */
	private int lockFailCount = 0;// 锁屏的失败次数不能大于5
	/**
	 * True while the pattern panel is shown; together with the haveLock preference it makes
	 * LoginTask send the stored password instead of the typed one.
	 */
	private boolean isLocked;
	/**
	 * Stored pattern string, loaded from the "lockKey" preference on the first detected pattern
	 * and compared with LockPatternView.patternToString of each drawing.
	 */
	private String lockKey;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Leaves the pattern panel for the password form without touching any stored flag.
		case R.id.right_text:
			// 点击右边的文字登陆
			switchLoginLock(true);
			break;
		// Sets "isFirstLoad" plus the last account name back to true, so the next successful login
		// goes to LockSetupActivity again; for account alice the key is "isFirstLoadalice".
		case R.id.left_text:
			// 点击左边重新登录
			preferences
					.edit()
					.putBoolean(
							"isFirstLoad"
									+ preferences.getString("accountsAlways",
											""), true).commit();
			switchLoginLock(true);
			break;
		case R.id.login_ipconfig_text:
			// 点击登陆的 IP地址进行配置
			LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
			View dialogView = inflater.inflate(R.layout.dialog_ipconfig,
					new FrameLayout(LoginActivity.this), false);
			final EditText ipAddressInput = (EditText) dialogView
					.findViewById(R.id.ipAddress);
			final EditText portInput = (EditText) dialogView
					.findViewById(R.id.ipPort);
			ipAddressInput.setText(preferences.getString("host", ""));
			// A stored port of 0 means none was saved, so the field is left blank.
			int temPort = preferences.getInt("port", 0);
			portInput.setText(temPort != 0 ? temPort + "" : "");
			new AlertDialog.Builder(LoginActivity.this)
					.setPositiveButton(getString(R.string.canfirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String ipAddress = ipAddressInput.getText()
											.toString();
									String ipPort = portInput.getText()
											.toString();
									// With both fields filled, the values take effect at once
									// through HttpConfig and are also stored, with the port kept
									// as an int in preferences but as a String in HttpConfig.
									if (!ipAddress.equals("")
											&& !ipPort.equals("")// 点击确定时，ip地址和端口号都不能为空
									) {
										HttpConfig.port = ipPort;
										HttpConfig.host = ipAddress;
										SharedPreferences.Editor editor = preferences.edit();
										editor.putString("host", ipAddress);
										editor.putInt("port",
												Integer.valueOf(ipPort));
										editor.commit();
										ToastUtil.setDialogClosable(true, dialog);
									} else if (ipAddress.equals("")) {
										ToastUtil.showToast(getString(R.string.error_ip_address), false);
										ToastUtil.setDialogClosable(false, dialog);
										return;
									} else {
										ToastUtil.showToast(
												getString(R.string.error_ip_port), false);
										ToastUtil.setDialogClosable(false, dialog);
										return;
									}

								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ToastUtil.setDialogClosable(true, dialog);
								}
							})
					.setView(dialogView)
					.setTitle(getString(R.string.ipcongfig_dialog_title))
					.show();
			break;
		case R.id.login_agreement_text:
			// Opens the privacy agreement text; ticking the box is still required separately by
			// attemptLogin.
			Intent intent = new Intent(this,AgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics metric = getResources().getDisplayMetrics();
		// Screen density kept in a static field for use by other screens.
		CommonVariable.DENSITY = metric.density;
		setContentView(R.layout.activity_login);
		instance = this;
		accountsInput = (EditText) findViewById(R.id.accounts);
		rememberCheckBox = (CheckBox) findViewById(R.id.remember_accounts_checkbox);
		passwordInput = (EditText) findViewById(R.id.password);
		leftText = (TextView) findViewById(R.id.left_text);
		rightText = (TextView) findViewById(R.id.right_text);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockAlarmText = (TextView) findViewById(R.id.lock_alarm);
		TextView textVersion = (TextView) findViewById(R.id.tv_version);
		textVersion.setText("");
		lockAlarmText.setText(getText(R.string.lock_pattern) + "");

		passwordInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// Both the custom login IME action and IME_NULL (the Enter key) submit the
						// form; returning true consumes the event.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		findViewById(R.id.sign_in_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						attemptLogin();
					}
				});

		lockPatternView.setOnPatternListener(this);
		rightText.setOnClickListener(this);
		leftText.setOnClickListener(this);
		TextView textIpConfig = (TextView) findViewById(R.id.login_ipconfig_text);
		// The address text is hidden, so the options menu item is the visible route to the same
		// dialog.
		textIpConfig.setVisibility(View.GONE);
		textIpConfig.setOnClickListener(this);
		//隐私协议
		findViewById(R.id.login_agreement_text).setOnClickListener(this);
		privacyCheckBox = (CheckBox) findViewById(R.id.cb_privacy_agreement);
		// Only ticking the box calls onAgreementChecked; attemptLogin reads the box state directly
		// at submit time.
		privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					onAgreementChecked();
				}
			}
		});
		// 登陆时显示从后台得到的错误信息
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MSG_SHOW_INFO) {
					// 弹出从后台得到的错误信息
					ToastUtil.showToast((String) msg.obj, false);
				}
				// Returning false lets the Handler's own handleMessage run as well, which does
				// nothing here.
				return false;
			}
		});
	}
	/**
	 * 用户同意用户隐私协议
	 */
	private void onAgreementChecked() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Same address and port dialog as the hidden login_ipconfig_text click in onClick.
		case R.id.login_action_ip:
			LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
			View view = inflater.inflate(R.layout.dialog_ipconfig,
					new FrameLayout(LoginActivity.this), false);
			final EditText ipAddressInput = (EditText) view
					.findViewById(R.id.ipAddress);
			final EditText portInput = (EditText) view
					.findViewById(R.id.ipPort);
			ipAddressInput.setText(preferences.getString("host", ""));
			int temPort = preferences.getInt("port", 0);
			portInput.setText(temPort != 0 ? temPort + "" : "");
			new AlertDialog.Builder(LoginActivity.this)
					.setPositiveButton(getString(R.string.canfirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									String ipAddress = ipAddressInput.getText()
											.toString();
									String ipPort = portInput.getText()
											.toString();
									if (!ipAddress.equals("")
											&& !ipPort.equals("")) {
										HttpConfig.port = ipPort;
										HttpConfig.host = ipAddress;
										SharedPreferences.Editor editor = preferences.edit();
										editor.putString("host", ipAddress);
										editor.putInt("port",
												Integer.valueOf(ipPort));
										editor.commit();
										ToastUtil.setDialogClosable(true, dialog);
									} else if (ipAddress.equals("")) {
										ToastUtil.showToast(getString(R.string.error_ip_address), false);
										ToastUtil.setDialogClosable(false, dialog);
										return;
									} else {
										ToastUtil.showToast(
												getString(R.string.error_ip_port), false);
										ToastUtil.setDialogClosable(false, dialog);
										return;
									}

								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ToastUtil.setDialogClosable(true, dialog);
								}
							})
					.setView(view)
					.setTitle(getString(R.string.ipcongfig_dialog_title))
					.show();
			break;
		case R.id.login_action_check_update:
			//检查更新
			ToastUtil.checkUpdate(this);
			break;
		}
		// The superclass result is returned for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}

	// 页面暂停时，用户名以及勾选框状态会保存起来。
	@Override
	protected void onPause() {
		super.onPause();
		// The checkbox states are stored as the strings "true" or "false"; onResume parses them
		// back, and any other string reads as false.
		SharedPreferences.Editor e = preferences.edit();
		e.putString("accounts", accountsInput.getText().toString());
		e.putString("checkBoxState", "" + rememberCheckBox.isChecked());
		e.putString("checkBoxAgreement", "" + privacyCheckBox.isChecked());
		e.commit();
	}

	@Override
	public void onResume() {
		// preferences is loaded just below on every resume, and the click handlers, pattern check
		// and LoginTask all read it afterwards.
		super.onResume();
		/* 在使用setModel(int mode) 设置模式时： 
		Context.MODE_PRIVATE 为默认操作模式，代表该文件是私有数据，只能被应用本身访问，在该模式下，写入的内容会覆盖原文件的内容； 
		Context.MODE_APPEND 模式会检查文件是否存在，存在就往文件追加内容，否则就创建新文件； 
		Context.MODE_WORLD_READABLE 表示当前文件可以被其他应用读取； 
		Context.MODE_WORLD_WRITEABLE 表示当前文件可以被其他应用写入。 
		上面两种模式在开发时应该特别谨慎，这样会导致系统应该潜在的安全漏洞。
		 */
		preferences = this.getSharedPreferences("", MODE_PRIVATE);
		rememberCheckBox.setChecked(Boolean.valueOf(preferences.getString(
				"checkBoxState", "false")));	//获取登录界面 记住密码check box的状态
		privacyCheckBox.setChecked(Boolean.parseBoolean(preferences.getString(
				"checkBoxAgreement", "false")));	//获取登录界面 隐私协议check box的状态
		// The account is saved on every pause but put back into the field only when "remember" is
		// ticked.
		if (rememberCheckBox.isChecked()) {
			accountsInput.setText(preferences.getString("accounts", ""));//获取用户名
		}

		// When no host or port has been stored, HttpConfig keeps whatever values it already has.
		if (preferences.getString("host", "").equals("")
				|| preferences.getInt("port", 0) == 0) {
			//获取ip地址，端口 如果ip地址为空或端口号为空即保存默认的
		} else {
			HttpConfig.port = String.valueOf(preferences.getInt("port", 0));
			HttpConfig.host = preferences.getString("host", "");
		}
		// The password field and the pattern are cleared on each return to the screen.
		passwordInput.setText("");
		lockPatternView.clearPattern();// 界面恢复时先清除缓存
		// A stored haveLock flag opens the pattern panel; otherwise the password form is shown.
		switchLoginLock(!preferences.getBoolean("haveLock", false));
	}

	@Override
	protected void onStart() {
		super.onStart();
		accountDeleteButton = (ImageButton) this.findViewById(R.id.account_delete_img);
		// Clears the account field; the watcher below then hides this button.
		accountDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				accountsInput.setText("");
			}
		});
		// 输入用户名框时的监听，如果不为空时显示清除内容的图片，否则不显示
		accountsInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is visible only while the field holds text.
				if (ToastUtil.isNotEmpty(s.toString())) {
					accountDeleteButton.setVisibility(View.VISIBLE);
				} else {
					accountDeleteButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 删除密码
		passwordDeleteButton = (ImageButton) this
				.findViewById(R.id.pwd_delete_img);
		passwordDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				passwordInput.setText("");
			}
		});
		// 输入密码框时的监听，如果不为空时显示清除内容的图片，否则不显示
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (ToastUtil.isNotEmpty(s.toString())) {
					passwordDeleteButton.setVisibility(View.VISIBLE);
				} else {
					passwordDeleteButton.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	// ---------------------------------------------------------------------------------onWindowFocusChanged
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Keeps the soft keyboard hidden, then reads the theme's actionBarSize (0 if undefined)
		// for ToastUtil; the TypedArray must be recycled after use.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		int[] attrs = { R.attr.actionBarSize };
		TypedArray typedArray = this.obtainStyledAttributes(attrs);
		int barHeight = (int) typedArray.getDimension(0, 0);
		typedArray.recycle();
		ToastUtil.setActionBarHeight(barHeight);
	}

	/**
	 * Attempts to sign in the account specified by the login form.
	 */
	public void attemptLogin() {
		// Blocks a second submit while one task is running.
		if (loginTask != null) {
			return;
		}

		// The privacy agreement is checked before any field validation.
		if (!privacyCheckBox.isChecked()) {
			ToastUtil.showToast("请先勾选同意用户隐私协议",false);
			return;
		}
		accountsInput.setError(null);
		passwordInput.setError(null);

		userName = accountsInput.getText().toString();
		password = passwordInput.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// A password must be at least 5 characters: "abcd" is rejected and "abcde" passes.
		if (TextUtils.isEmpty(password)) {
			passwordInput.setError(getString(R.string.error_field_required));
			focusView = passwordInput;
			cancel = true;
		} else if (password.length() < 5) {
			passwordInput.setError(getString(R.string.error_invalid_password));
			focusView = passwordInput;
			cancel = true;
		}

		// The account check runs last, so when both fields are wrong the focus lands on the
		// account field.
		if (TextUtils.isEmpty(userName)) {
			accountsInput.setError(getString(R.string.error_field_required));
			focusView = accountsInput;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			// The task's constructor prepares its progress dialog before execute starts the
			// background work.
			loginTask = new LoginTask(this);
			loginTask.execute((Void) null);
		}
	}

	/*
	 * 显示欢迎界面
	 */
	public void openGuidance() {
		Intent intent = new Intent(LoginActivity.this,
				GuidanceByTabActivity.class);
		// Tells GuidanceByTabActivity it was opened from the login screen.
		intent.putExtra("isFromLoginKey", true);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void switchLoginLock(final boolean showLogin) {
		// isLocked is set before any animation so a LoginTask started afterwards sees the right
		// mode.
		isLocked = !showLogin;

		// The chosen logo slides in first; only when that animation ends does the matching form
		// become visible and fade in.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				final View target = findViewById(showLogin ? R.id.login_form
						: R.id.login_lock);
				target.setVisibility(View.VISIBLE);
				target.setAnimation(AnimationUtils.loadAnimation(
						LoginActivity.this, R.anim.goin_anim)); // 淡入
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// The lock layout and the login background and layout are shown in turn, so exactly one
		// panel is visible.
		findViewById(R.id.lock_layout).setVisibility(
				showLogin ? View.GONE : View.VISIBLE);
		findViewById(R.id.login_background_layout).setVisibility(
				showLogin ? View.VISIBLE : View.GONE);

		findViewById(R.id.login_layout).setVisibility(
				showLogin ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.user_name)).setText(preferences
				.getString("accountsAlways", ""));

		// Picks the logo belonging to the panel being shown and brings it above the other views
		// before animating it.
		int source = showLogin ? R.id.login_logo : R.id.lock_logo;

		ImageView logoImageView = (ImageView) findViewById(source);
		logoImageView.bringToFront();
		logoImageView.startAnimation(animation);
	}


	/**
	 * Empty callbacks required by LockPatternView.PatternListener; only onPatternDetected does
	 * work.
	 */
	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

	}

	@Override
	public void onPatternDetected(List<LockPatternView.PatternCell> list) {
		if (lockKey == null) {
			lockKey = preferences.getString("lockKey", null);
		}
		String lockPattern = LockPatternView.patternToString(list);
		// A match starts the same LoginTask as the form; because isLocked is true, doInBackground
		// sends the stored account and password.
		if (lockKey.equals(lockPattern)) {
			loginTask = new LoginTask(this);
			loginTask.execute((Void) null);
		} else {
			String lockFailString = getText(R.string.error_lock_counts)
					.toString();
			// The count is formatted into the error_lock_counts text; at 5 misses the password
			// form replaces the pattern panel.
			lockFailCount++;
			lockAlarmText.setText(String.format(lockFailString, lockFailCount));
			if (lockFailCount >= 5) {
				switchLoginLock(true);
			}
			lockPatternView.clearPattern();// 重绘清除缓存
		}
	}

	/**
	 * Inner task that runs the whole login chain off the main thread using the activity's fields.
	 * It returns false early on an empty, HTML or non-200 login reply, a first login, a failed
	 * request, or an unparsable organization or user body. Otherwise the result is whether the
	 * last request succeeded.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Boolean> {
		User user;
		String response;
		/**
		 * Dismissing this dialog, by the user or by onPostExecute or onCancelled, calls
		 * cancel(true); once the task has finished, that cancel has no effect.
		 */
		Dialog progressDialog;

		public LoginTask(Context context) {
			progressDialog = ToastUtil.createProgressDialog(context);
			progressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// cancel(true) interrupts the background thread and sends completion
							// to onCancelled instead of onPostExecute.
							LoginTask.this.cancel(true);
						}
					});
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			List<BasicNameValuePair> errorInfoList=null;
			try {
				String keyString = "";
				PublicKey publicKey = RsaUtil.getPublicKey(keyString);
				errorInfoList = new ArrayList<BasicNameValuePair>();
				errorInfoList.add(new BasicNameValuePair("mobileClient", "true"));
				// Pattern mode reverses saveCredentials: Base64-decode pwd_encoded, AES-decrypt
				// it, then RSA-encrypt it for sending.
				if (preferences.getBoolean("haveLock", false) && isLocked) {
					errorInfoList.add(new BasicNameValuePair("userName", preferences.getString("accountsAlways", "")));
					String cipherContent = preferences.getString("pwd_encoded", "");
					String password_new = new String(Base64.decode(cipherContent, Base64.DEFAULT));
					String password = AesUtils.decrypt(keyString, password_new);
					String password_encrypt = RsaUtil.encrypt(password, publicKey);
					errorInfoList.add(new BasicNameValuePair("password", password_encrypt));
				} else {
					// Password mode sends the typed account and the RSA-encrypted typed password.
					errorInfoList.add(new BasicNameValuePair("userName", userName));
					String password_encrypt = RsaUtil.encrypt(password, publicKey);
					errorInfoList.add(new BasicNameValuePair("password", password_encrypt));
				}
				// Tells the server the password field is RSA-encrypted.
				errorInfoList.add(new BasicNameValuePair("encrypt", "RSA"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// One UploadTask is reused for every request below; updateRequest swaps the endpoint
			// and options between calls.
			UploadTask uploadTask = new UploadTask(
					LoginActivity.this,
					HttpClientManager.peekInstance().getHttpClient(),
					getString(R.string.action_login_new),
					errorInfoList,
					null, false, false, null, new int[]{0});
			response = uploadTask.executePost();
			//登录验证
			try {
				//如果后台返回空或错误页面信息
				if (TextUtils.isEmpty(response) ||
						response.contains("<html")) {
					Message msg = handler.obtainMessage(MSG_SHOW_INFO, response);
					msg.sendToTarget();
					return false;
				}
				//登录返回数据格式{“code”: 200, “msg”: “success”, “data”: {...}}
				JSONObject responseJson = JsonUtil.newJsonObject(response);
				// A body that JsonUtil cannot parse fails the login without a message.
				if (responseJson == null) {
					return false;
				}
				//登录失败的情况
				if (responseJson == null || responseJson.getInt("code") != 200) {
					JSONObject errorIpfo = JsonUtil.newJsonObject(responseJson.getString("msg"));
					//提示用户信息
					Message msg = handler.obtainMessage(MSG_SHOW_INFO, errorIpfo == null ? responseJson.getString("msg") : errorIpfo.getString("userName"));
					msg.sendToTarget();
					return false;
				}
				//登录成功的情况
				JSONObject responseJsonData = responseJson.getJSONObject("data");
				//用户权限TOken
				CommonVariable.token = responseJsonData.getString("token");
				//判读是否是第一次登录或在管理端重置密码后下次登录
				boolean firstLogin = responseJsonData.getBoolean("firstLogin");
				//判断是否是第一次登录,如果是跳转到修改密码页面,修改完成后返回登录
				if (firstLogin) {
					Intent newsIntent = new Intent(
							LoginActivity.instance, SettingActivity.class);
					saveCredentials();
					newsIntent.putExtra("change_password",true);//判断是否是能够返回的状态
					startActivity(newsIntent);
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//获取用户权限
			if (uploadTask.isFailed())
				return !uploadTask.isFailed();
			// Fetches the organization list with an empty parameter list; a malformed body makes
			// the login fail.
			uploadTask.updateRequest(getString(R.string.action_org_info),
					new ArrayList<BasicNameValuePair>(), false, false, null, 0);
			response = uploadTask.executePost();
			if (uploadTask.isFailed()) {
				return !uploadTask.isFailed();
			}
			try {
				CommonVariable.CURRENTORGLIST = new Gson().fromJson(response,
						new TypeToken<OrganizationList>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				NullConsumer.consume(e);
				return false;
			}
			//获取用户信息
			uploadTask.updateRequest(getString(R.string.action_get_user_info),
					null, true, true, null, -1);
			// Fetches the current user; Gson returns null for an empty body, which fails the
			// login.
			response = uploadTask.executeGet();
			if (uploadTask.isFailed())// 在登录成功后如果其他操作执行失败 直接退出 不执行以下操作
			{
				return !uploadTask.isFailed();
			}
			try {
				CommonVariable.currentUser = new Gson().fromJson(response,
						new TypeToken<User>() {
						}.getType());
				if (CommonVariable.currentUser == null) {
					return false;
				}
				// 设置权限Token
				CommonVariable.currentUser
						.setAccessToken(CommonVariable.token);
				// 保存用户信息到数据库
				UserCache.saveAccount(CommonVariable.currentUser);
				User user = CommonVariable.currentUser;
				UserCache.setAccount(user);
				UserCache.saveReloginInfo(GlobalApplication.getInstance(), userName);
				UserCache.saveLastLoginName(
						GlobalApplication.getInstance(), userName);
				SharedPreferences pf = getSharedPreferences("userId",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = pf.edit();
				editor.putString("userId", CommonVariable.currentUser.getId()
						+ "");
				editor.commit();
			} catch (JsonSyntaxException e) {
				NullConsumer.consume(e);
				return false;
			}

			// Per-user flag key, e.g. "permission_table_existalice"; it is read before fetching so
			// an existing table is dropped before being rebuilt.
			String isSavePermission = "permission_table_exist" + CommonVariable.currentUser.getUserName() ;
			boolean isExist = preferences.getBoolean(isSavePermission, false);

			// Save permissions
			uploadTask.updateRequest(getString(R.string.action_get_user_permission),
					null, true, true, null, -1);
			response = uploadTask.executeGet();
			if (uploadTask.isFailed()) {
				return !uploadTask.isFailed();
			}

			try {
				if (response != null && !TextUtils.isEmpty(response)) {
					String[] permissions = new Gson().fromJson(response, new TypeToken<String[]>() {}.getType());
					if (permissions != null) {
						// An empty permission array marks the user as admin and leaves the local
						// permission table untouched.
						if (permissions.length == 0) {
							// 权限空数组，表示管理员
							CommonVariable.currentUser.setAdmin(true);
						} else {
							PermissionDao permissionDao = new PermissionDao(
									LoginActivity.instance);
							// Otherwise the table is rebuilt from scratch with every permission,
							// closed, and the flag is written with apply, which stores
							// asynchronously.
							if (isExist) {
								permissionDao.dropTable();
							}
							permissionDao.createTable();
							for (String permission : permissions) {
								permissionDao.addPermission(permission);
							}
							permissionDao.close();
							SharedPreferences.Editor edt = preferences.edit();
							edt.putBoolean(isSavePermission, true);
							edt.apply();
						}
					}
				}
			} catch (JsonSyntaxException e) {
				// 空或错误返回体
				NullConsumer.consume(e);
			}
			//保存用户消息信息
			uploadTask.updateRequest(getString(R.string.action_get_msg),
					null, true, true, null, -1);
			// A non-empty message body is broadcast to receivers under the "msgInfo" extra.
			String responseMsgInfo = uploadTask.executeGet();
			if (responseMsgInfo != null && responseMsgInfo.length() > 0) {
				Intent intent = new Intent();
				intent.setAction("");
				intent.putExtra("msgInfo", responseMsgInfo);
				sendBroadcast(intent);
			}

			// The final result depends only on whether the message request failed.
			return !uploadTask.isFailed();
		}

		@Override
		protected void onCancelled() {
			// Clearing loginTask lets the user start another attempt after cancelling.
			loginTask = null;
			progressDialog.dismiss();
			lockPatternView.clearPattern();// 进度条dismiss的时候重新加载界面
		}

		/**
		 * Stores the account as accountsAlways and the password AES-encrypted, then Base64-encoded
		 * as UTF-8 bytes; if encryption throws, only the account is written. Called on a first
		 * login and after a successful one.
		 */
		private void saveCredentials() {
			SharedPreferences.Editor editor = preferences.edit();
			if (userName != null)
				editor.putString("accountsAlways", userName);
			if (password != null) {
				try {
					// 注意出现javax.crypto.BadPaddingException可能原因java.security.InvalidKeyException:Illegal key
					// size or default parameters
					// 密钥长度错误
					String pwd_encoded = AesUtils.encrypt("", password);
					editor.putString("pwd_encoded", Base64.encodeToString(pwd_encoded.getBytes(Charset.forName("utf-8")), Base64.DEFAULT));
				} catch (Exception e) {
					NullConsumer.consume(e);
				}
			}
			editor.apply();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			loginTask = null;
			progressDialog.dismiss();
			if (success) { //登录帐号密码成功，开放主页面
				// Runs on the UI thread, so views such as this full-size vertical container can be
				// built here for MainThreads.
				VoipClientManager.login(LoginActivity.this);
				MainThreads.orgContainer = new LinearLayout(LoginActivity.this);
				MainThreads.orgContainer.setOrientation(LinearLayout.VERTICAL);
				MainThreads.orgContainer.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				saveCredentials();//登录数据保存
				// The isFirstLoad flag for an account defaults to true, so the first successful
				// login opens LockSetupActivity and clears the flag; later logins open the
				// guidance screen.
				String key = "isFirstLoad"
						+ preferences.getString("accountsAlways", "");
				if (preferences.getBoolean(key, true)) {
					// 首次登陆用户进入手势密码设置界面
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(key, false);
					editor.apply();
					Intent newsIntent = new Intent(LoginActivity.this,
							LockSetupActivity.class);
					newsIntent.putExtra("isFromLoginKey", true);
					startActivity(newsIntent);
				} else {
					openGuidance();
				}
			} else {// 如果密码等错误，则弹出提示让其重输
				// On failure the password field gets an error and focus, and the pattern is
				// cleared so either input can be retried.
				passwordInput.setError((user == null) ? "" : user.getUserName());
				passwordInput.requestFocus();
				lockPatternView.clearPattern();// 进度条dismiss的时候重新加载界面
			}
		}
	}
}

/*
 * Decides at app start whether to open a first-run guide, the login screen, or a background load
 * before the lock-pattern setup or the tabbed main screen. The load fetches organization, user,
 * permission and message data. onCreate either routes at once or, on the first creation in the
 * process, shows a splash; onResume then routes directly or after a one-second delay.
 * StartupLoadTask chains HTTP requests off the main thread and writes results into CommonVariable
 * and UserCache. It then posts to dismissHandler to close the loading dialog, and both completion
 * and cancellation end in finish().
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.AppSignature;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.MainThreads;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.UserCache;
import com.aldelin.sgcp.util.db.PermissionDao;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.voip.VoipClientManager;

import java.util.ArrayList;

public class LaunchActivity extends Activity {
	/**
	 * Static, so it stays true only until the first onResume of any instance in this process;
	 * later launches skip the splash and the delay.
	 */
	private static boolean firstRun = true;
	private Dialog loadingDialog;
	/**
	 * True while the splash background shows; onNewIntent skips routing during that time and
	 * onResume uses it to choose a delayed start.
	 */
	private boolean splashShown = false;
	private StartupLoadTask loadTask = null;
	private SharedPreferences preferences;

	/**
	 * Runs the startup requests in sequence over one reused UploadTask; the Intent passed in, if
	 * any, is forwarded as extras to the main screen.
	 */
	public class StartupLoadTask extends AsyncTask<Void, Void, Boolean> {
		Intent m_Intent;
		String errorMessage;

		public StartupLoadTask(Context context, Intent intent) {
			m_Intent = intent;
			loadingDialog = ToastUtil.createLoadingDialog(context);
			// Any dismissal of the loading dialog requests cancellation of the task, which leads
			// to onCancelled and finish().
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					StartupLoadTask.this.cancel(true);
				}
			});
		}

		@Override
		@SuppressWarnings("unused")
		protected Boolean doInBackground(Void... params) {
			// The same task object is later re-pointed with updateRequest for each further
			// request, so the requests share its client and failure state.
			UploadTask task = new UploadTask(
					LaunchActivity.this,
					HttpClientManager.peekInstance().getHttpClient(),
					getString(R.string.action_org_info),
					new ArrayList<BasicNameValuePair>(),
					null, false, false, null, new int[1]
			);

			String result = task.executePost();
			// A failed request stores its response text as errorMessage and ends the load with
			// false.
			if (task.isFailed()) {
				errorMessage = result;
				return !task.isFailed();
			}
			// An empty body or one holding HTML markup counts as a failure instead of being parsed
			// as JSON.
			if (TextUtils.isEmpty(result) || result.contains("<html"))
			{
				dismissHandler.obtainMessage(65538, errorMessage)
						.sendToTarget();
				return false;
			} else {
				try {
					// Malformed JSON here aborts the whole load; the organization list must parse
					// before the user info is requested.
					CommonVariable.CURRENTORGLIST = new Gson().fromJson(result,
							new TypeToken<OrganizationList>() {
							}.getType());
				} catch (JsonSyntaxException e) {
					NullConsumer.consume(e);
					return false;
				}


				task.updateRequest(getString(R.string.action_get_user_info), null, true, true, null, -1);
				result = task.executeGet();
				if (task.isFailed()) {
					errorMessage = result;
					return !task.isFailed();
				}
				try {
					CommonVariable.currentUser = new Gson().fromJson(result,
							new TypeToken<User>() {
							}.getType());

					// The access token comes from CommonVariable.token unless the cached account
					// has a non-empty one, which then wins; the parsed user is saved with that
					// token.
					String tempAccessToken = null;
					if (!TextUtils.isEmpty(CommonVariable.token)) {
						tempAccessToken = CommonVariable.token;
					}

					if(UserCache.getAccount() != null){
						if(!TextUtils.isEmpty(UserCache.getAccount().getAccessToken())){
							tempAccessToken = UserCache.getAccount().getAccessToken();
						}
					}

					CommonVariable.currentUser.setAccessToken(tempAccessToken);
					UserCache.saveAccount(CommonVariable.currentUser);
					UserCache.setAccount(CommonVariable.currentUser);

					//重新登录数据的保存
					UserCache.saveReloginInfo(GlobalApplication.getInstance(),
							CommonVariable.currentUser.getUserName());
					//用户姓名保存
					UserCache.saveLastLoginName(GlobalApplication.getInstance(),
							CommonVariable.currentUser.getUserName());
					// The user id is stored as a string in its own preferences file named userId.
					SharedPreferences sharedPreferences = getSharedPreferences(
							"userId", 0);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("userId",
							CommonVariable.currentUser.getId() + "");
					editor.commit();
				} catch (JsonSyntaxException e) {
					NullConsumer.consume(e);
					return false;
				}

				// Read before the request, so it tells whether a permission table was built for
				// this user name on an earlier run.
				boolean permissionExists = preferences.getBoolean("permission_table_exist" + CommonVariable.currentUser.getUserName(), false);
				task.updateRequest(getString(R.string.action_get_user_permission), null, true, true, null, -1);

				result = task.executeGet();
				// Permission problems do not stop the load: a null, empty or malformed response
				// leaves the stored permissions as they were.
				if(result != null){
					try {
						if(!TextUtils.isEmpty(result)) {
							String[] permissions = new Gson().fromJson(result, new TypeToken<String[]>() {}.getType());
							if (permissions != null) {
								// An empty array marks the user as admin; a non-empty one rebuilds
								// the table, dropping the old one first if the flag says it
								// exists, so three strings leave exactly three rows.
								if (permissions.length == 0) {
									CommonVariable.currentUser.setAdmin(true);
								} else {
									LaunchActivity launchActivity = LaunchActivity.this;
									PermissionDao permissionDao = new PermissionDao(launchActivity);
									if (permissionExists) {
										permissionDao.dropTable();
									}
									permissionDao.createTable();
									for (String permission : permissions) {
										permissionDao.addPermission(permission);
									}
									permissionDao.close();

									SharedPreferences.Editor permissionEdit = preferences.edit();
									permissionEdit.putBoolean("permission_table_exist" + CommonVariable.currentUser.getUserName(), true);
									permissionEdit.apply();
								}
							}
						}
					} catch (JsonSyntaxException e) {
						NullConsumer.consume(e);
					}
				}

				// A non-empty message response is handed to other components as a broadcast extra.
				task.updateRequest(getString(R.string.action_get_msg), null, true, true, null, -1);
				result = task.executeGet();
				if (result != null && result.length() > 0) {
					final Intent intent = new Intent();
					intent.setAction("com.sgcp.requestMsg");
					intent.putExtra("msgInfo", result);
					sendBroadcast(intent);
				}
			}
			// Reaching here, the result reflects the failure state of the last request made, the
			// message request.
			return !task.isFailed();
		}

		/**
		 * Clears the task reference, closes the dialog and leaves without opening another screen.
		 */
		@Override
		protected void onCancelled() {
			loadTask = null;
			dismissHandler.obtainMessage(65538).sendToTarget();
			finish();
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			loadTask = null;
			dismissHandler.obtainMessage(65538).sendToTarget();
			// Success starts the VoIP login and builds a shared full-size vertical container in
			// MainThreads.
			if (result) {
				VoipClientManager.login(LaunchActivity.this);
				MainThreads.orgContainer = new LinearLayout(LaunchActivity.this);
				MainThreads.orgContainer.setOrientation(LinearLayout.VERTICAL);
				MainThreads.orgContainer.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				// The first-load flag is kept per accountsAlways value: the first successful load
				// for it opens lock setup and clears the flag, later ones open the main screen
				// with the caller's extras.
				String key = "isFirstLoad" + preferences.getString("accountsAlways", "");
				if (preferences.getBoolean(key, true)) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(key, false);
					editor.apply();
					Intent intent = new Intent(LaunchActivity.this, LockSetupActivity.class);
					intent.putExtra("isFromLoginKey", true);
					startActivity(intent);
				} else {
					Intent intent = new Intent(LaunchActivity.this,
							GuidanceByTabActivity.class);
					intent.putExtra("isFromLoginKey", true);
					if (m_Intent != null) {
						intent.putExtras(m_Intent);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
			finish();
		}
	}

	/*
	 * Handler to dismiss progress dialog.
	 */
	private Handler dismissHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only code 65538 is handled, and it does nothing when no dialog has been created.
			switch (msg.what) {
				case 65538:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					break;
			}
			return false;
		}
	});

	@SuppressWarnings("deprecation")
	@Override
	public void finish() {
		super.finish();
		// Zero animation resources suppress the exit transition every time the activity finishes,
		// including from the task callbacks.
		overridePendingTransition(0, 0);
	}

	/**
	 * Shows the splash background on the first run, otherwise routes straight on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);

		// Creates the shared Handler once; onCreate runs on the main thread, so it binds to the
		// main looper.
		if (MainThreads.handler == null) {
			MainThreads.handler = new Handler();
		}

		UserCache.setMainTaskLaunching(true);
		// On recreation the old intent is replaced with an empty one, so a restored activity does
		// not replay an action_call request.
		if (savedInstanceState != null) {
			setIntent(new Intent());
		}

		// Only the first launch in the process shows the splash; routing then waits for onResume.
		if (!firstRun) {
			routeOnLaunch();
		} else {
			showSplashBackground();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserCache.setMainTaskLaunching(false);
	}

	/**
	 * Handle new intents, which occur if a new intent comes in while this app
	 * is running.
	 *
	 * @param newIntent The new intent.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// The new intent replaces the current one so routeOnLaunch reads its extras; while the
		// splash shows, the delayed action from onResume does the routing.
		setIntent(newIntent);
		if (!splashShown) {
			routeOnLaunch();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded here, before any task can run, because StartupLoadTask and its onPostExecute read
		// this field.
		preferences = getSharedPreferences("sgcp_sp_name", 0);
		if (firstRun) {
			firstRun = false;
			Runnable loadAction = new Runnable() {
				@Override
				public void run() {
					splashShown = false;
					if (UserCache.checkLogin()) {
						routeOnLaunch();
					} else {
						exitToLogin();
					}
				}
			};
			// With the splash visible, routing waits one second on a Handler posted from the main
			// thread; otherwise it runs immediately.
			if (splashShown) {
				new Handler().postDelayed(loadAction, 1000);
			} else {
				loadAction.run();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clearing the bundle keeps no saved state across recreation.
		outState.clear();
	}

	private void routeOnLaunch() {
		// When not logged in, the login or guide screen opens only if AppSignature.isValid returns
		// false; the activity finishes either way.
		if (!UserCache.checkLogin()) {
			if (!AppSignature.isValid(this)) {
				openLoginOrGuidance();
			}
			finish();
		} else {
			final Intent callerIntent = getIntent();
			// After the first run a missing caller intent just ends the activity; a caller intent
			// with action_call is forwarded to the load task, and anything else starts a plain
			// load.
			if (!firstRun && callerIntent == null) {
				finish();
			} else if (callerIntent == null || !callerIntent.hasExtra("action_call")) {
				startLoading();
			} else {
				handleActionIntent(callerIntent);
			}
		}
	}

	private void exitToLogin() {
		openLoginOrGuidance();
		finish();
	}

	private void startLoading() {
		startLoadTask(null);
	}

	private void showSplashBackground() {
		getWindow().setBackgroundDrawableResource(R.drawable.launch);
		splashShown = true;
	}

	private void openLoginOrGuidance() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// Uses the activity's own preference file; the flag defaults to true, so the first call
		// shows the guide without a history entry and every later call opens login.
		boolean flag = preferences.getBoolean("firstlaunch", true);
		CommonVariable.isFirstLaunch = flag;
		Intent intent = null;
		if (flag) {
			intent = new Intent(this, FirstGuidanceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("firstlaunch", false);
		editor.commit();
		finish();
	}

	private void startLoadTask(Intent intent) {
		loadTask = new StartupLoadTask(this, intent);
		loadTask.execute((Void) null);
	}

	private void handleActionIntent(final Intent intent) {
		startLoadTask(intent);
	}
}

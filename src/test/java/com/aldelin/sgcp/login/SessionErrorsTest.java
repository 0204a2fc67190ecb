package com.aldelin.sgcp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.LaunchActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.UserCache;
import com.aldelin.sgcp.util.http.HttpConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Where requests go, what an unknown session does, and an unreachable server. */
@RunWith(RobolectricTestRunner.class)
public class SessionErrorsTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void unknownSessionLogsOutToTheLoginScreen() throws Exception {
		TestServer.start();
		User stale = new User();
		stale.setId(2L);
		stale.setUserName("zhangsan");
		stale.setAccessToken("token-from-another-device");
		UserCache.saveAccount(stale);
		UserCache.setAccount(stale);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Screens.waitUntil(() -> Shadows.shadowOf(launch.getApplication()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(),
				Shadows.shadowOf(launch.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(launch.getString(R.string.error_duplicate_user), ShadowToast.getTextOfLatestToast());
		assertFalse(UserCache.checkLogin());
	}

	@Test
	public void stoppedServerIsReportedAsUnreachable() throws Exception {
		TestServer.start().stop();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		signIn(login);
		assertEquals(login.getString(R.string.error_net_closed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDialogPointsTheNextRequestsAtAnotherServer_alsoWhenReopened() throws Exception {
		TestServer.start().stop();
		AppServer other = AppServer.start(Integer.parseInt(HttpConfig.port) + 2);
		String host = HttpConfig.host;
		String port = HttpConfig.port;
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			Shadows.shadowOf(login).clickMenuItem(R.id.login_action_ip);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.ipAddress)).setText("127.0.0.1");
			((EditText) dialog.findViewById(R.id.ipPort)).setText(String.valueOf(other.getPort()));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Screens.idle(100);

			signIn(login);
			assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

			// started again, the app reads the default server, and the login screen the saved one
			HttpConfig.host = host;
			HttpConfig.port = port;
			signIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
			assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		} finally {
			other.stop();
			HttpConfig.host = host;
			HttpConfig.port = port;
		}
	}

	/** Signs in as zhangsan with the right password and waits for the toast that answers. */
	private static void signIn(LoginActivity login) {
		((EditText) login.findViewById(R.id.accounts)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("zhangsan123");
		((CheckBox) login.findViewById(R.id.cb_privacy_agreement)).setChecked(true);
		ShadowToast.reset();
		login.findViewById(R.id.sign_in_button).performClick();
		Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);
	}
}

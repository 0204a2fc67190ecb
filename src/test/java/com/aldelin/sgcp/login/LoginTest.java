package com.aldelin.sgcp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.LockSetupActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.widget.LockPatternView;
import com.aldelin.sgcp.widget.LockPatternView.PatternCell;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}
	private static final List<PatternCell> Z = Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1),
			PatternCell.of(0, 2), PatternCell.of(1, 1), PatternCell.of(2, 0));

	private AppServer server;

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
	}

	private static LoginActivity signIn(String account, String password, boolean agreed) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.accounts)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((CheckBox) login.findViewById(R.id.cb_privacy_agreement)).setChecked(agreed);
		ShadowToast.reset();
		login.findViewById(R.id.sign_in_button).performClick();
		return login;
	}

	@Test
	public void loginShowsTheServersError_asJsonOrPlainText_andEndsWithNoUser() {
		signIn("zhangsan", "wrong-password", true);
		Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		server.route("login_new", request -> {
			JsonObject reply = new JsonObject();
			reply.addProperty("code", 403);
			reply.addProperty("msg", "账号已停用");
			return reply;
		});
		signIn("zhangsan", "secret", true);
		Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("账号已停用", ShadowToast.getTextOfLatestToast());

		// signed in, a user-info reply that holds no user ends the login on the login screen
		server.route("login_new", request -> {
			JsonObject data = new JsonObject();
			data.addProperty("token", "token-zhangsan-0002");
			data.addProperty("firstLogin", false);
			JsonObject reply = new JsonObject();
			reply.addProperty("code", 200);
			reply.add("data", data);
			return reply;
		});
		server.route("get_user_info", request -> "");
		LoginActivity login = signIn("zhangsan", "secret", true);
		Screens.waitUntil(() -> ((EditText) login.findViewById(R.id.password)).getError() != null);
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginChecksItsFieldsBeforeAsking() {
		LoginActivity login = signIn("", "secret", true);
		assertEquals(login.getString(R.string.error_field_required), String.valueOf(((EditText) login.findViewById(R.id.accounts)).getError()));
		login = signIn("zhangsan", "1234", true);
		assertEquals(login.getString(R.string.error_invalid_password), String.valueOf(((EditText) login.findViewById(R.id.password)).getError()));
		signIn("zhangsan", "secret", false);
		assertEquals("请先勾选同意用户隐私协议", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void returningUserLoadsTheSessionAndSetsUpTheLock() {
		Activity next = Screens.next(TestServer.loginAs("zhangsan"));
		assertEquals(LockSetupActivity.class, next.getClass());
		assertEquals("青山县", CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName());
		assertEquals("张三", CommonVariable.currentUser.getName());
	}

	@Test
	public void patternDrawnTwiceIsSavedAndUnlocksTheLogin() {
		LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class).setup().get();
		setup.onPatternDetected(Z);
		setup.onPatternDetected(Z);
		SharedPreferences saved = setup.getSharedPreferences("sgcp_sp_name", Context.MODE_PRIVATE);
		assertTrue(saved.getBoolean("haveLock", false));
		assertEquals(LockPatternView.patternToString(Z), saved.getString("lockKey", null));

		RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE).edit()
				.putBoolean("haveLock", true).putString("lockKey", saved.getString("lockKey", null)).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.lock_layout).getVisibility());
		ShadowToast.reset();
		login.onPatternDetected(Z);
		Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		for (int i = 0; i < 5; i++) {
			login.onPatternDetected(Z.subList(0, 4));
		}
		assertEquals(View.GONE, login.findViewById(R.id.lock_layout).getVisibility());
	}
}

package com.aldelin.sgcp.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.issue.Forms;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.android.framework.BaseWebView;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.StoragePaths;
import com.aldelin.sgcp.util.UserCache;
import com.aldelin.sgcp.util.http.UrlBuilder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * The workbench's H5 modules open the server's page in BaseWebView, and the page's calls to the JavaScript
 * bridge ("aldelin"), made here as the page makes them since Robolectric's WebView runs no script.
 */
@RunWith(RobolectricTestRunner.class)
public class H5ModuleTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}
	private static final String SERVICE_WORK = "/h5/serviceWork/index.html";

	@Test
	public void jointCodeUserOpensModuleWithTokenInItsUrl_reloadBackAndExpiredToken() throws Exception {
		AppServer server = TestServer.start();
		JsonObject wangwu = server.getStore().findBy("users", "userName", "wangwu");
		wangwu.addProperty("token", "token-wangwu-0004"); // the token a first login hands out
		GlobalApplication.getInstance().getSharedPreferences("sgcp_sp_name", 0).edit().putBoolean("isFirstLoad", false).commit();
		Activity main = Screens.next(TestServer.loginAs("wangwu"));
		List<String> names = new ArrayList<String>();
		Screens.workbench(main, names, "双联户管理").performClick();
		assertEquals("[双联户管理, 服务工作]", names.toString());

		BaseWebView web = (BaseWebView) Screens.next(main);
		String url = lastUrl(web);
		assertEquals(UrlBuilder.buildUrl("/h5/doubleHouseholds/index.html") + "?token=token-wangwu-0004", url);
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals("text/html;charset=UTF-8", page.getContentType());
		assertTrue(new String(read(page.getInputStream()), StandardCharsets.UTF_8).contains("<h3>双联户管理</h3><p>王五</p>"));
		bridge(web).reload();
		Screens.idle(100);
		assertEquals(1, Shadows.shadowOf(webView(web)).getReloadInvocations());

		// logged in elsewhere: the page answers 417 and its script sends the app back to the login screen
		wangwu.addProperty("token", "token-of-another-device");
		page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(417, page.getResponseCode());
		assertTrue(new String(read(page.getErrorStream()), StandardCharsets.UTF_8).contains("aldelin.backToLogin()"));
		bridge(web).backToLogin();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertEquals(web.getString(R.string.error_duplicate_user), ShadowToast.getTextOfLatestToast());
		assertFalse(UserCache.checkLogin());

		// back goes through the page's history first, then leaves the module
		Shadows.shadowOf(webView(web)).setCanGoBack(true);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, Shadows.shadowOf(webView(web)).getGoBackInvocations());
		assertFalse(web.isFinishing());
		Shadows.shadowOf(webView(web)).setCanGoBack(false);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}

	@Test
	public void croppedPictureAndPickedFileAreUploaded_fileIsDownloadedToStorage_aMissingOneIsNot_aBrokenOneAgain() throws Exception {
		AppServer server = TestServer.start();
		new File(StoragePaths.IMAGE_CACHE_DIR).mkdirs(); // StoragePaths keeps the card of the process's first test: its folders again
		new File(StoragePaths.FILE_CACHE_DIR).mkdirs();
		BaseWebView web = open("zhangsan").get();
		ShadowActivity screen = Shadows.shadowOf(web);

		bridge(web).showPhotoPickDialog();
		ListView choices = (ListView) ((ViewGroup) Screens.lastDialog().findViewById(R.id.dialog_content_layout)).getChildAt(0);
		choices.performItemClick(null, 1, 1); // 从相册选择
		ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals(picture, crop.intent.getData());
		assertEquals(240, crop.intent.getIntExtra("outputX", 0));
		assertEquals(300, crop.intent.getIntExtra("outputY", 0));
		screen.receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888)));
		Screens.waitUntil(() -> "javascript:setImgUrl()".equals(lastUrl(web)));
		byte[] stored = read(new URL(UrlBuilder.buildUrl(bridge(web).getPicPath())).openStream());
		Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		assertEquals(240, uploaded.getWidth());
		assertEquals(300, uploaded.getHeight());

		File document = new File(Environment.getExternalStorageDirectory(), "登记表.txt");
		Files.write(document.toPath(), "东街社区 三户联防登记".getBytes(StandardCharsets.UTF_8));
		bridge(web).showFileBrowerDialog();
		Forms.pick(Screens.lastDialog(), "登记表.txt");
		Screens.waitUntil(() -> "javascript:setFileUrl()".equals(lastUrl(web)));
		assertEquals(2, server.getStore().where("h5Files", "userId", 2).size());

		String path = bridge(web).downloadFile(UrlBuilder.buildUrl(bridge(web).getSelectedFilePath()) + "&name=登记表.txt");
		Screens.waitUntil(() -> ("javascript:completDownload('" + path + "')").equals(lastUrl(web)));
		assertTrue(path.startsWith(StoragePaths.ROOT_DIR));
		assertEquals("东街社区 三户联防登记", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

		String missing = bridge(web).downloadFile(UrlBuilder.buildUrl("/files/h5/0") + "&name=已删除.txt"); // no upload has id 0
		Screens.waitUntil(() -> ("javascript:completDownload('" + missing + "')").equals(lastUrl(web)));
		assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());

		// a download that breaks off midway is fetched again, and the page hears only of the whole file
		byte[] whole = "东街社区 三户联防登记 续表".getBytes(StandardCharsets.UTF_8);
		try (ServerSocket files = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			Thread serving = new Thread(() -> {
				for (int attempt = 0; attempt < 2; attempt++) {
					try (Socket client = files.accept()) {
						BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
						for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
						}
						if (attempt == 1) {
							Thread.sleep(1000); // the broken answer has long reached the app
						}
						client.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + whole.length + "\r\n\r\n")
								.getBytes(StandardCharsets.US_ASCII));
						client.getOutputStream().write(whole, 0, attempt == 0 ? 4 : whole.length);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			});
			serving.start();
			String again = bridge(web).downloadFile("http://" + files.getInetAddress().getHostAddress() + ":" + files.getLocalPort()
					+ "/files/h5/3&name=续表.txt");
			Screens.waitUntil(() -> ("javascript:completDownload('" + again + "')").equals(lastUrl(web)));
			assertEquals("东街社区 三户联防登记 续表", new String(Files.readAllBytes(new File(again).toPath()), StandardCharsets.UTF_8));
			serving.join();
		}
	}

	@Test
	public void pageGetsTheDrawersOrganisation_aPickedDate_itsMessage_andLoadsAgainWhenTurned() throws Exception {
		TestServer.start();
		ActivityController<BaseWebView> screen = open("zhangsan");
		BaseWebView web = screen.get();
		screen.pause().resume(); // back from the gallery or the lock screen

		bridge(web).showOrgSelected();
		for (int frame = 0; frame < 30; frame++) { // Robolectric draws no frames: settle the drawer as they would
			Screens.idle(20);
			web.mContentLayout.computeScroll();
		}
		assertTrue(web.mContentLayout.isDrawerOpen(GravityCompat.START));
		ListView orgs = ((PullToRefreshListView) web.findViewById(R.id.left_list)).getRefreshableView();
		for (int i = 0; i < orgs.getAdapter().getCount(); i++) {
			if ("城关镇".equals(((Organization) orgs.getAdapter().getItem(i)).getOrgName())) {
				orgs.getAdapter().getView(i, null, orgs).performClick();
			}
		}
		Screens.waitUntil(() -> orgs.isEnabled() && "城关镇".equals(CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName()));
		web.mContentLayout.closeDrawer(GravityCompat.START, false);
		Screens.idle(100);
		assertEquals("javascript:orgSelect()", lastUrl(web));
		assertEquals("3,城关镇,20", bridge(web).getOrg());

		bridge(web).showDatePicker("birthday", "2030-01-01", "2000-01-01");
		Screens.idle(100);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		assertEquals("birthday,2024-05-06", bridge(web).getDateString());
		assertEquals("javascript:getDate()", lastUrl(web));
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, web.mContentLayout.getDrawerLockMode(GravityCompat.START));

		bridge(web).showMsg("登记已保存");
		assertEquals("登记已保存", ShadowToast.getTextOfLatestToast());

		// turned: the recreated screen loads its page again
		BaseWebView turned = screen.recreate().get();
		assertTrue(lastUrl(turned).startsWith(UrlBuilder.buildUrl(SERVICE_WORK)));
		screen.destroy();
	}

	/** Logs the user in and opens the service-work module as the workbench starts it. */
	private static ActivityController<BaseWebView> open(String user) {
		TestServer.loginAs(user);
		return Robolectric.buildActivity(BaseWebView.class, new Intent().putExtra("path", SERVICE_WORK)).setup();
	}

	private static WebView webView(BaseWebView web) {
		RelativeLayout page = web.findViewById(R.id.linear);
		return (WebView) page.getChildAt(page.getChildCount() - 1);
	}

	private static BaseWebView.JsBridge bridge(BaseWebView web) {
		return (BaseWebView.JsBridge) Shadows.shadowOf(webView(web)).getJavascriptInterface("aldelin");
	}

	private static String lastUrl(BaseWebView web) {
		return Shadows.shadowOf(webView(web)).getLastLoadedUrl();
	}

	private static byte[] read(InputStream in) throws Exception {
		try (InputStream body = in) {
			return body.readAllBytes();
		}
	}
}

package com.aldelin.sgcp.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.SettingActivity;
import com.aldelin.sgcp.update.dialog.VersionUpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import server.AppServer;

/**
 * The settings' version check: a newer version on the server offers its update log and downloads its package
 * with progress to the install screen; the same version is the latest. 关于我们 shows the app's version.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void newerVersionDownloads_sameVersionIsLatest() throws Exception {
		AppServer server = TestServer.start();
		Screens.next(TestServer.loginAs("zhangsan"));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_about_me).performClick();
		Screens.idle(100);
		assertEquals("社区服务工作台\n版本 1.0", ((TextView) settings.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()).getText()
				.toString());
		settings.getSupportFragmentManager().popBackStackImmediate();

		settings.findViewById(R.id.setting_check_update).performClick();
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(server.getStore().find("appVersions", 1).get("updateLog").getAsString(),
				((TextView) offer.findViewById(R.id.tv_update_content)).getText().toString());
		offer.findViewById(R.id.tv_update).performClick();
		Screens.waitUntil(() -> Shadows.shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (InputStream shipped = getClass().getResourceAsStream("/server/files/app/sgcp-1.1.apk")) {
			byte[] apk = shipped.readAllBytes();
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			ProgressBar progress = null;
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				progress = dialog.findViewById(R.id.download_progress) != null ? dialog.findViewById(R.id.download_progress) : progress;
			}
			assertEquals(apk.length + "/" + apk.length, progress.getProgress() + "/" + progress.getMax());
		}

		server.getStore().find("appVersions", 1).addProperty("versionCode", 1);
		settings.findViewById(R.id.setting_check_update).performClick();
		Screens.waitUntil(() -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
	}
}

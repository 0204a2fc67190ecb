package com.aldelin.sgcp.issue;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.ImageScanActivity;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.android.activity.ShowImageActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import server.AppServer;

/**
 * A new issue placed in a township picked in the drawer, with a picture chosen in the
 * gallery (ImageScanActivity, ShowImageActivity), is reported with the picture as its attachment.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueReportTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	/** The device's media store: one picture. */
	public static class Gallery extends ContentProvider {
		static String picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor images = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			images.addRow(new Object[] { picture });
			return images;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void reportWithGalleryPicture() throws Exception {
		Forms.mountCard();
		AppServer server = TestServer.start();
		TestServer.loginAs("zhangsan");
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/现场.jpg");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Gallery.picture = picture.getPath();
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

		IssueOperateActivity add = Robolectric.buildActivity(IssueOperateActivity.class,
				new Intent().putExtra("action", Action.Add)).setup().get();
		ListView orgs = ((PullToRefreshListView) add.findViewById(R.id.left_list)).getRefreshableView();
		for (int i = 0; i < orgs.getAdapter().getCount(); i++) {
			if ("城关镇".equals(((Organization) orgs.getAdapter().getItem(i)).getOrgName())) {
				orgs.getAdapter().getView(i, null, orgs).performClick();
			}
		}
		Screens.waitUntil(() -> orgs.isEnabled() && "城关镇".equals(CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName()));
		Forms.type(add, R.id.issue_name, "河道垃圾堆积");
		Forms.type(add, R.id.issue_position, "城关镇南河桥下");
		Forms.choose(add, R.id.issue_scale, "一般事件");
		((InputViewWithRecorder) add.findViewById(R.id.issue_content)).setText("南河桥下垃圾堆积，影响河道行洪。");

		Forms.choose(add, R.id.attachment_icon_image, "从相册选择");
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(add).getNextStartedActivityForResult();
		ActivityController<ImageScanActivity> scan = Robolectric.buildActivity(ImageScanActivity.class, pick.intent).setup();
		GridView folders = scan.get().findViewById(R.id.image_scan_gridview);
		Screens.waitUntil(() -> folders.getAdapter() != null);
		folders.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult open = Shadows.shadowOf(scan.get()).getNextStartedActivityForResult();
		Activity images = Robolectric.buildActivity(ShowImageActivity.class, open.intent).setup().get();
		GridView grid = images.findViewById(R.id.image_scan_gridview);
		((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_checkbox)).setChecked(true);
		images.findViewById(R.id.image_scan_confirm_btn).performClick();
		Shadows.shadowOf(scan.get()).receiveResult(open.intent, Activity.RESULT_OK, Shadows.shadowOf(images).getResultIntent());
		Shadows.shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(scan.get()).getResultIntent());
		AttachmentView attachments = add.findViewById(R.id.issue_attachment_view);
		Screens.waitUntil(() -> attachments.getAttachFiles().size() == 1);

		Shadows.shadowOf(add).clickMenuItem(R.id.issue_menu_sumbie);
		Screens.waitUntil(add::isFinishing);
		JsonObject issue = server.getStore().findBy("issues", "subject", "河道垃圾堆积");
		assertEquals("城关镇", issue.getAsJsonObject("occurOrg").get("orgName").getAsString());
		assertEquals("一般事件", issue.getAsJsonObject("issueKind").get("displayName").getAsString());
		assertEquals(1, issue.getAsJsonArray("issueAttachFiles").size());
	}
}

package com.aldelin.sgcp.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.android.activity.ImageScanActivity;
import com.aldelin.sgcp.issue.Forms;
import com.aldelin.sgcp.android.activity.MemoActivity;
import com.aldelin.sgcp.android.service.MemoRemoteService;
import com.aldelin.sgcp.bean.Memo;
import com.aldelin.sgcp.util.StoragePaths;
import com.aldelin.sgcp.util.db.MemoDao;
import com.aldelin.sgcp.util.sound_recorder.SoundRecorder;
import com.aldelin.sgcp.widget.appwidget.WidgetMemo;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** Memos kept on the device, their voice notes, and the home-screen memo widget. */
@RunWith(RobolectricTestRunner.class)
public class MemoTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Before
	public void device() {
		Forms.mountCard();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@Test
	public void addWithClassAndGalleryPicture_restart_edit_delete() throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/会议.jpg");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MemoActivity memos = Robolectric.buildActivity(MemoActivity.class).setup().get();
		assertEquals(0, list(memos).getCount());
		menu(memos, R.id.memo_list_add);
		menu(memos, R.id.memo_complete);
		assertEquals("标题不得为空", ((EditText) memos.findViewById(R.id.memo_title)).getError().toString());
		((EditText) memos.findViewById(R.id.memo_title)).setText("周例会");
		((EditText) memos.findViewById(R.id.memo_content)).setText("带上报表");
		memos.findViewById(R.id.memo_total).performClick();
		ListView classes = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		classes.performItemClick(null, 3, 3);

		menu(memos, R.id.memo_add_image);
		Dialog chooser = Screens.lastDialog();
		((ListView) ((ViewGroup) chooser.findViewById(R.id.dialog_content_layout)).getChildAt(0)).performItemClick(null, 1, 1);
		// the gallery picker (IssueReportTest walks through it) returns the picture chosen
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(memos).getNextStartedActivityForResult();
		assertEquals(ImageScanActivity.class.getName(), pick.intent.getComponent().getClassName());
		ArrayList<String> chosen = new ArrayList<String>(Arrays.asList(picture.getPath()));
		Shadows.shadowOf(memos).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("return_image_path", chosen));
		Screens.waitUntil(() -> content(memos).contains(picture.getPath()));
		menu(memos, R.id.memo_complete);

		MemoActivity again = Robolectric.buildActivity(MemoActivity.class).setup().get();
		assertEquals("周例会|事件  " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), row(again, 0));
		list(again).performItemClick(null, 0, 0);
		Screens.idle(100);
		Screens.waitUntil(() -> content(again).contains(picture.getPath()) && content(again).contains("带上报表"));
		((EditText) again.findViewById(R.id.memo_title)).setText("周例会改期");
		menu(again, R.id.memo_complete);
		assertTrue(row(again, 0).startsWith("周例会改期|"));

		list(again).getOnItemLongClickListener().onItemLongClick(list(again), null, 0, 0);
		((ViewGroup) Screens.lastDialog().findViewById(R.id.dialog_buttons_layout)).getChildAt(0).performClick();
		assertEquals(0, list(again).getCount());
		assertEquals(0, list(Robolectric.buildActivity(MemoActivity.class).setup().get()).getCount());
	}

	@Test
	public void recordVoiceNote_playBack_attachedAfterReopenAndRotation() {
		MemoActivity memos = Robolectric.buildActivity(MemoActivity.class).setup().get();
		menu(memos, R.id.memo_list_add);
		menu(memos, R.id.memo_add_voice);
		Dialog recorder = Screens.lastDialog();
		recorder.findViewById(R.id.uvMeter).performClick();
		Screens.idle(1000);
		recorder.findViewById(R.id.uvMeter).performClick();
		recorder.dismiss();
		ListView audio = memos.findViewById(R.id.memo_listview);
		assertEquals(1, audio.getCount());
		SoundRecorder note = (SoundRecorder) audio.getAdapter().getItem(0);
		assertTrue(note.getOutputFile().isFile());
		assertEquals(new File(StoragePaths.RECORDING_CACHE_DIR), note.getOutputFile().getParentFile());

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getOutputFile().getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		audio.getAdapter().getView(0, null, audio).findViewById(R.id.audio_more_icon).performClick();
		Screens.lastDialog().findViewById(R.id.recorder_play).performClick();
		assertEquals(SoundRecorder.PLAYING_STATE, note.getState());
		DialogBuilder.dismissAll(true);
		assertEquals(SoundRecorder.IDLE_STATE, note.getState());

		((EditText) memos.findViewById(R.id.memo_title)).setText("走访记录");
		((EditText) memos.findViewById(R.id.memo_content)).setText("见录音");
		menu(memos, R.id.memo_complete);
		ActivityController<MemoActivity> reopened = Robolectric.buildActivity(MemoActivity.class).setup();
		list(reopened.get()).performItemClick(null, 0, 0);
		Screens.idle(100);
		ListView kept = reopened.get().findViewById(R.id.memo_listview);
		assertEquals(1, kept.getCount());
		assertEquals(note.getOutputFile(), ((SoundRecorder) kept.getAdapter().getItem(0)).getOutputFile());

		reopened.recreate();
		Screens.idle(100);
		reopened.pause().stop().destroy();
		MemoActivity again = Robolectric.buildActivity(MemoActivity.class).setup().get();
		list(again).performItemClick(null, 0, 0);
		Screens.idle(100);
		assertEquals(1, ((ListView) again.findViewById(R.id.memo_listview)).getCount());
	}

	@Test
	public void widgetListsMemos_buttonsOpenMemoScreen() {
		Memo memo = new Memo();
		memo.setTitle("交水费");
		memo.setContent("月底前");
		new MemoDao(RuntimeEnvironment.getApplication()).insertMemo(memo);
		Shadows.shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(WidgetMemo.class, R.layout.appwidget_memo_layout);
		RemoteViewsService.RemoteViewsFactory items = Robolectric.setupService(MemoRemoteService.class).onGetViewFactory(new Intent());
		items.onCreate();
		assertEquals(1, items.getCount());
		TextView item = (TextView) items.getViewAt(0).apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("交水费", item.getText().toString());

		// the host sends the list's template with the tapped item's memo id filled in
		Activity view = tap("VIEW_ACTION", PendingIntent.FLAG_MUTABLE,
				new Intent().putExtra("com.aldelin.sgcp.memolist.EXTRA_ACTION", (int) items.getItemId(0)));
		assertEquals("交水费", ((EditText) view.findViewById(R.id.memo_title)).getText().toString());
		Activity add = tap("VIEW_ACTION", PendingIntent.FLAG_MUTABLE, null);
		assertEquals("", ((EditText) add.findViewById(R.id.memo_title)).getText().toString());
		tap("IMAGE_BTN_ACTION", PendingIntent.FLAG_IMMUTABLE, null);
		assertTrue(Screens.lastDialog().findViewById(R.id.dialog_content_layout).isShown());
		DialogBuilder.dismissAll(true);
		Activity voice = tap("AUDIO_BTN_ACTION", PendingIntent.FLAG_IMMUTABLE, null);
		assertTrue(Screens.lastDialog().findViewById(R.id.uvMeter).isShown());
		DialogBuilder.dismissAll(true);
		((EditText) voice.findViewById(R.id.memo_title)).setText("听讲座");
		((EditText) voice.findViewById(R.id.memo_content)).setText("周六上午");
		menu(voice, R.id.memo_complete);
		items.onDataSetChanged();
		assertEquals(2, items.getCount());
	}

	/** Sends the widget's pending intent for the action, as the launcher does on a tap, and starts the screen it opens. */
	private static Activity tap(String action, int mutability, Intent fillIn) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetMemo.class).setAction("com.aldelin.sgcp.memolist." + action);
		try {
			PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, intent, PendingIntent.FLAG_NO_CREATE | mutability)
					.send(RuntimeEnvironment.getApplication(), 0, fillIn);
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		Screens.idle(100);
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MemoActivity.class.getName(), started.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(MemoActivity.class, started).setup().get();
		Screens.idle(100);
		return screen;
	}

	private static void menu(Activity screen, int item) {
		Shadows.shadowOf(screen).clickMenuItem(item);
		Screens.idle(100);
	}

	private static ListView list(Activity memos) {
		return (ListView) ((ViewGroup) memos.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The two lines of a memo row: title|class and date. */
	private static String row(Activity memos, int position) {
		View row = list(memos).getAdapter().getView(position, null, list(memos));
		return ((TextView) row.findViewById(android.R.id.text1)).getText() + "|" + ((TextView) row.findViewById(android.R.id.text2)).getText();
	}

	private static String content(Activity memo) {
		return ((EditText) memo.findViewById(R.id.memo_content)).getText().toString();
	}
}

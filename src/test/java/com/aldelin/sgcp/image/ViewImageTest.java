package com.aldelin.sgcp.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.android.activity.ShowImageActivity;
import com.aldelin.sgcp.android.activity.ViewImageActivity;
import com.aldelin.sgcp.widget.attachments.image.ScaleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** A picture tapped in the image picker opens full screen; a pinch zooms it, a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class ViewImageTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Test
	public void openPicture_pinchZooms_tapCloses() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "现场.png");
		Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity picker = Robolectric.buildActivity(ShowImageActivity.class, new Intent()
				.putStringArrayListExtra("data", new ArrayList<String>(Collections.singletonList(picture.getPath())))).setup().get();
		GridView grid = picker.findViewById(R.id.image_scan_gridview);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.attachment_item).performClick();

		Activity viewer = Screens.next(picker);
		assertTrue(viewer instanceof ViewImageActivity);
		ScaleView image = viewer.findViewById(R.id.imageview);
		Screens.waitUntil(() -> image.getDrawable() != null);
		assertEquals(200, image.getDrawable().getIntrinsicWidth());

		long down = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 150));
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 170));
		for (int spread = 30; spread <= 120; spread += 30) {
			image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 150 - spread, 170 + spread));
		}
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 290));
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 30));
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		assertTrue("zoomed in: " + values[Matrix.MSCALE_X], values[Matrix.MSCALE_X] > 1);
		assertFalse(viewer.isFinishing());

		image.dispatchTouchEvent(touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 150));
		image.dispatchTouchEvent(touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 150));
		Screens.idle(100);
		assertTrue(viewer.isFinishing());
	}

	/** An event of one or two fingers on a line across the middle of the screen (x of each finger). */
	private static MotionEvent touch(long downTime, int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200;
		}
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}

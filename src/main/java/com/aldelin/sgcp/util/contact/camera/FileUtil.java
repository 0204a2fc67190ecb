package com.aldelin.sgcp.util.contact.camera;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * The QR scan's camera manager, one for the app: where on the screen the scan frame lies. No capture
 * screen opens the camera yet, so the frame follows the screen alone: a centred square whose side is
 * 5/8 of the screen's shorter side.
 */
public final class FileUtil {

	private static final FileUtil INSTANCE = new FileUtil();

	private FileUtil() {
	}

	public static FileUtil get() {
		return INSTANCE;
	}

	public Rect getFramingRect() {
		DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
		int side = Math.min(screen.widthPixels, screen.heightPixels) * 5 / 8;
		int left = (screen.widthPixels - side) / 2;
		int top = (screen.heightPixels - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}
}

package com.aldelin.sgcp.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图标效果
 */
public class ImageHelper {

	/**
	 * 按下时图标变暗，松开后恢复；不拦截点击
	 */
	public static void applyIconEffect(final ImageView icon) {
		icon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					icon.setColorFilter(Color.argb(64, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					icon.clearColorFilter();
					break;
				}
				return false;
			}
		});
	}
}

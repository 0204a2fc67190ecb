/*
 * Draws an on/off slide switch from bitmaps and lets the user flip it by tapping or by dragging
 * the thumb past half its travel. Touch events set a signed pixel offset and the checked flag.
 * onDraw turns these into a source window over a strip wider than the frame, then frames and masks
 * it inside one alpha layer. A change made by touch is reported to the optional listener, while
 * setChecked reports nothing.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldelin.sgcp.R;

public class SlideSwitchView extends View {
	public interface OnSwitchChangeListener {
		void onSwitchChanged(SlideSwitchView view, boolean isChecked);
	}

	private int slideRange;
	private float touchX = 0;
	private boolean checked = true;
	private float downX = 0;
	private Bitmap bottomBitmap;
	private Bitmap frameBitmap;
	private Bitmap maskBitmap;
	private Bitmap thumbBitmap;
	private Bitmap thumbOnBitmap;
	private Bitmap thumbOffBitmap;
	private Rect frameRect = null;
	private Rect clipRect = null;
	private int offset = 0;
	private Paint maskPaint = null;
	private OnSwitchChangeListener changeListener = null;
	private boolean dragged = false;
	private boolean enabled = true;
	private int alpha = 255;
	private boolean scrolling = false;;

	public SlideSwitchView(Context context) {
		this(context, null);
	}

	public void loadBitmaps() {
		thumbOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_btn_pressed);
		thumbOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_btn_unpressed);
		bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_bottom);
		frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_frame);
		maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_mask);
		thumbBitmap = thumbOffBitmap;
		// Travel in pixels is the strip width minus the frame width minus 4; for example, a 100 px
		// strip and a 60 px frame give 36.
		slideRange = bottomBitmap.getWidth() - frameBitmap.getWidth() - 4;
		frameRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
		clipRect = new Rect();
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setAlpha(255);
		// DST_IN keeps what is already in the layer only where the mask is opaque, trimming the
		// strip, thumb and frame to the mask's shape.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

	}

	public SlideSwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadBitmaps();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// At rest the window starts at x 0 when checked and at slideRange when unchecked; a
		// positive offset puts its left edge at minus offset, and a negative offset puts it at
		// slideRange minus offset.
		if (offset > 0 || (offset == 0 && checked == true)) {
			if (clipRect != null)
				clipRect.set(-offset, 0, frameBitmap.getWidth() - offset, frameBitmap.getHeight());
		} else if (offset < 0 || (offset == 0 && checked == false)) {
			if (clipRect != null)
				clipRect.set(slideRange - offset, 0, bottomBitmap.getWidth() - offset, frameBitmap.getHeight());
		}
		// The layer covers only the frame and uses alpha, which setEnabled sets to 255 or 127, so
		// a disabled switch draws at about half opacity.
		canvas.saveLayerAlpha(new RectF(frameRect), alpha, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.drawBitmap(bottomBitmap, clipRect, frameRect, null);
		canvas.drawBitmap(thumbBitmap, clipRect, frameRect, null);
		canvas.drawBitmap(frameBitmap, 0, 0, null);
		canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size always follows the frame bitmap, whatever the parent allows.
		setMeasuredDimension(frameBitmap.getWidth(), frameBitmap.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled switch still consumes every touch, so nothing beneath it receives them.
		if (!enabled)
			return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			thumbBitmap = thumbOnBitmap;
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			offset = (int) (touchX - downX);
			// Only a move of more than 10 px in either direction marks the gesture as a drag.
			// Otherwise the release is handled as a tap.
			if (Math.abs(offset) > 10)
				scrolling = true;
			// A drag toward the side the switch already shows is held at 0 and marked as dragged.
			if ((checked && offset > 0) || (checked == false && offset < 0)) {
				dragged = true;
				offset = 0;
			}
			if (Math.abs(offset) > slideRange) {
				if (offset > 0) {
					offset = slideRange;
				} else {
					offset = -slideRange;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			thumbBitmap = thumbOffBitmap;
			scrolling = false;
			dragged = false;
			offset = 0;
			break;
		case MotionEvent.ACTION_UP:
			thumbBitmap = thumbOffBitmap;
			// On a tap, invalidate only schedules a redraw, so offset is back to 0 when the redraw
			// happens and the switch draws at rest in its new state.
			if (scrolling == false) {
				offset = checked ? slideRange : -slideRange;
				checked = !checked;
				if (changeListener != null) {
					changeListener.onSwitchChanged(this, checked);
				}
				invalidate();
				offset = 0;
				break;
			}
			scrolling = false;
			// Releasing at or under half the range snaps back without a state change. Releasing beyond
			// half toggles the state.
			if (Math.abs(offset) > 0 && Math.abs(offset) <= slideRange / 2) {
				offset = 0;
				invalidate();
				break;
			}

			if (Math.abs(offset) > slideRange / 2 && Math.abs(offset) <= slideRange) {
				if (offset > 0) {
					offset = slideRange;
				} else {
					offset = -slideRange;
				}
				checked = !checked;
				if (changeListener != null) {
					changeListener.onSwitchChanged(this, checked);
				}
				invalidate();
				offset = 0;
				invalidate();
				return true;
			}

			// A scroll that ended at offset 0 changes nothing and only clears the dragged mark.
			if (offset == 0 && dragged) {
				offset = 0;
				dragged = false;
			}
			break;
		}
		invalidate();
		return true;
	}

	public void setChecked(boolean check) {
		this.checked = check;
		invalidate();
	}

	@Override
	public void setEnabled(boolean enable) {
		this.enabled = enable;
		alpha = enable ? 255 : 127;
		super.setEnabled(enable);
		invalidate();
	}

	public void setOnChangeListener(OnSwitchChangeListener listener) {
		this.changeListener = listener;
	}

}

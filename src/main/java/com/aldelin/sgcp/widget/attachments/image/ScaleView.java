package com.aldelin.sgcp.widget.attachments.image;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.aldelin.sgcp.widget.attachments.MyImageView;

/**
 * The image of the full-screen viewer: a pinch zooms it about the fingers and a drag moves it, through
 * TouchGestureDetector. The first move turns the scale type to MATRIX, starting from what the set scale
 * type showed; setting a scale type again shows the image afresh. A tap is still a click; a drag or
 * pinch is not.
 */
public class ScaleView extends MyImageView implements TouchGestureDetector.TransformListener {

	private final TouchGestureDetector detector;
	private boolean transformed;

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = TouchGestureDetector.create(context, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			transformed = false;
		}
		detector.onTouchEvent(event);
		if (!transformed) {
			return super.onTouchEvent(event);
		}
		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		Matrix matrix = currentMatrix();
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		Matrix matrix = currentMatrix();
		matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
		setImageMatrix(matrix);
	}

	/** A fling adds no movement: the image stays where the drag left it. */
	@Override
	public void onFling(float x, float y, float velocityX, float velocityY) {
	}

	private Matrix currentMatrix() {
		transformed = true;
		Matrix matrix = new Matrix(getImageMatrix());
		if (getScaleType() != ScaleType.MATRIX) {
			setScaleType(ScaleType.MATRIX);
		}
		return matrix;
	}
}

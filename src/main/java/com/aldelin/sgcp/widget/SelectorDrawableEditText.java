package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText counterpart of SelectorDrawableTextView: once setSelectorDrawables has been called it
 * shows the pressed drawable while touched and the normal one otherwise, and, once
 * setSelectorTextColors has been called, the matching text colour. The drawable sits in the right
 * slot, as the arrow of a selector field.
 */
public class SelectorDrawableEditText extends EditText {

	private Drawable normalDrawable;
	private Drawable pressedDrawable;
	private int normalColor;
	private int pressedColor;
	private boolean selectorColorsSet;

	public SelectorDrawableEditText(Context context) {
		super(context);
	}

	public SelectorDrawableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectorDrawables(Drawable normal, Drawable pressed) {
		normalDrawable = normal;
		pressedDrawable = pressed;
		setCompoundDrawablesWithIntrinsicBounds(null, null, normalDrawable, null);
	}

	public void setSelectorTextColors(int normal, int pressed) {
		normalColor = normal;
		pressedColor = pressed;
		selectorColorsSet = true;
		setTextColor(normalColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (normalDrawable != null) {
			int action = event.getAction();
			boolean pressed = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
			setCompoundDrawablesWithIntrinsicBounds(null, null, pressed ? pressedDrawable : normalDrawable, null);
			if (selectorColorsSet) {
				setTextColor(pressed ? pressedColor : normalColor);
			}
		}
		return super.onTouchEvent(event);
	}
}

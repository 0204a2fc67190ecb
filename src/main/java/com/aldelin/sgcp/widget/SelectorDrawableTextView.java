/*
 * Text view that swaps its left compound drawable and its text color between a normal pair and a
 * pressed pair as touch events arrive.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.aldelin.sgcp.R;

public class SelectorDrawableTextView extends TextView {

	private int normalColor;
	private Drawable normalDrawable;
	private Drawable pressedDrawable;
	private int pressedColor;

	/**
	 * Leaves both drawables null and both colors 0, so touches then clear the left drawable and
	 * set a fully transparent color.
	 */
	public SelectorDrawableTextView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Down and move show the pressed pair, while up, cancel and any other action restore the
		// normal pair.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			setCompoundDrawablesWithIntrinsicBounds(pressedDrawable, null,
					null, null);
			setTextColor(pressedColor);
			break;
		case MotionEvent.ACTION_MOVE:
			setCompoundDrawablesWithIntrinsicBounds(pressedDrawable, null,
					null, null);
			setTextColor(pressedColor);
			break;
		default:
			setCompoundDrawablesWithIntrinsicBounds(normalDrawable, null, null,
					null);
			setTextColor(normalColor);
		}
		// The default handling's result is returned, so click handling still runs.
		return super.onTouchEvent(event);
	}

	public SelectorDrawableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SelectorDrawableView);
		normalDrawable = context.getResources().getDrawable(
				typedArray.getResourceId(
						R.styleable.SelectorDrawableView_normalDrawable,
						R.drawable.ic_launcher));
		pressedDrawable = context.getResources().getDrawable(
				typedArray.getResourceId(
						R.styleable.SelectorDrawableView_pressedDrawable,
						R.drawable.ic_launcher));
		// getResourceId returns the default when the attribute is not a resource reference, so a
		// literal color value falls back to the default color resource.
		normalColor = context.getResources().getColor(
				typedArray.getResourceId(
						R.styleable.SelectorDrawableView_normalTextColor,
						R.color.Black));
		pressedColor = context.getResources().getColor(
				typedArray.getResourceId(
						R.styleable.SelectorDrawableView_pressedTextColor,
						R.color.white));
		typedArray.recycle();
		setCompoundDrawablesWithIntrinsicBounds(normalDrawable, null, null,
				null);
		setTextColor(normalColor);
	}
}

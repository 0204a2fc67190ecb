/*
 * A vertical setting row whose whole area toggles a checked state on click, showing a title with a
 * state icon and a summary line below it. Attributes give the title, the two summary texts, the
 * initial state, the icon placement, the padding and the title color; the constructor builds both
 * child views and applies the initial state to them. Each change of state, by click or by
 * setChecked, updates the summary and the icon and then notifies the registered listener.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonVariable;

public class SettingCheckView extends LinearLayout implements View.OnClickListener {

	private Drawable checkedDrawable;
	private Boolean checked;
	/**
	 * Also sets checked to false before the constructor body reads the real value.
	 */
	private Boolean iconOnRight = checked = false;
	private OnCheckListener checkListener = null;
	private String offSummary;
	private String onSummary;
	private String title;
	private DrawableTextView titleView;
	private TextView summaryView;
	private Drawable uncheckedDrawable;
	private Boolean withPadding = true;
	private int titleColor;
	private int summaryColor;

	public SettingCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchSettingView);
		title = typedArray.getString(R.styleable.SwitchSettingView_checkTitle);
		onSummary = typedArray.getString(R.styleable.SwitchSettingView_checkSummaryOn);
		offSummary = typedArray.getString(R.styleable.SwitchSettingView_checkSummaryOff);
		checked = typedArray.getBoolean(R.styleable.SwitchSettingView_checked, false);
		iconOnRight = typedArray.getBoolean(R.styleable.SwitchSettingView_iconOnRight, false);
		withPadding = typedArray.getBoolean(R.styleable.SwitchSettingView_withPadding, true);
		titleColor = context.getResources().getColor(
				typedArray.getResourceId(R.styleable.SwitchSettingView_checkTitleColor,
						R.color.Black));
		typedArray.recycle();

		int padding = (int) context.getResources().getDimension(R.dimen.widget_xlarge);
		// A dimension in pixels divided by density gives a value for setTextSize, which reads it
		// as sp; for example, 18dp at density 2 is 36 px and becomes 18.
		int titleSize = (int) (context.getResources().getDimension(R.dimen.text_large) / CommonVariable.DENSITY);
		int summarySize = (int) (context.getResources().getDimension(R.dimen.text_medium) / CommonVariable.DENSITY);
		summaryColor = context.getResources().getColor(R.color.Black);
		context.getResources().getColor(R.color.Gray);

		if (withPadding)
			setPadding(padding, padding, padding, padding);

		checkedDrawable = context.getResources().getDrawable(R.drawable.check_view_on);
		uncheckedDrawable = context.getResources().getDrawable(R.drawable.check_view_off);

		titleView = new DrawableTextView(context);

		titleView.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams titleViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleView.setLayoutParams(titleViewParams);
		titleView.setText(title);
		titleView.setTextSize(titleSize);
		titleView.setTextColor(titleColor);
		// Must run after titleView exists, since setDrawable writes into it.
		setDrawable(checked);
		titleView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_enter));
		addView(titleView);
		setOnClickListener(this);
		summaryView = new TextView(context);
		LayoutParams summaryViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		summaryView.setLayoutParams(summaryViewParams);
		summaryView.setTextSize(summarySize);
		summaryView.setTextColor(summaryColor);
		summaryView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_enter));
		// Likewise runs only after summaryView is created.
		setSummary(checked);
		addView(summaryView);
	}

	/**
	 * When iconOnRight is true the icon goes into the left slot, otherwise into the right slot;
	 * setCompoundDrawables uses the drawables' current bounds, not their intrinsic size.
	 */
	private void setDrawable(boolean checked) {
		if (checked) {
			titleView.setCompoundDrawables(iconOnRight ? checkedDrawable : null, null, iconOnRight ? null : checkedDrawable, null);
		} else {
			titleView.setCompoundDrawables(iconOnRight ? uncheckedDrawable : null, null, iconOnRight ? null : uncheckedDrawable, null);
		}
		titleView.resizeDrawables();
	}

	/**
	 * The summary is hidden only when both texts are null, and later calls do not restore its
	 * visibility.
	 */
	private final void setSummary(Boolean checked) {
		if (checked) {
			summaryView.setText(onSummary);
		} else {
			summaryView.setText(offSummary);
		}
		// hide the summary line when neither summary text is set
		if (offSummary == onSummary && onSummary == null)
			summaryView.setVisibility(View.GONE);
	}

	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public void onClick(View view) {
		// checked is a boxed Boolean, unboxed here and in isChecked; it is never null after the
		// constructor.
		checked = !checked;
		setSummary(checked);
		setDrawable(checked);
		if (checkListener != null) {
			checkListener.onCheckChanged(this, checked);
		}
	}

	/**
	 * Notifies the listener even when the new value equals the old one.
	 */
	public final void setChecked(boolean aChecked) {
		checked = aChecked;
		setSummary(checked);
		setDrawable(checked);
		if (checkListener != null) {
			checkListener.onCheckChanged(this, checked);
		}
	}

	public final void setOnCheckEvent(OnCheckListener listener) {
		checkListener = listener;
	}

	/**
	 * Receives this view and the new state after the summary and the icon have been updated.
	 */
	public interface OnCheckListener {
		void onCheckChanged(View v, Boolean val);
	}

}

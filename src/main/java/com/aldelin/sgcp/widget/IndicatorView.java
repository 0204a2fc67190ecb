/*
 * Shows a row of up to four bars, each taller than the last, whose count reflects a value within a
 * range. setRange splits the range into four steps, setCurrentScal turns the value into a bar
 * count kept in positions, and onDraw paints one bar per entry through the shared BarPainter.
 * onMeasure sizes the view from the screen. setRange must run before setCurrentScal, since a zero
 * step leaves no bars.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.ToastUtil;

import java.util.ArrayList;

public class IndicatorView extends View {
	public IndicatorView(Context context) {
		super(context);
		this.context = context;
		this.normalPaint = new Paint();
		this.dimPaint = new Paint();
		this.normalPaint
				.setColor(this.context.getResources().getColor(R.color.sgcp_indicator_blue));
		this.dimPaint.setColor(this.context.getResources().getColor(R.color.sgcp_indicator_blue_hide));
	}

	public void setRange(int min, int max) {
		this.maxValue = max;
		this.minValue = min;
		// Integer division into quarters: min 0 and max 100 give a step of 25. A span below 4
		// gives 0, which makes setCurrentScal draw nothing.
		step = (this.maxValue - this.minValue) / 4;
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private int measuredWidth;
	private int measuredHeight;
	private int currentScale = 0;
	private int baseWidth;
	private int baseHeight;
	private int maxValue;
	private int minValue;
	private int step;
	private int padding;
	private int spacing;
	private Context context;
	private Paint normalPaint;
	private Paint dimPaint;
	private BarPainter indicatorDot = new BarPainter();
	private ArrayList<Integer> positions = new ArrayList<Integer>();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < positions.size(); i++) {
			// Bar i is (i+1)/4 of the view height, so the fourth bar fills it. Only the list size
			// matters here, not the stored values.
			indicatorDot.setHeight(measuredHeight * (i + 1) / 4);
			indicatorDot.setWidth(padding);
			indicatorDot.setLeft(padding + (i * padding) + (spacing * i));
			// The third and fourth bars use the dimmer colour.
			if (i > 1) {
				indicatorDot.draw(canvas, dimPaint);
			} else {
				indicatorDot.draw(canvas, normalPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// All sizes derive from an eighth of the first value of ToastUtil.getScreenSize(): 1080
		// gives baseWidth 135, baseHeight 90, padding 27 and spacing 9.
		baseWidth = ToastUtil.getScreenSize()[0] / 8;
		baseHeight = baseWidth * 2 / 3;
		padding = baseWidth * 12 / 60;
		spacing = baseWidth * 4 / 60;
		// AT_MOST takes the base size outright; EXACTLY and UNSPECIFIED take the spec size, but
		// never less than the base.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			measuredWidth = baseWidth;
		} else {
			measuredWidth = MeasureSpec.getSize(widthMeasureSpec) > baseWidth ? MeasureSpec
					.getSize(widthMeasureSpec) : baseWidth;
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			measuredHeight = baseHeight;
		} else {
			measuredHeight = MeasureSpec.getSize(heightMeasureSpec) > baseHeight ? MeasureSpec
					.getSize(heightMeasureSpec) : baseHeight;
		}
		// Adds room at both ends: in the 1080 example the four bars span 27 to 162 inside a width
		// of 189.
		measuredWidth += padding * 2;
		indicatorDot.setBaseY(measuredHeight);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	public synchronized void setCurrentScal(int scale) {
		this.currentScale = scale;
		this.positions.clear();
		if (step == 0) {
			return;
		}
		// With step 25, a value of 60 gives two bars and 10 gives one, since a zero quotient still
		// shows one bar; values of 100 or more are capped at four.
		int count = (currentScale / step) == 0 ? 1 : (currentScale / step);
		if (count > 4)
			count = 4;
		for (int i = 0; i < count; i++) {
			positions.add(step * (i + 1));
		}
		this.postInvalidate();
	}

	public void clear() {
		this.positions.clear();
		postInvalidate();
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray array = this.context.obtainStyledAttributes(attrs,
				R.styleable.IndicatorView);
		this.normalPaint = new Paint();
		this.dimPaint = new Paint();
		this.normalPaint
				.setColor(this.context.getResources().getColor(R.color.sgcp_indicator_blue));
		this.dimPaint.setColor(this.context.getResources().getColor(R.color.sgcp_indicator_blue_hide));
		// Styleable indexes: 0 holds the current value, 1 the maximum and 2 the minimum, all
		// defaulting to 0; the range is applied first so step is set when the value is converted.
		this.maxValue = array.getInt(1, 0);
		this.minValue = array.getInt(2, 0);
		this.currentScale = array.getInt(0, 0);
		array.recycle();
		setRange(minValue, maxValue);
		setCurrentScal(currentScale);
	}
}

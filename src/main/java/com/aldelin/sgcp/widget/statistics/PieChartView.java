package com.aldelin.sgcp.widget.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldelin.sgcp.bean.StatisticsViewState;

/**
 * 饼图：各项按 size/total 占比画扇形，选中的一项向外突出。点扇形选中该项（onItemSelected），
 * 点中心切换统计方式（onStateChanged）。
 */
public class PieChartView extends View {

	private float[] itemsSizes;
	private String[] itemsColors = new String[] { "#bc3c46" };
	private int total;
	private int actualTotal;
	private int raduis;
	private float rotateSpeed;
	private boolean animEnabled;
	private int selectedIndex = -1;
	private StatisticsViewState viewState;
	private ItemSelectedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setItemsSizes(float[] itemsSizes) {
		this.itemsSizes = itemsSizes;
		invalidate();
	}

	public void setItemsColors(String[] itemsColors) {
		this.itemsColors = itemsColors;
	}

	public void setTotal(int total) {
		this.total = total;
		invalidate();
	}

	public void setActualTotal(int actualTotal) {
		this.actualTotal = actualTotal;
		invalidate();
	}

	public void setRaduis(int raduis) {
		this.raduis = raduis;
	}

	public void setRotateSpeed(float rotateSpeed) {
		this.rotateSpeed = rotateSpeed;
	}

	public void setAnimEnabled(boolean animEnabled) {
		this.animEnabled = animEnabled;
	}

	public StatisticsViewState getViewState() {
		return viewState;
	}

	public void setViewState(StatisticsViewState viewState) {
		this.viewState = viewState;
		invalidate();
	}

	public void setOnItemSelectedListener(ItemSelectedListener listener) {
		this.listener = listener;
	}

	/** 选中项的颜色 */
	public String getShowItemColor() {
		return itemsColors[Math.max(selectedIndex, 0) % itemsColors.length];
	}

	/**
	 * 选中第 index 项；notify 时回调 onItemSelected（占比、角度、动画速度）
	 */
	public void selectItem(int index, boolean anim, boolean notify) {
		if (itemsSizes == null || total <= 0 || index < 0 || index >= itemsSizes.length) {
			return;
		}
		selectedIndex = index;
		invalidate();
		if (notify && listener != null) {
			float percent = itemsSizes[index] * 100f / total;
			listener.onItemSelected(this, index, String.valueOf(index), percent, percent * 3.6f,
					false, anim && animEnabled ? rotateSpeed : 0);
		}
	}

	public void resetItem(int index) {
		selectedIndex = -1;
		invalidate();
	}

	private float radius() {
		float max = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
		return raduis > 0 ? Math.min(raduis, max) : max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemsSizes == null || total <= 0) {
			return;
		}
		float r = radius();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float start = -90;
		for (int i = 0; i < itemsSizes.length; i++) {
			float sweep = itemsSizes[i] * 360f / total;
			if (sweep <= 0) {
				continue;
			}
			float offset = i == selectedIndex ? r * 0.06f : 0;
			double middle = Math.toRadians(start + sweep / 2);
			float dx = (float) Math.cos(middle) * offset;
			float dy = (float) Math.sin(middle) * offset;
			oval.set(cx - r + dx, cy - r + dy, cx + r + dx, cy + r + dy);
			paint.setColor(Color.parseColor(itemsColors[i % itemsColors.length]));
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, r / 3, paint);
		paint.setColor(Color.BLACK);
		String name = viewState == StatisticsViewState.composite_this_month ? "综合" : "分类";
		canvas.drawText(name, cx, cy, paint);
		canvas.drawText(actualTotal + "条", cx, cy + paint.getTextSize(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		double distance = Math.sqrt(dx * dx + dy * dy);
		float r = radius();
		if (distance < r / 3) {
			if (listener != null) {
				listener.onStateChanged(viewState);
			}
		} else if (distance <= r && itemsSizes != null && total > 0) {
			double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
			float start = 0;
			for (int i = 0; i < itemsSizes.length; i++) {
				float sweep = itemsSizes[i] * 360f / total;
				if (sweep > 0 && angle >= start && angle < start + sweep) {
					selectItem(i, true, true);
					break;
				}
				start += sweep;
			}
		}
		return true;
	}
}

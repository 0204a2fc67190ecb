package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.aldelin.sgcp.bean.issue.IssueLogNew;

import java.util.List;

/**
 * 办理进度：每条办理记录画一个圆点，点之间连线；null 清空
 */
public class DotView extends View {

	private List<IssueLogNew> dots;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x33, 0x99, 0xcc));
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setDots(List<IssueLogNew> dots) {
		this.dots = dots;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dots == null || dots.isEmpty()) {
			return;
		}
		float radius = getHeight() / 4f;
		float step = dots.size() > 1 ? (getWidth() - 2 * radius) / (dots.size() - 1) : 0;
		float y = getHeight() / 2f;
		if (dots.size() > 1) {
			canvas.drawLine(radius, y, getWidth() - radius, y, paint);
		}
		for (int i = 0; i < dots.size(); i++) {
			canvas.drawCircle(radius + step * i, y, radius, paint);
		}
	}
}

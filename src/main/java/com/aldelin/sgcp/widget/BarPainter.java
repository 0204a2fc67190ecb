/*
 * Paints one filled bar that stands on a baseline, using a position, width and rise that are set
 * beforehand.
 */
package com.aldelin.sgcp.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BarPainter {
	private int gap;
	private int baseY;
	private double height;
	private int width;
	private int left;

	public void setBaseY(int y) {
		this.baseY = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setHeight(double ratio) {
		this.height = ratio;
	}

	/**
	 * Canvas y grows downward, so the top edge is baseY minus height and the bottom edge is baseY
	 * minus gap.
	 */
	public void draw(Canvas canvas, Paint paint) {
		canvas.drawRect(left, (float) (baseY - height), left + width, baseY
				- gap, paint);
	}

}

package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的字母索引条：按下或滑过某个字母时回调 onLetterTouch，抬起时回调 onActionUp
 */
public class LetterBar extends View {

	public interface LetterBarListener {
		void onLetterTouch(String letter, int index);

		void onActionUp();
	}

	private String[] letters = new String[0];
	private LetterBarListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int touchIndex = -1;

	public LetterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setShowString(String[] letters) {
		this.letters = letters;
		invalidate();
	}

	public void setOnLetterTouchListener(LetterBarListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		float cell = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.length == 0 || getHeight() == 0) {
			return false;
		}
		int index = Math.max(0, Math.min(letters.length - 1, (int) (event.getY() / getHeight() * letters.length)));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != touchIndex && listener != null) {
				listener.onLetterTouch(letters[index], index);
			}
			touchIndex = index;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchIndex = -1;
			if (listener != null) {
				listener.onActionUp();
			}
			return true;
		default:
			return true;
		}
	}
}

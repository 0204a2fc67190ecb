package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture-lock grid. A drag selects each cell it passes over once and reports the sequence to
 * the PatternListener; setPattern only shows a given sequence (the mini preview).
 */
public class LockPatternView extends View {

	public enum DisplayMode {
		Correct, Wrong
	}

	/** One grid cell; the nine instances are shared, so equal cells are the same object. */
	public static class PatternCell {
		private static final PatternCell[][] CELLS = new PatternCell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new PatternCell(i, j);
				}
			}
		}
		private final int row;
		private final int column;

		private PatternCell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static PatternCell of(int row, int column) {
			return CELLS[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",column=" + column + ")";
		}
	}

	public interface PatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<PatternCell> pattern);

		void onPatternDetected(List<PatternCell> pattern);
	}

	private final List<PatternCell> pattern = new ArrayList<PatternCell>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DisplayMode displayMode = DisplayMode.Correct;
	private PatternListener listener;
	private boolean inputEnabled = true;
	private boolean mAllowDrawPath = true;
	private boolean inProgress = false;
	private float touchX;
	private float touchY;

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Each cell as its index row*3+column, in drawing order, e.g. "0124" for an L shape. */
	public static String patternToString(List<PatternCell> cells) {
		StringBuilder builder = new StringBuilder();
		for (PatternCell cell : cells) {
			builder.append(cell.row * 3 + cell.column);
		}
		return builder.toString();
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public void setmAllowDrawPath(boolean allowDrawPath) {
		this.mAllowDrawPath = allowDrawPath;
		invalidate();
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void disableInput() {
		inputEnabled = false;
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public void setPattern(DisplayMode mode, List<PatternCell> cells) {
		pattern.clear();
		pattern.addAll(cells);
		setDisplayMode(mode);
	}

	public void clearPattern() {
		pattern.clear();
		inProgress = false;
		displayMode = DisplayMode.Correct;
		invalidate();
		if (listener != null) {
			listener.onPatternCleared();
		}
	}

	private float cellSize() {
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	// The grid is a centred square, so a cell's centre is the same for drawing and hit testing.
	private float centerX(int column) {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - 3 * cellSize()) / 2
				+ (column + 0.5f) * cellSize();
	}

	private float centerY(int row) {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - 3 * cellSize()) / 2
				+ (row + 0.5f) * cellSize();
	}

	private void addCellAt(float x, float y) {
		float radius = cellSize() * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				PatternCell cell = PatternCell.of(i, j);
				if (!pattern.contains(cell) && Math.hypot(x - centerX(j), y - centerY(i)) <= radius) {
					pattern.add(cell);
					if (listener != null) {
						listener.onPatternCellAdded(pattern);
					}
					return;
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pattern.clear();
				displayMode = DisplayMode.Correct;
				inProgress = true;
				if (listener != null) {
					listener.onPatternStart();
				}
				addCellAt(touchX, touchY);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getHistorySize(); i++) {
					addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				addCellAt(touchX, touchY);
				break;
			case MotionEvent.ACTION_UP:
				inProgress = false;
				if (!pattern.isEmpty() && listener != null) {
					listener.onPatternDetected(pattern);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				clearPattern();
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = cellSize();
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x33, 0x99, 0xFF);
		paint.setStrokeWidth(size / 20);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				boolean selected = pattern.contains(PatternCell.of(i, j));
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(selected ? color : Color.LTGRAY);
				canvas.drawCircle(centerX(j), centerY(i), size * 0.3f, paint);
				if (selected) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(centerX(j), centerY(i), size * 0.1f, paint);
				}
			}
		}
		if (!mAllowDrawPath || pattern.isEmpty()) {
			return;
		}
		paint.setColor(color);
		for (int k = 1; k < pattern.size(); k++) {
			PatternCell from = pattern.get(k - 1);
			PatternCell to = pattern.get(k);
			canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
		}
		if (inProgress) {
			PatternCell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
		}
	}
}

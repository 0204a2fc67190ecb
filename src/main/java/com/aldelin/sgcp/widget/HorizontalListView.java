package com.aldelin.sgcp.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's items out in one row, left to right, and reports item clicks and long clicks
 * to the AdapterView listeners. Every item is shown (no recycling); put it in a
 * HorizontalScrollView when the row can be wider than the screen.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refill();
		}

		@Override
		public void onInvalidated() {
			refill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		refill();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void refill() {
		removeAllViewsInLayout();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int position = i;
			final View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(child, position, adapter.getItemId(position));
				}
			});
			child.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					OnItemLongClickListener listener = getOnItemLongClickListener();
					return listener != null
							&& listener.onItemLongClick(HorizontalListView.this, child, position, adapter.getItemId(position));
				}
			});
			LayoutParams params = child.getLayoutParams();
			addViewInLayout(child, -1, params != null ? params
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}

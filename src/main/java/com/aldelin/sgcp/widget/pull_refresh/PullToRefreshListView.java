package com.aldelin.sgcp.widget.pull_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.aldelin.sgcp.adapter.PagedAdapter;

/**
 * 可下拉刷新的 ListView。滚到最后一行时，若列表的 adapter 是 PagedAdapter，加载下一页。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private View mEmptyView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	/**
	 * 列表为空时显示的视图（加载中或无数据提示），替换上一个
	 */
	public void setEmptyView(View emptyView) {
		if (mEmptyView != null) {
			mContentLayout.removeView(mEmptyView);
		}
		mEmptyView = emptyView;
		mContentLayout.addView(emptyView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		getRefreshableView().setEmptyView(emptyView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& view.getAdapter() instanceof PagedAdapter) {
			((PagedAdapter<?>) view.getAdapter()).loadNextPage();
		}
	}
}

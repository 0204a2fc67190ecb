package com.aldelin.sgcp.widget.pull_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新控件：顶部提示 + 可刷新的内容视图。内容在顶部时下拉超过阈值再松手，或由代码调用
 * setRefreshing()（startRefreshing/doPullRefreshing/refreshData 同义），开始一次刷新并回调
 * OnRefreshListener；刷新期间不再重复开始，直到 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		/**
		 * @param pulled true 为用户下拉触发，false 为代码触发
		 */
		void onRefresh(boolean pulled);
	}

	private final TextView mHeaderView;
	protected final FrameLayout mContentLayout;
	private final T mRefreshableView;
	private final int mPullDistance;
	private final int mTouchSlop;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing = false;
	private boolean mPullToRefreshEnabled = true;
	/** 按下时的 y；-1 表示这次触摸不是下拉 */
	private float mDownY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setVisibility(View.GONE);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mHeaderView.setPadding(0, padding, 0, padding);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentLayout = new FrameLayout(context);
		addView(mContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mRefreshableView = createRefreshableView(context, attrs);
		mContentLayout.addView(mRefreshableView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已滚到顶部，可以开始下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullToRefreshEnabled = enabled;
	}

	public void setRefreshing() {
		refresh(false);
	}

	public void startRefreshing() {
		refresh(false);
	}

	public void doPullRefreshing() {
		refresh(false);
	}

	public void refreshData() {
		refresh(false);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	private void refresh(boolean pulled) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderView.setText("正在刷新…");
		mHeaderView.setVisibility(View.VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(pulled);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mPullToRefreshEnabled || mRefreshing) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = isReadyForPull() ? event.getY() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return mDownY >= 0 && event.getY() - mDownY > mTouchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPullToRefreshEnabled || mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isReadyForPull() ? event.getY() : -1;
			return mDownY >= 0;
		case MotionEvent.ACTION_MOVE:
			if (mDownY >= 0) {
				mHeaderView.setText(event.getY() - mDownY >= mPullDistance ? "松开刷新" : "下拉刷新");
				mHeaderView.setVisibility(View.VISIBLE);
			}
			return mDownY >= 0;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean pulled = mDownY >= 0 && event.getAction() == MotionEvent.ACTION_UP
					&& event.getY() - mDownY >= mPullDistance;
			mDownY = -1;
			mHeaderView.setVisibility(View.GONE);
			if (pulled) {
				refresh(true);
			}
			return true;
		default:
			return false;
		}
	}
}

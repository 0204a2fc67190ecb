/*
 * Base adapter that fills mDataSource page by page from a subclass's getNextPage, which runs on a
 * background thread and may use postForPage. loadNextPage starts a fresh LoadPageTask when no load
 * is running and more data is expected; the task counts the page on the main thread, fetches it,
 * then appends its rows and refreshes. resetAdapterAndRefresh zeroes the counter, empties the
 * data, cancels a running load and loads page 1 again. The empty view moves from a loading view to
 * a blank frame or a no-data layout.
 */
package com.aldelin.sgcp.adapter;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.dialog.DialogWindow;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 带分页的情况下使用
 */
public abstract class PagedAdapter<T> extends BaseAdapter {

    private View mLoadingView;
    protected ListView mListView;
    protected PullToRefreshListView mPullToRefreshListView;
    private DialogWindow mDialog;
    /**
     * Number of the last page requested; 0 before any load, so the first request is page 1.
     */
    private int mCurrentPage = 0;
    /**
     * Set when a page arrives with no rows; loadNextPage then starts nothing until cancelTask or
     * resetAdapterAndRefresh clears it.
     */
    private boolean isNoMoreData = false;
    /**
     * An AsyncTask runs only once, so this first instance only gives isRunning and cancelLoad a
     * target; loadNextPage makes a new one for each load.
     */
    private LoadPageTask mLoadPageTask = new LoadPageTask();
    protected List<T> mDataSource = new ArrayList<T>();

    private class LoadPageTask extends AsyncTask<Void, Integer, GridPage<T>> {
        private boolean running = false;
        /**
         * Cleared by cancelLoad; doInBackground then discards the fetched page and returns null.
         */
        private boolean resultEnabled = true;
        private int pageIndex;

        public void cancelLoad() {
            if (running) {
                resultEnabled = false;
                running = false;
            }
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        protected void onPreExecute() {
            // The animated loading view is built on the first load only; later loads show a blank
            // frame while fetching.
            if (mLoadingView == null) {
                mLoadingView = LayoutInflater.from(mListView.getContext()).inflate(
                        R.layout.dialog_progress, mPullToRefreshListView, false);
                ImageView image = (ImageView) mLoadingView.findViewById(R.id.dialog_image);
                String[] progressMessage = mListView.getContext().getResources()
                        .getStringArray(R.array.progressMessage);
                TextView message = (TextView) mLoadingView.findViewById(R.id.dialog_message);
                message.setText(progressMessage[new Random().nextInt(progressMessage.length)]);
                ((AnimationDrawable) (image.getBackground())).start();
                mPullToRefreshListView.setEmptyView(mLoadingView);
            } else {
                mPullToRefreshListView.setEmptyView(new FrameLayout(mListView.getContext()));
            }
            running = true;
            // Counted here on the main thread: a load cancelled by a reset would otherwise count
            // its page after the reset, and the next load would ask for page 2.
            pageIndex = ++mCurrentPage;
        }

        @Override
        protected GridPage<T> doInBackground(Void... params) {
            // Runs off the main thread, so getNextPage must not touch views.
            GridPage<T> page = getNextPage(pageIndex);
            if (resultEnabled) {
                return page;
            }
            return null;
        }

        @Override
        protected void onPostExecute(GridPage<T> page) {
            mPullToRefreshListView.onRefreshComplete();
            running = false;
            if (page != null) {
                if (page.getRows() == null || page.getRows().size() == 0) {
                    isNoMoreData = true;
                }
                // Rows are appended only while the page counter does not exceed page.getTotal();
                // e.g. with a total of 3, a fourth page is counted but its rows are dropped.
                if (page.getRows() != null && mCurrentPage <= page.getTotal()) {
                    mDataSource.addAll(page.getRows());
                }
                notifyDataSetChanged();
            } else if (resultEnabled) {
                mCurrentPage = pageIndex - 1;
            }
        }
    }

    public PagedAdapter(PullToRefreshListView listView) {
        mListView = listView.getRefreshableView();
        mPullToRefreshListView = listView;
    }

    /**
     * cancel(true) may interrupt the fetch and returns false when the task has already finished.
     */
    public boolean cancelTask() {
        isNoMoreData = false;
        mLoadPageTask.cancelLoad();
        return mLoadPageTask.cancel(true);
    }

    public void clearDataCache() {
        mDataSource.clear();
    }

    public abstract GridPage<T> getNextPage(int pageIndex);

    /**
     * Posts the page's request to the action and reads its answer as the page type; null when the
     * answer is no page.
     */
    protected GridPage<T> postForPage(String action, Map<String, String> params, Type pageType) {
        UploadTask task = new UploadTask(mListView.getContext(), HttpClientManager.peekInstance().getHttpClient(),
                action, RequestParams.toNameValuePairs(params), null, false, true, null, 0);
        try {
            // Any failure in posting or parsing yields null, which LoadPageTask treats as a failed
            // page.
            return new Gson().fromJson(task.executePost(), pageType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean loadNextPage() {
        if (!isNoMoreData && mLoadPageTask != null && !mLoadPageTask.isRunning()) {
            mLoadPageTask = new LoadPageTask();
            mLoadPageTask.execute();
            return true;
        }
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is told first: setting the empty view lays it out against the adapter's count.
        super.notifyDataSetChanged();
        // A new no-data layout is inflated on each refresh that finds the data empty.
        if (mDataSource.size() == 0) {
            View rootView = LayoutInflater.from(mListView.getContext()).inflate(
                    R.layout.common_list_no_data_tip_layout, mPullToRefreshListView, false);
            mPullToRefreshListView.setEmptyView(rootView);
        }
    }

    public void resetAdapterAndRefresh() {
        mCurrentPage = 0;
        clearDataCache();
        notifyDataSetChanged();
        // A running load is cancelled so its rows do not land in the emptied list.
        if (mLoadPageTask.isRunning()) {
            Dialog dialog = mDialog;
            if (dialog != null && dialog.isShowing()) {
                mDialog.dismiss();
            }
            cancelTask();
        }
        // Cleared here as well because cancelTask, which also clears it, runs only when a load was
        // running.
        isNoMoreData = false;
        loadNextPage();
    }
}

/*
 * Adapts a paged list of work diary entries to a pull-to-refresh list, drawing each row and
 * handling its edit and delete buttons. Page loading is left to subclasses through
 * getNextPageData, which getNextPage forwards to. getView stores each row's position as a tag on
 * its two buttons, and the shared click listener reads that tag back. Edit fetches the full entry
 * and opens the edit screen; delete asks for confirmation and then posts a delete request. Both
 * paths look up the row in mDataSource by that position, so the tag has to match the list contents
 * at the moment of the click.
 */
package com.aldelin.sgcp.android.activity.worklog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.adapter.PagedAdapter;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses only supply page data; row drawing, button handling and the count are done here.
 */
public abstract class WorkLogAdapter extends PagedAdapter<WorkDiary> {
	private String action = "/workDiaryManage/workDiaryList.json";
	private HashMap<String, String> mParams;
	/**
	 * Taken from the list view and used to inflate rows, build dialogs, read string resources and
	 * start activities.
	 */
	private Context mContext;

	public WorkLogAdapter(PullToRefreshListView mListView) {
		super(mListView);
		mContext = mListView.getContext();
	}

	@Override
	public GridPage<WorkDiary> getNextPage(int mCurrentPage) {
		return getNextPageData(mCurrentPage);
	}

	/**
	 * Receives the page number that PagedAdapter passes to getNextPage, unchanged; the subclass
	 * decides how the page is fetched and parsed.
	 */
	public abstract GridPage<WorkDiary> getNextPageData(int page);

	/**
	 * Shared by every row's edit and delete buttons. The Integer tag read below is set on each
	 * bind in getView.
	 */
	public View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int position = ((Integer) v.getTag());
			switch (v.getId()) {
			case R.id.service_record_edit:
				onListItem(Action.Edit, position);
				break;
			case R.id.service_record_delete:
				// Delete is confirmed first; the negative button's handler is empty, so cancelling
				// only closes the dialog.
				new AlertDialog.Builder(mContext)
						.setMessage(
								mContext.getString(R.string.if_delete))
						.setPositiveButton(mContext.getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// postDelete reads the row by position from mDataSource and
										// removes it from the list only once the server confirms
										// the delete.
										postDelete(position);
									}
								})
						.setNegativeButton(mContext.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Fetches the full entry from the server by id instead of reusing the list row, then opens
	 * WorkLogEditActivity with the parsed entry and the given action. The request runs through
	 * execRequestWithProgress, so a progress indicator is shown while it loads.
	 */
	private void onListItem(final Action action, int position) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("id", mDataSource.get(position).getId().toString());
		HttpClientManager.getInstance(mContext).execRequestWithProgress(
				new UploadTask(mContext, HttpClientManager.peekInstance()
						.getHttpClient(), mContext
						.getString(R.string.action_work_log_manage),
						RequestParams.toNameValuePairs(hashMap), null, false, true,
						new ResponseListener() {

							@Override
							public void onReceive(String response,
									int... requestCode) {
								// Dates in the response are parsed as yyyy-MM-dd. If parsing
								// fails, the exception is logged, a message is shown and no
								// screen opens.
								Gson gson = new GsonBuilder()
										.setDateFormat("yyyy-MM-dd").create();
								try {
									WorkDiary mWorkDiary = gson.fromJson(
											response, WorkDiary.class);
									Intent intent = new Intent(mContext,
											WorkLogEditActivity.class);
									Bundle bundle = new Bundle();
									// The keys "mWorkDiary" and "action" match the ones
									// WorkLogEditFragment reads from its arguments.
									bundle.putSerializable("mWorkDiary",
											mWorkDiary);
									bundle.putSerializable("action", action);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtil.showToast("数据解析失败", false);
								}
							}

							@Override
							public void onFail(String error, int... requestCode) {
								// A failed request only shows the error text; no screen opens.
								ToastUtil.showToast(error, false);
							}
						}, 0));
	}

	/**
	 * Sends the single id under "ids" through addRequest, without the progress wrapper that the
	 * edit path uses.
	 */
	private void postDelete(int position) {
		Map<String, String> params = new HashMap<String, String>();
		// The entry object is captured now, so the removal after the response targets this object
		// even if the row at position has changed by then.
		final WorkDiary workDiary = mDataSource.get(position);
		params.put("ids", workDiary.getId().toString());
		HttpClientManager.getInstance(mContext).addRequest(
				new UploadTask(mContext, HttpClientManager.peekInstance()
						.getHttpClient(), mContext
						.getString(R.string.action_work_log_delete),
						RequestParams.toNameValuePairs(params), null, false, true,
						new ResponseListener() {

							@Override
							public void onReceive(String response,
									int... requestCode) {
								// Success is reported only when the body is exactly "true". Any
								// other body gives no message, and the row stays in the list.
								if (response.equals("true")) {
									// Removes by object, not by index, so the right row goes even
									// after the list has shifted.
									mDataSource.remove(workDiary);
									notifyDataSetChanged();
									ToastUtil.showToast("删除成功", false);
								}
							}

							@Override
							public void onFail(String error, int... requestCode) {
								ToastUtil.showToast(error, false);
							}
						}, 0));
	}

	/**
	 * Rows are recycled: the views are looked up once per inflated row and kept in its tag, and
	 * only the texts and button tags change on each bind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.patrolling_situation_list_item, null);
			holder = new ViewHolder();
			holder.patrolman = (TextView) convertView
					.findViewById(R.id.worker);
			holder.ps_place = (TextView) convertView
					.findViewById(R.id.jobContent);
			holder.ps_time = (TextView) convertView.findViewById(R.id.content);
			holder.delete = (TextView) convertView
					.findViewById(R.id.service_record_delete);
			holder.edit = (TextView) convertView
					.findViewById(R.id.service_record_edit);
			holder.work_time = (TextView) convertView.findViewById(R.id.work_time);
			holder.delete.setOnClickListener(mOnClickListener);
			holder.edit.setOnClickListener(mOnClickListener);
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}
		WorkDiary workDiary = mDataSource.get(position);
		// A null entry leaves the recycled row's previous texts in place, but the button tags
		// below are still updated.
		if (workDiary != null) {
			holder.patrolman.setText("人员：" + workDiary.getWorkUserName());
			holder.ps_place.setText("地址：" + workDiary.getWorkPlace());
			holder.ps_time.setText("内容：" + workDiary.getWorkContent());
			holder.work_time.setText("时间：" + workDiary.getWorkTime());
		}
		// Tags are set on every bind so that recycled buttons report the current row; for example,
		// a view first shown for row 0 and reused for row 7 gets tag 7.
		holder.delete.setTag(position);
		holder.edit.setTag(position);
		return convertView;
	}

	public void setAction(String action, HashMap<String, String> searchtParams) {
		this.action = action;
		mParams = searchtParams;
	}

	private class ViewHolder {
		TextView patrolman;
		TextView ps_place;
		TextView ps_time;
		TextView work_time;
		TextView delete;
		TextView edit;
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	/**
	 * Also enables or disables the list view each time the framework asks for the count: an empty
	 * source disables it, and any entries enable it.
	 */
	@Override
	public int getCount() {
		if (mDataSource.size() <= 0) {
			mListView.setEnabled(false);
		} else {
			mListView.setEnabled(true);
		}
		return mDataSource.size();
	}

	/**
	 * The position serves as the id, so ids are not stable when rows are removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

}

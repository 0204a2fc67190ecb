package com.aldelin.sgcp.android.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Memo;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.db.MemoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 小部件更新工作时的后台数据处理服务
 */
public class MemoRemoteService extends RemoteViewsService {

	/**
	 * 返回备忘录列表的适配器对象
	 */
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new MemoRemoteViewsFactory(this, intent);
	}

	private class MemoRemoteViewsFactory implements RemoteViewsFactory {

		private List<Memo> memos = new ArrayList<>();

		private Context context;

		public MemoRemoteViewsFactory(Context context, Intent intent) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return memos.size(); // 返回要显示的条目总数
		}

		@Override
		public long getItemId(int position) {
			return memos.get(position).getId();// 返回对应位置数据项id
		}

		@Override
		public RemoteViews getViewAt(int position) {
			// 根据位置获取对应的数据项
			Memo memo = memos.get(position);
			// 创建对应的RemoteViews对象，与对应列表数据项视图进行绑定
			RemoteViews item = new RemoteViews(getPackageName(),
					R.layout.list_item_memo_widget);
			// 根据数据项设置视图上各控件的显示内容
			item.setTextViewText(R.id.memo_item_widget, memo.getTitle());

			//填充点击列表项时传递的数据
			Intent fillinIntent = new Intent();
			fillinIntent.putExtra("com.aldelin.sgcp.memolist.EXTRA_ACTION", memo.getId());
			item.setOnClickFillInIntent(R.id.memo_item_widget, fillinIntent);

			return item;
		}

		@Override
		public void onCreate() {
			memos.clear();
			try {
				memos.addAll(new MemoDao(context).getAllMemos());
			} catch (Exception e) {
				NullConsumer.consumeException(e);
			}
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public void onDataSetChanged() {
			memos.clear();
			memos.addAll(new MemoDao(context).getAllMemos());
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
}

package com.aldelin.sgcp.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Memo;
import com.aldelin.sgcp.util.db.MemoDao;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 备忘录列表（MemoActivity 无 memoid 时显示）：点击编辑，长按删除，菜单新增
 */
public class MemoListFragment extends Fragment {
	private List<Memo> memos = new ArrayList<Memo>();
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.setting_common_memo);
		ListView listView = new ListView(getActivity());
		adapter = new MemoAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle args = new Bundle();
				args.putInt("memoid", memos.get(position).getId());
				openEdit(args);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(memos.get(position));
				return true;
			}
		});
		// 编辑页保存后弹回本页时视图重建，列表随之重新读取
		loadMemos();
		return listView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_memo_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.memo_list_add) {
			openEdit(null);
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadMemos() {
		memos.clear();
		memos.addAll(new MemoDao(getActivity()).getAllMemos());
		adapter.notifyDataSetChanged();
	}

	private void openEdit(Bundle args) {
		Fragment memoEditInstance = new MemoEditFragment();
		memoEditInstance.setArguments(args);
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, memoEditInstance).addToBackStack(null).commit();
	}

	private void confirmDelete(final Memo memo) {
		DialogBuilder dialog = new DialogBuilder(getActivity());
		dialog.setTitleRes(R.string.operation);
		dialog.setMessageRes(R.string.memo_delete_confirm);
		dialog.setConfirmButton(new DialogBuilder.ButtonClickListener() {
			@Override
			public boolean onDialogButtonClick(View view) {
				new MemoDao(getActivity()).deleteMemo(memo.getId() + "");
				loadMemos();
				// 桌面小部件的列表随之刷新
				getActivity().sendBroadcast(new Intent("com.aldelin.sgcp.memolist.UPDATE_DATA")
						.setPackage(getActivity().getPackageName()));
				return false;
			}
		});
		dialog.setCancelButton(null);
		dialog.show2();
	}

	private class MemoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return memos.size();
		}

		@Override
		public Object getItem(int position) {
			return memos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return memos.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			Memo memo = memos.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(memo.getTitle());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(memo.getClassification() + "  " + memo.getDate());
			return convertView;
		}
	}
}

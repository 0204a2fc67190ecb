package com.aldelin.sgcp.widget.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.sgcp.bean.Organization;

import java.util.List;

/**
 * 组织机构列表（配合字母索引条 LetterBar）：点击一行回调其位置
 */
public class IndexListAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private List<Organization> orgs;
	private final Context context;
	private OnItemClickListener listener;

	public IndexListAdapter(List<Organization> orgs, Context context) {
		this.orgs = orgs;
		this.context = context;
	}

	public void updateData(List<Organization> orgs) {
		this.orgs = orgs;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 第一个首字母为 letter 的机构的位置，没有则为 -1
	 */
	public int getPositionForSection(String letter) {
		for (int i = 0; i < getCount(); i++) {
			String initial = orgs.get(i).getInitial();
			if (initial != null && initial.toUpperCase().startsWith(letter)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return orgs == null ? 0 : orgs.size();
	}

	@Override
	public Object getItem(int position) {
		return orgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(orgs.get(position).getOrgName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		return convertView;
	}
}

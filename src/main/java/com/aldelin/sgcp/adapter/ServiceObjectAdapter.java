package com.aldelin.sgcp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.BaseInfoTables;
import com.aldelin.sgcp.bean.ServiceObjectVo;
import com.aldelin.sgcp.bean.issue.AutoCompleteData;

import java.util.ArrayList;

/**
 * Search results of SearchServiceObjFragment, each row with a check box. searchType picks the two
 * columns: 0 person (name, ID number), 1 house (address, type), 2 place (name, type), 3 team member
 * (name, team); rows of 0 to 2 are ServiceObjectVo, rows of 3 AutoCompleteData.
 */
public class ServiceObjectAdapter<T> extends BaseAdapter {
	private final Context context;
	private final ArrayList<T> rows;
	private final byte searchType;
	private final boolean[] checked;

	public ServiceObjectAdapter(Context context, ArrayList<T> rows, byte searchType) {
		this.context = context;
		this.rows = rows;
		this.searchType = searchType;
		checked = new boolean[rows.size()];
	}

	/** The checked rows, in list order */
	public ArrayList<T> getSelectedItems() {
		ArrayList<T> selected = new ArrayList<T>();
		for (int i = 0; i < rows.size(); i++) {
			if (checked[i]) {
				selected.add(rows.get(i));
			}
		}
		return selected;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.service_object_item, parent, false);
		}
		String[] columns = columns(rows.get(position));
		((TextView) convertView.findViewById(R.id.obj_name)).setText(columns[0]);
		((TextView) convertView.findViewById(R.id.obj_info)).setText(columns[1]);
		final CheckBox box = (CheckBox) convertView.findViewById(R.id.obj_check);
		box.setChecked(checked[position]);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked[position] = !checked[position];
				box.setChecked(checked[position]);
			}
		});
		return convertView;
	}

	private String[] columns(T row) {
		if (searchType == 3) {
			AutoCompleteData member = (AutoCompleteData) row;
			return new String[] { member.getLabel(), member.getDesc() };
		}
		ServiceObjectVo object = (ServiceObjectVo) row;
		if (searchType == 1) {
			return new String[] { object.getHouseAddress(), BaseInfoTables.getTypeDisplayNames(object.getObjectType()) };
		} else if (searchType == 2) {
			return new String[] { object.getLocationName(), BaseInfoTables.getTypeDisplayNames(object.getObjectType()) };
		}
		return new String[] { object.getName(), object.getIdCardNo() };
	}
}

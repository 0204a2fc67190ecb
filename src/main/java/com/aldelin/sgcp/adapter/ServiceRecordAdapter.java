package com.aldelin.sgcp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.moodlog.ServiceRecordVo;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * The service records of ServiceRecordAddFragment, a page at a time from the action set with
 * setAction. A tap on a row asks to edit the record; its button asks to add it to the mood log.
 */
public class ServiceRecordAdapter extends PagedAdapter<ServiceRecordVo> {
	private final Context context = mListView.getContext();
	private String action;
	private HashMap<String, String> params;
	private DeleteFinishListener listener;

	public interface DeleteFinishListener {
		void onEditRequested(long id);

		void onAddLogRequested(ServiceRecordVo serviceRecord);
	}

	public ServiceRecordAdapter(PullToRefreshListView listView) {
		super(listView);
	}

	public void setAction(String action, HashMap<String, String> params) {
		this.action = action;
		this.params = params;
	}

	public void setOnDeleteFinishListener(DeleteFinishListener listener) {
		this.listener = listener;
	}

	/** Tells the list as the rows go, since a level, a search or a pull clears them while the list shows them */
	@Override
	public void clearDataCache() {
		super.clearDataCache();
		notifyDataSetChanged();
	}

	@Override
	public GridPage<ServiceRecordVo> getNextPage(int pageIndex) {
		HashMap<String, String> pageParams = new HashMap<String, String>(params);
		pageParams.put("page", pageIndex + "");
		return postForPage(action, pageParams, new TypeToken<GridPage<ServiceRecordVo>>() {
		}.getType());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.service_record_item, parent, false);
		}
		final ServiceRecordVo record = mDataSource.get(position);
		((TextView) convertView.findViewById(R.id.service_record_item_date)).setText(record.getOccurDate() + "  " + record.getOccurPlace());
		((TextView) convertView.findViewById(R.id.service_record_item_members)).setText(record.getServiceMembers());
		((TextView) convertView.findViewById(R.id.service_record_item_objects)).setText(record.getServiceObjects());
		((TextView) convertView.findViewById(R.id.service_record_item_content)).setText(record.getServiceContent());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEditRequested(record.getId());
			}
		});
		convertView.findViewById(R.id.service_record_item_add_log).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAddLogRequested(record);
			}
		});
		return convertView;
	}
}

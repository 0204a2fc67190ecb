package com.aldelin.sgcp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.android.activity.MoodLogActivity;
import com.aldelin.sgcp.android.activity.ServiceRecordActivity;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.SearchIndexDomain;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * The global search's matches, a page at a time, for the keyword and the search type. A row shows
 * the matched text and its kind (docBizType); an issue, a service record or a log opens its screen
 * with the row's dataId as "data_id".
 */
public class SearchResultAdapter extends PagedAdapter<SearchIndexDomain> {

	public enum SearchType {
		ALL, POPULATION, HOUSE, ISSUE, SERVICERECORD, MOODLOG
	}

	public SearchType searchType = SearchType.ALL;
	private final Context context = mListView.getContext();
	private final String[] kinds = context.getResources().getStringArray(R.array.search_doc_types);
	private String keyword;

	public SearchResultAdapter(PullToRefreshListView listView) {
		super(listView);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void clearItems() {
		clearDataCache();
		notifyDataSetChanged();
	}

	@Override
	public GridPage<SearchIndexDomain> getNextPage(int pageIndex) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("searchIndexVo.keyword", keyword);
		params.put("searchIndexVo.searchType", searchType.name());
		params.put("page", pageIndex + "");
		return postForPage(context.getString(R.string.action_search_index), params, new TypeToken<GridPage<SearchIndexDomain>>() {
		}.getType());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		final SearchIndexDomain row = mDataSource.get(position);
		int kind = Integer.parseInt(row.getDocBizType());
		((TextView) convertView.findViewById(android.R.id.text1)).setText(row.getDataName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(kind < kinds.length ? kinds[kind] : "");
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> screen = screenOf(row.getDocBizType());
				if (screen != null) {
					context.startActivity(new Intent(context, screen).putExtra("data_id", row.getDataId()));
				}
			}
		});
		return convertView;
	}

	/** The screen that shows a document of the kind, or null */
	private static Class<?> screenOf(String docBizType) {
		if ("1".equals(docBizType)) {
			return IssueOperateActivity.class;
		} else if ("5".equals(docBizType)) {
			return ServiceRecordActivity.class;
		} else if ("9".equals(docBizType)) {
			return MoodLogActivity.class;
		}
		return null;
	}
}

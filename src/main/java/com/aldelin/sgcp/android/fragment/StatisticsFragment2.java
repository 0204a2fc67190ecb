/*
 * Shows a chart of four fixed statistics keys as percentages of their total, starting from JSON
 * passed in the "statistics" argument. parseStatistics turns JSON into the values, labels and
 * total fields, which onCreateView hands to a StatisticsView. Later date changes, from the view's
 * listener or from a returned activity result, send a new request whose response is parsed the
 * same way and pushed into the existing view.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.StatisticsViewState;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.statistics.DateChangedListener;
import com.aldelin.sgcp.widget.statistics.StatisticsView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class StatisticsFragment2 extends Fragment implements DateChangedListener {
	private String statisticsJson;
	private float[] values;
	private String[] labels;
	private int total;
	private StatisticsView statisticsView;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dates arrive without a time, so " 00:00:00" is appended here, while onDateRangeChanged
		// sends its dates unchanged. The view switches to the timestamp state and updates its
		// labels before the request.
		if (resultCode == Activity.RESULT_OK) {
			String startDate = data.getStringExtra("startDate");
			String endDate = data.getStringExtra("endDate");
			statisticsView
					.setStatisticsViewState(StatisticsViewState.timestamp);
			statisticsView.setStartDate(startDate);
			statisticsView.setEndDate(endDate);
			statisticsView.updateDateLabels();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("startDate", startDate + " 00:00:00");
			params.put("endDate", endDate + " 00:00:00");
			requestStatistics(params, getActivity());
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments nothing is parsed, and values and labels are still null when the view
		// is built.
		if (bundle == null)
			return;
		statisticsJson = bundle.getString("statistics");
		parseStatistics();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		statisticsView = new StatisticsView(this, values, total, labels,
				StatisticsViewState.today);
		statisticsView.setDateChangedListener(this);
		return statisticsView;
	}

	// 解析服务器返回的统计数据
	private void parseStatistics() {
		try {
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.setDateFormat("yyyy-MM-dd");
			Gson gson = gsonb.create();
			// Parsed into a raw map; each category value is cast to String before Float.valueOf,
			// and any exception in this method leaves empty arrays and a zero total.
			Map<String, Object> statistics = gson.fromJson(statisticsJson,
					HashMap.class);
			if (null == statistics) {
				// A null map shows the raw response in a toast and finishes the host activity.
				ToastUtil.showToast("获取数据失败：" + statisticsJson, false);
				getActivity().finish();
				return;
			}
			Set<Entry<String, Object>> set = statistics.entrySet();
			Iterator<Entry<String, Object>> it = set.iterator();

			String allFloat = (String) statistics.get("all");

			// Sized for every entry but one, the "all" entry; only the four keys below fill slots,
			// and j counts them.
			values = new float[statistics.size() - 1];
			labels = new String[statistics.size() - 1];
			int j = 0;
			while (it.hasNext()) {
				Entry<String, Object> entry = it.next();
				String key = entry.getKey();
				if (key.equals("householdStaff")
						|| key.equals("floatingPopulation")
						|| key.equals("unsettledPopulation")
						|| key.equals("overseaStaff")) {
					values[j] = Float.valueOf((String) entry.getValue());
					labels[j] = entry.getKey();
					j++;
				}
			}
			total = 0;
			if (j > 0) {
				for (int i = 0; i < j; i++) {
					// Each value is truncated to int as it is added to total.
					total += (int) values[i];

				}

				float[] valuesf = new float[j];
				String[] namesf = new String[j];
				int k = 0;
				// Zero categories are dropped and the rest become percentages. For counts 1,1,2,0
				// the total is 4, giving 25,25,50. The arrays are then trimmed to the filled slots.
				for (int i = 0; i < j; i++) {
					if (values[i] == 0.0f)
						continue;
					valuesf[k] = values[i] * 100 / total;
					namesf[k] = labels[i];
					k++;
				}
				values = Arrays.copyOf(valuesf, k);
				labels = Arrays.copyOf(namesf, k);
			} else {
				values = new float[0];
				labels = new String[0];
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			values = new float[0];
			labels = new String[0];
			total = 0;
		}
	}

	public void requestStatistics(HashMap<String, String> param, Context act) {

		// Writes orgId of the shared current organisation into the caller's map, replacing any
		// orgId already there.
		param.put("orgId", ""
				+ CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());

		// Closed on both outcomes: in finally after a response and in onFail.
		final Dialog progressDialog = ToastUtil.showLoadingDialog(getActivity());
		HttpClientManager.getInstance(act).addRequest(new UploadTask(
				act,
				HttpClientManager.peekInstance().getHttpClient(), act
						.getString(R.string.action_getperson_statistics),
				RequestParams.toNameValuePairs(param), null, false, true,
				new ResponseListener() {
					@Override
					public void onReceive(String result, int... tag) {
						try {
							StatisticsFragment2.this.statisticsJson = result;
							// parseStatistics replaces the fields first, then they are pushed into
							// the existing view and it is redrawn.
							parseStatistics();

							statisticsView.setItems(StatisticsFragment2.this.values);
							statisticsView.setTotal(StatisticsFragment2.this.total);
							statisticsView.setType(StatisticsFragment2.this.labels);
							statisticsView.redrawChart();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFail(String result, int... tag) {
						progressDialog.dismiss();
					}
				}));
	}

	@Override
	public void onDateRangeChanged(String startDate, String endDate) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		requestStatistics(params, getActivity());
	}
	/**
	 * Year and month changes are accepted but ignored.
	 */
	@Override
	public void onStateDateChanged(StatisticsViewState state, int year,
			int month) {
		
	}
}

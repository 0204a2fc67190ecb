/*
 * Shows issue statistics as a chart in a StatisticsView, turning JSON counts into percentage
 * shares with matching labels. The first JSON comes from the "statistics" argument and is parsed
 * in onCreate under the default classify_this_month state, before onCreateView builds the view
 * from those arrays. When the view reports a date or state change, the fragment sets viewState and
 * actionName and posts a year/month request with the current org id through HttpClientManager. The
 * reply is parsed again by computeStatistics, whose shared fields percentage, label and total are
 * then pushed to the view.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.IssueStatistic;
import com.aldelin.sgcp.bean.NewIssueStatistic;
import com.aldelin.sgcp.bean.StatisticsViewState;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.statistics.DateChangedListener;
import com.aldelin.sgcp.widget.statistics.StatisticsView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class StatisticsFragment extends Fragment implements DateChangedListener {

    private StatisticsView statisticsView;
    private String statisticsJson;
    /**
     * percentage and label are parallel arrays of the same length, holding only the nonzero
     * shares. When total is 0, both keep whatever they held before, which is null on the first
     * parse.
     */
    private float percentage[];
    private String label[];
    private int total;
    /**
     * Chosen per state and read by requestStatistics as the request action.
     */
    private String actionName = null;
    /**
     * Decides which JSON shape computeStatistics expects.
     */
    private StatisticsViewState viewState = StatisticsViewState.classify_this_month;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            statisticsJson = bundle.getString("statistics");
            // Parsed here, before onCreateView, so the first chart already has its data.
            computeStatistics();
        }
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.show();
        // Swaps the custom action bar buttons: the list button is shown and the statistics button
        // is hidden.
        actionBar.getCustomView().findViewById(R.id.show_list).setVisibility(View.VISIBLE);
        actionBar.getCustomView().findViewById(R.id.show_statistics).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1–12.
        int currentMonth = c.get(Calendar.MONTH) + 1;
        //默认状态是isClassify=true,isThismonth=true的状态
        statisticsView = new StatisticsView(this, percentage, total, label,
                StatisticsViewState.classify_this_month);
        statisticsView.setStatisticsViewState(StatisticsViewState.classify_this_month);
        statisticsView.setYearMonth(currentYear, currentMonth);
        statisticsView.setCustomState(false);
        statisticsView.setDateChangedListener(this);
        actionName = getActivity().getString(R.string.action_getissueclassify_statistics);
        return statisticsView;
    }

    /**
     * Any parse or conversion error is caught, leaving total at 0 and the arrays unchanged.
     */
    private void computeStatistics() {
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            if (viewState == StatisticsViewState.classify_this_month) {
                NewIssueStatistic ogjectStatistics = gson.fromJson(statisticsJson,
                        NewIssueStatistic.class);
                // Sums the six to-do and done counts; the shares below are each count's part of
                // this sum.
                total = ogjectStatistics.getContractTodo() + ogjectStatistics.getSecurityTodo() +
                        ogjectStatistics.getPeopleliveTodo() + ogjectStatistics.getContractDone() +
                        ogjectStatistics.getPeopleliveDone() + ogjectStatistics.getSecurityDone();

                if (total > 0) {
                    percentage = new float[6];
                    label = new String[6];
                    // Multiplying by 100f first makes this a float division.
                    percentage[0] = ogjectStatistics.getContractTodo() * 100f / total;
                    percentage[1] = ogjectStatistics.getSecurityTodo() * 100f / total;
                    percentage[2] = ogjectStatistics.getPeopleliveTodo() * 100f / total;
                    percentage[3] = ogjectStatistics.getContractDone() * 100f / total;
                    percentage[4] = ogjectStatistics.getPeopleliveDone() * 100f / total;
                    percentage[5] = ogjectStatistics.getSecurityDone() * 100f / total;
                    label[0] = "contractTodo";
                    label[1] = "securityTodo";
                    label[2] = "peopleliveTodo";
                    label[3] = "contractDone";
                    label[4] = "peopleliveDone";
                    label[5] = "securityDone";

                    // Keeps the nonzero shares in their original order. The example gives
                    // [30,10,40,20] and labels contractTodo, securityTodo, contractDone,
                    // peopleliveDone.
                    float[] percentage_temp = new float[6];
                    // The loop keeps each nonzero share together with its label, and copyOf trims
                    // both arrays to the count kept.
                    String[] label_temp = new String[6];
                    int index = 0;
                    for (int i = 0; i < percentage.length; i++) {
                        if (percentage[i] != 0) {
                            percentage_temp[index] = percentage[i];
                            label_temp[index] = label[i];
                            index++;
                        }
                    }
                    percentage = Arrays.copyOf(percentage_temp, index);
                    label = Arrays.copyOf(label_temp, index);
                }
            } else if (viewState == StatisticsViewState.composite_this_month) {
                IssueStatistic ogjectStatistics = gson.fromJson(statisticsJson, IssueStatistic.class);
                // Takes the text before the first "." and parses it, so 12.0 gives "12.0", then
                // "12", then 12, and 12.7 also gives 12. A value without a "." makes indexOf
                // return -1, substring throws, and the catch sets total to 0.
                int assistclose = Integer.valueOf(("" + ogjectStatistics.getAssistclose())
                        .substring(0, ("" + ogjectStatistics.getAssistclose())
                                .indexOf(".")));
                int assisthandle = Integer.valueOf(("" + ogjectStatistics.getAssisthandle())
                        .substring(0, ("" + ogjectStatistics.getAssisthandle())
                                .indexOf(".")));
                int completed = Integer.valueOf(("" + ogjectStatistics.getCompleted())
                        .substring(0, ("" + ogjectStatistics.getCompleted()).indexOf(".")));
                int issueadd = Integer.valueOf(("" + ogjectStatistics.getIssueadd())
                        .substring(0, ("" + ogjectStatistics.getIssueadd())
                                .indexOf(".")));
                int score = Integer.valueOf(("" + ogjectStatistics.getScore())
                        .substring(0, ("" + ogjectStatistics.getScore())
                                .indexOf(".")));
                int monthlegacy = Integer.valueOf(("" + ogjectStatistics.getMonthlegacy())
                        .substring(0, ("" + ogjectStatistics.getMonthlegacy())
                                .indexOf(".")));
                int supervise = Integer.valueOf(("" + ogjectStatistics.getSupervise())
                        .substring(0, ("" + ogjectStatistics.getSupervise())
                                .indexOf(".")));
                // The total is the sum of the truncated integers, while the percentages below
                // divide the raw values by it.
                total = assistclose + assisthandle + completed + issueadd + score + monthlegacy +
                        supervise;
                if (total > 0) {
                    percentage = new float[7];
                    label = new String[7];
                    // The labels follow a different order from the parsing above, starting with
                    // issueadd and ending with score.
                    percentage[0] = ogjectStatistics.getIssueadd() * 100f / total;
                    label[0] = "issueadd";
                    percentage[1] = ogjectStatistics.getCompleted() * 100f / total;
                    label[1] = "completed";
                    percentage[2] = ogjectStatistics.getAssisthandle() * 100f / total;
                    label[2] = "assisthandle";
                    percentage[3] = ogjectStatistics.getAssistclose() * 100f / total;
                    label[3] = "assistclose";
                    percentage[4] = ogjectStatistics.getMonthlegacy() * 100f / total;
                    label[4] = "monthlegacy";
                    percentage[5] = ogjectStatistics.getSupervise() * 100f / total;
                    label[5] = "supervise";
                    percentage[6] = ogjectStatistics.getScore() * 100f / total;
                    label[6] = "score";

                    float[] percentage_temp = new float[7];
                    String[] label_temp = new String[7];
                    int index = 0;
                    for (int i = 0; i < percentage.length; i++) {
                        if (percentage[i] != 0) {
                            percentage_temp[index] = percentage[i];
                            label_temp[index] = label[i];
                            index++;
                        }
                    }
                    percentage = Arrays.copyOf(percentage_temp, index);
                    label = Arrays.copyOf(label_temp, index);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            total = 0;
        }
    }

    /**
     * Adds orgId from the current organization to the caller's map and shows a loading dialog. The
     * dialog is dismissed on failure, and on a reply in the finally block.
     */
    public void requestStatistics(HashMap<String, String> params, Context context) {
        params.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "");
        final Dialog dialog = ToastUtil.showLoadingDialog(getActivity());
        HttpClientManager.getInstance(context).addRequest(new UploadTask(
                context,
                HttpClientManager.peekInstance().getHttpClient(),
                actionName,
                RequestParams.toNameValuePairs(params),
                null,
                false,
                true,
                new ResponseListener() {

                    @Override
                    public void onFail(String content, int... id) {
                        // A failed request sets the total to 0 and redraws the chart.
                        statisticsView.setTotal(0);
                        statisticsView.redrawChart();
                        dialog.dismiss();
                    }

                    @Override
                    public void onReceive(String content, int... id) {
                        try {
                            // Stored first because computeStatistics reads the field, and it
                            // parses by the viewState that is current when the reply arrives.
                            statisticsJson = content;
                            computeStatistics();

                            // The view receives the arrays and total that computeStatistics just
                            // set. If parsing failed, the arrays keep their previous values and
                            // the total is 0.
                            statisticsView.setItems(percentage);
                            statisticsView.setTotal(total);
                            statisticsView.setType(label);
                            statisticsView.redrawChart();
                        } catch (Exception e) {
                            statisticsView.setTotal(0);
                            statisticsView.redrawChart();
                        } finally {
                            dialog.dismiss();
                        }
                    }
                }
        ));
    }

    /**
     * Uses whatever actionName the last state change selected.
     */
    @Override
    public void onDateRangeChanged(String year, String month) {
        HashMap<String, String> params = new HashMap<>();
        params.put("issueStatistic.year", year);
        params.put("issueStatistic.month", month);
        requestStatistics(params, getActivity());
    }

    @Override
    public void onStateDateChanged(StatisticsViewState viewState, int year, int month) {
        // Set before the request so the reply is parsed with the JSON shape that matches the new
        // action. States other than the two handled below only reset the chart.
        this.viewState = viewState;
        statisticsView.resetChart();
        if (viewState == StatisticsViewState.classify_this_month) {
            HashMap<String, String> params = new HashMap<>();
            params.put("issueStatistic.year", year + "");
            params.put("issueStatistic.month", month + "");
            actionName = getActivity().getString(R.string.action_getissueclassify_statistics);
            requestStatistics(params, getActivity());
        } else if (viewState == StatisticsViewState.composite_this_month) {
            HashMap<String, String> params = new HashMap<>();
            actionName = getActivity().getString(R.string.action_getissuecomposite_statistics);
            params.put("issueStatistic.year", year + "");
            params.put("issueStatistic.month", month + "");
            requestStatistics(params, getActivity());
        }
    }
}

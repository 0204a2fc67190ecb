/*
 * Shows today's personal statistics for the current organisation, or sends the user to the
 * guidance screen instead. onCreate installs a custom action bar, then reads a stored preference.
 * Unless that preference is true, loadStatistics fetches the data and hands the raw response to a
 * statistics fragment. Otherwise the guidance activity starts and this one closes. The action
 * bar's buttons also lead to guidance, and the no-show button stores the preference first so that
 * later launches skip the fetch.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.StatisticsFragment2;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;

import java.util.Calendar;
import java.util.HashMap;

public class PersonStatisticsActivity extends AppCompatActivity implements
        View.OnClickListener {
    private View actionBarView;
    /**
     * This is static, so the first-launch hint is shown at most once per process rather than once
     * per activity instance.
     */
    public static boolean hintShown = false;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        actionBarView = LayoutInflater.from(this).inflate(
                R.layout.activity_statistics_actionbar, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(actionBarView, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        actionBarView.findViewById(R.id.tv_noshow).setOnClickListener(this);
        actionBarView.findViewById(R.id.ib_trigger).setOnClickListener(this);
        // Both action bar buttons start hidden, so their click handlers run only if their
        // visibility is changed later.
        actionBarView.findViewById(R.id.tv_noshow)
                .setVisibility(View.GONE);
        actionBarView.findViewById(R.id.ib_trigger)
                .setVisibility(View.GONE);
        prefs = this.getSharedPreferences("isNoShow", Activity.MODE_PRIVATE);
        // true means the statistics should be shown
        boolean isNoShow = true;
        if (prefs.contains("isNoShow")) {
            // A stored true flips the local flag to false and leads to guidance. A stored false,
            // or a missing key, loads the statistics.
            isNoShow = prefs.getBoolean("isNoShow", false) ? false : true;
        }
        if (isNoShow) {
            loadStatistics();
        } else {
            startActivity(new Intent(this, GuidanceActivity.class));
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish so the custom animation replaces the default close
        // transition. It applies to every finish call, including the one in the request failure
        // path.
        overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_noshow:
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isNoShow", true);
                editor.commit();
                // falls through to open the guidance screen
            case R.id.ib_trigger:
                startActivity(new Intent(this, GuidanceActivity.class));
                finish();
                break;
        }
    }

    private void loadStatistics() {
        HashMap<String, String> params = new HashMap<String, String>();
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        int currentDate = cal.get(Calendar.DATE);
        // Calendar.MONTH counts from zero, hence the +1. Fields are not zero-padded, so month
        // index 2 and day 5 give "<year>-3-5 00:00:00".
        String startDate = currentYear + "-" + currentMonth + "-"
                + currentDate + " 00:00:00";
        // The end point is the next midnight, computed on a clone so that cal is left unchanged.
        // Calendar.add rolls over months and years, so the last day of a month ends at day 1 of
        // the next month.
        Calendar endCal = (Calendar) cal.clone();
        endCal.add(Calendar.DATE, 1);
        String endDate = endCal.get(Calendar.YEAR) + "-" + (endCal.get(Calendar.MONTH) + 1) + "-"
                + endCal.get(Calendar.DATE) + " 00:00:00";
        // Reads the id of the organisation currently selected in the shared CommonVariable list.
        params.put("orgId",
                CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "");
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        // Both callbacks dismiss this dialog, so it stays on screen while the request is pending.
        final Dialog dialog = ToastUtil.showLoadingDialog(this);
        HttpClientManager.getInstance(PersonStatisticsActivity.this)
                .addRequest(
                        new UploadTask(this, HttpClientManager.peekInstance()
                                .getHttpClient(),
                                getString(R.string.action_getperson_statistics),
                                RequestParams.toNameValuePairs(params), null, false,
                                true, new ResponseListener() {
                            @Override
                            public void onReceive(String result,
                                                  int... statusCode) {
                                try {
                                    FragmentManager fm = getSupportFragmentManager();
                                    Bundle b = new Bundle();
                                    b.putString("statistics", result);
                                    Fragment statisticsFagment = new StatisticsFragment2();
                                    statisticsFagment.setArguments(b);
                                    // commitAllowingStateLoss lets the reply be shown even if it
                                    // arrives after the activity has saved its state, where a
                                    // plain commit would throw.
                                    fm.beginTransaction()
                                            .replace(R.id.content_frame,
                                                    statisticsFagment).commitAllowingStateLoss();
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String result,
                                               int... statusCode) {
                                // The failure text from the request is shown unchanged, then the
                                // screen closes.
                                ToastUtil.showTextToast(result, false);
                                dialog.dismiss();
                                finish();
                            }
                        }));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first gain of focus during a first launch, pointing the hint at the trigger
        // button.
        if (hasFocus && CommonVariable.isFirstLaunch && !hintShown) {
            ToastUtil.showHint(findViewById(R.id.ib_trigger),
                    R.drawable.hint_bottom_right, this, "跳转");
            hintShown = true;
        }
    }
}

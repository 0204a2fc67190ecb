/*
 * Shows a service record screen inside GridActivity's content_frame. With a "data_id" extra, it
 * sends that id to the server through HttpClientManager's progress request. The JSON reply is
 * parsed into a ServiceRecordVo with Gson and shown in ServiceRecordDetailFragment in view mode.
 * Without an id, ServiceRecordAddFragment is shown.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ServiceRecordAddFragment;
import com.aldelin.sgcp.android.fragment.ServiceRecordDetailFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.moodlog.ServiceRecordVo;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;

import java.util.HashMap;
import java.util.Map;

public class ServiceRecordActivity extends GridActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null or empty id both lead to the add fragment.
        String recordID = getIntent().getStringExtra("data_id");

        // with a record id the record is loaded and shown, otherwise the default fragment is shown
        if (recordID != null && !recordID.equals("")) {
            loadServiceRecord(recordID);
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, new ServiceRecordAddFragment());
            transaction.commit();
        }

        ActionBar actionBar = getSupportActionBar();
        // Neither the up arrow nor the home icon is shown on this screen.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

    }

    /**
     * Sends one form field, "serviceRecord.id", to the endpoint named by the
     * action_service_record_before_update string resource. The listener runs when the reply
     * arrives.
     */
    public void loadServiceRecord(String recordID) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("serviceRecord.id", recordID);
        HttpClientManager.getInstance(this).
                execRequestWithProgress(new UploadTask(this, HttpClientManager.peekInstance()
                        .getHttpClient(), getString(R.string.action_service_record_before_update),
                        RequestParams.toNameValuePairs(params), null, false, true, new ResponseListener() {
                    @Override
                    public void onReceive(String response, int... attrs) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                        // Dates in the reply must look like "2024-05-17" to map onto the record's
                        // Date fields.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

                        // If parsing fails, the stack trace is printed and a message is shown. The
                        // transaction is never committed, so the screen stays as it was.
                        try {
                            ServiceRecordVo serviceRecord = gson.fromJson(response, ServiceRecordVo.class);

                            Fragment fragment = new ServiceRecordDetailFragment();
                            Bundle args = new Bundle();
                            // The record and Action.View are passed as Serializable arguments,
                            // which the detail fragment reads back under these keys.
                            args.putSerializable("serviceRecord", serviceRecord);
                            args.putSerializable("action", Action.View);
                            fragment.setArguments(args);

                            transaction.replace(R.id.content_frame, fragment);
                            // Because of the back stack entry, Back removes the detail fragment
                            // before it leaves the activity.
                            transaction.addToBackStack(null);
                            transaction.commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast("数据解析失败", false);
                        }
                    }

                    @Override
                    public void onFail(String errorMsg, int... attrs) {
                        // The failure message from the request layer is shown as given.
                        ToastUtil.showToast(errorMsg, false);
                    }
                }, 0));
    }
}

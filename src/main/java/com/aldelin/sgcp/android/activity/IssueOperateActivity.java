/*
 * Opens an issue detail or draft screen in GridActivity's content frame, choosing the fragment
 * from the starting intent. A push bundle or a non-empty data_id makes it fetch the issue from the
 * server first and show it in view mode once the response parses. Otherwise the fragment and its
 * arguments come from the issueCheck and action extras and are committed at once. The single
 * FragmentTransaction opened in onCreate is the one committed: right away on the local path, and
 * in the network callback on the loading paths.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.DraftEditFragment;
import com.aldelin.sgcp.android.fragment.IssueDraftFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IssueOperateActivity extends GridActivity {
  private FragmentTransaction transaction;
  /**
   * Deal logs read from the intent; they may be null. They are forwarded to DraftEditFragment in
   * the view, edit and loaded branches.
   */
  private List<IssueLogNew> issueDealLogs;
  /**
   * Set only from the push bundle, so it stays false on the data_id path; there it selects the
   * plain info request and shows the handle button.
   */
  private boolean isComplete;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle fromPush = getIntent().getBundleExtra("bundle");
    issueDealLogs = (List<IssueLogNew>) getIntent().getSerializableExtra("issueDealLogs");
    transaction = getSupportFragmentManager().beginTransaction();
    boolean fromMsgPush = false;
    if (fromPush != null) {
      fromMsgPush = fromPush.getBoolean("fromMsgPush", false);
    }
    String data_id = getIntent().getStringExtra("data_id");

    // A push takes priority over data_id; fromPush is non-null here because fromMsgPush can only
    // become true when it is read from that bundle.
    if (fromMsgPush) {
      final String issueId = fromPush.getString("issueId");
      isComplete = fromPush.getBoolean("isComplete", false);
      loadIssue(issueId);
    } else if (data_id != null && !data_id.equals("")) {
      loadIssue(data_id);
    } else {
      IssueCheck issue = (IssueCheck) getIntent().getSerializableExtra("issueCheck");
      boolean isShowHandleBtn = getIntent().getBooleanExtra("isShowHandleBtn", true);
      Action action = (Action) getIntent().getSerializableExtra("action");
      Fragment fragment = new DraftEditFragment();
      Bundle args = new Bundle();
      if (action != null) {
        // View and Edit both pass the issue and the logs; only View forwards isShowHandleBtn,
        // which defaults to true when the extra is absent.
        if (action == Action.View) {
          args.putSerializable("issueCheck", issue);
          args.putSerializable("action", action);
          args.putBoolean("isShowHandleBtn", isShowHandleBtn);
          args.putSerializable("issueDealLog", (Serializable) issueDealLogs);
          fragment.setArguments(args);
          transaction.replace(R.id.content_frame, fragment);
        } else if (action == Action.Edit) {
          args.putSerializable("issueCheck", issue);
          args.putSerializable("action", action);
          args.putSerializable("issueDealLog", (Serializable) issueDealLogs);
          fragment.setArguments(args);
          transaction.replace(R.id.content_frame, fragment);
        } else {
          // Any other action gets only the action itself, with no issue or logs.
          args.putSerializable("action", action);
          fragment.setArguments(args);
          transaction.replace(R.id.content_frame, fragment);
        }
      } else {
        // Without an action, IssueDraftFragment is shown with no arguments.
        IssueDraftFragment commitFragment = new IssueDraftFragment();
        transaction.replace(R.id.content_frame, commitFragment);
      }
      transaction.commit();
    }

  }

  /**
   * 根据issueId加载详情并显示
   */
  private void loadIssue(String issueId) {
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("issueId", issueId);
    HttpClientManager httpClientManager = HttpClientManager.getInstance(IssueOperateActivity.this);
    // The endpoint string depends on isComplete: completed issues use the completed-list action
    // and all others the issue info action; issueId is the only parameter sent.
    UploadTask uploadTask =
        new UploadTask(IssueOperateActivity.this, HttpClientManager.peekInstance().getHttpClient(),
            isComplete ? getString(R.string.action_issue_Completedlist)
                : getString(R.string.action_issue_info),
            RequestParams.toNameValuePairs(parameters), null, false, true,
            new ResponseListener() {

              @Override
              public void onReceive(String responseStr, int... statusCode) {
                // Dates in the response are parsed as yyyy-MM-dd; any exception inside the try
                // leads to the invalid-data toast and no fragment is shown.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                try {
                  IssueCheck issue = gson.fromJson(responseStr, IssueCheck.class);
                  Fragment fragment = new DraftEditFragment();
                  Bundle args = new Bundle();
                  args.putSerializable("issueCheck", issue);
                  args.putSerializable("action", Action.View);
                  // Completed issues are shown without the handle button.
                  args.putBoolean("isShowHandleBtn", isComplete ? false : true);
                  args.putSerializable("issueDealLog", (Serializable) issueDealLogs);
                  fragment.setArguments(args);
                  transaction.replace(R.id.content_frame, fragment);
                  // Commits the transaction opened in onCreate, which was left uncommitted on the
                  // loading paths.
                  transaction.commit();
                } catch (Exception e) {
                  e.printStackTrace();
                  ToastUtil.showToast(R.string.error_msg_invalid, false);
                }
              }

              @Override
              public void onFail(String responseStr, int... statusCode) {
                // The server's response text is shown as a toast; no fragment is added, so the
                // content frame stays empty.
                ToastUtil.show(responseStr, false);
              }
            }, 0);
    httpClientManager.execRequestWithProgress(uploadTask);
  }

}

/*
 * Supplies issue rows to a paged pull-to-refresh list. getNextPage posts a page request to the
 * current action URL and parses the JSON reply into a GridPage. getView binds each Issue into a
 * recycled row, and the row's visible actions depend on that URL and on the current user. A tap on
 * a row button goes to a per-row ItemClickListener, which checks a permission named for the action
 * and the list, sends a deal code to the server, and may open a form dialog that posts a second
 * request. Successful operations report back through OnFinishListener.
 */
package com.aldelin.sgcp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.IssueFragment;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.bean.issue.IssueEvaluate;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.db.PermissionDao;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.DateTimePickerBuilder;
import com.aldelin.sgcp.widget.DotView;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class IssueListAdapter extends PagedAdapter<Issue> {
    /**
     * Reassigned on every getView call, so it always refers to the row currently being bound.
     */
    private ViewHolder holder = null;
    /**
     * Default list endpoint until setAction replaces it. Its value chooses what getNextPage
     * fetches, which permission names the click handlers check, and which buttons
     * applyActionVisibility hides.
     */
    private String actionUrl = "/issue/issueNewMobileManage/findNeedDoIssueList.json";
    /**
     * Caller-supplied query parameters merged into every page request; null means only the
     * built-in ones are sent.
     */
    private HashMap<String, String> extraParams;// 参数
    /**
     * Field initializers run after super(listView) returns, so this reads mListView as the
     * superclass constructor left it.
     */
    private Context context = mListView.getContext();
    /**
     * Receives onFinish after successful server operations and onEdit for the edit button. Every
     * call site checks it for null, so leaving it unset only drops those callbacks.
     */
    private OnFinishListener listener;
    /**
     * Built from the list view's context and queried by permission name before each row action;
     * also exposed through getPermissionChecker.
     */
    private PermissionDao permissionChecker = new PermissionDao(context);
    public IssueListAdapter(PullToRefreshListView listView) {
        super(listView);
    }

    /**
     * Callbacks the host screen implements. onFinish follows a successful supervise, urgent,
     * comment or evaluate operation. onEdit receives the issue id when the edit button passes its
     * permission checks.
     */
    public interface OnFinishListener {
        public void onFinish();
        public void onEdit(long id);
    }

    public PermissionDao getPermissionChecker() {
        return permissionChecker;
    }

    @Override
    public int getCount() {
        // Disables the list view while there are no rows and enables it once any exist, as a side
        // effect of every count query the list makes.
        if (mDataSource.size() > 0)
            mListView.setEnabled(true);
        else
            mListView.setEnabled(false);
        if (this.mDataSource != null) {
            return this.mDataSource.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // No bounds check, so position must lie within the current data source.
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not follow its issue when rows are removed.
        return position;
    }

    @Override
    public GridPage<Issue> getNextPage(int page) {
        // Built-in query: the current user's organization, the requested page, and sorting by
        // issueId descending. Example: page 3 with no extra params sends orgId, page=3,
        // sidx=issueId, sord=desc.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orgId", "" + CommonVariable.currentUser.getOrganization().getId());
        params.put("page", "" + page);
        params.put("sidx", "issueId");
        params.put("sord", "desc");
        // extraParams are added last, so any key they share with the built-in ones wins. For
        // example, an extra "page" of "5" replaces the requested page number.
        if (extraParams != null)
            params.putAll(extraParams);// 把外部参数加入 page也可能在外部传入
        GridPage<Issue> gridPage = null;
        // Dates in the reply are parsed with the yyyy-MM-dd pattern.
        GsonBuilder gb = new GsonBuilder();
        gb.setDateFormat("yyyy-MM-dd");
        Gson gson = gb.create();
        // The reply is read back directly as a string from executePost, so getNextPage does not
        // return until that call does.
        UploadTask task = new UploadTask(context,
                HttpClientManager.peekInstance().getHttpClient(), actionUrl,
                RequestParams.toNameValuePairs(params), null, false, false, null, 0);
        String result = task.executePost();
        // A reply that cannot be read as a GridPage of Issue is printed and null is returned, so
        // the caller must cope with a missing page.
        try {
            gridPage = gson.fromJson(result, new TypeToken<GridPage<Issue>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gridPage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its child views are cached in a ViewHolder stored as the
        // view's tag. A recycled row takes its holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_issue_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.issue_title);
            holder.content = (TextView) convertView.findViewById(R.id.issue_content);
            holder.time = (TextView) convertView.findViewById(R.id.issue_time);
            holder.handlerCase = (TextView) convertView.findViewById(R.id.issue_handler_case);
            holder.supervision = (ImageView) convertView.findViewById(R.id.issue_supervision);
            holder.delete = (TextView) convertView.findViewById(R.id.issue_delete);
            holder.edit = (TextView) convertView.findViewById(R.id.issue_edit);
            holder.comments = (TextView) convertView.findViewById(R.id.issue_comments);
            holder.urgent = (TextView) convertView.findViewById(R.id.issue_urgent);
            holder.handlingProcedure = (DotView) convertView
                    .findViewById(R.id.issue_handling_procedure);
            holder.evaluate = (TextView) convertView.findViewById(R.id.issue_evaluate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row still shows the previous issue's text, dots and button visibility.
            // The reset is needed because the later steps set dots only when logs exist, and
            // applyActionVisibility changes only some views, for only some lists.
            resetHolder(holder, convertView);// 因使用复用机制，需重置holder里的视图状态
        }

        // Shows the two usage hints on the first row of a first launch. The static
        // IssueFragment.hintShown flag keeps them from appearing again on later binds.
        if (position == 0 && CommonVariable.isFirstLaunch && !IssueFragment.hintShown) {
            ToastUtil.showHint(holder.supervision, R.drawable.hint_bottom_right, context, "督办");
            ToastUtil.showHint(holder.content, R.drawable.hint_mid, context, "查看并办理");
            IssueFragment.hintShown = true;
        }

        // Must follow the holder assignment above, since it reads the holder field rather than
        // taking the holder as a parameter.
        applyActionVisibility(convertView);// 根据来源的fragment/actionUrl 来设置视图的显示状态

        // Dots are set only when the issue has deal logs. Otherwise a recycled row keeps the null
        // set by resetHolder, and a fresh row keeps its initial state.
        if (mDataSource.get(position).getIssueDealLogs() != null
                && mDataSource.get(position).getIssueDealLogs().size() > 0) {
            holder.handlingProcedure.setDots(mDataSource.get(position).getIssueDealLogs());
        }
        // urgent == 1 marks an urgent issue: the badge image is shown and the button offers
        // cancellation in smaller text. Any other value hides the badge and shows the plain urgent
        // button at size 15 with a left padding of 8.
        if (mDataSource.get(position).getUrgent() == 1) {
            convertView.findViewById(R.id.img_urgent).setVisibility(View.VISIBLE);
            holder.urgent.setText("取消加急");
            holder.urgent.setTextSize(11);
        } else {
            convertView.findViewById(R.id.img_urgent).setVisibility(View.GONE);
            holder.urgent.setText("加急");
            holder.urgent.setPadding(8, 0, 0, 0);
            holder.urgent.setTextSize(15);
        }
        // Each bind creates fresh listeners that hold this position, so a recycled row never acts
        // on the issue it showed before.
        holder.supervision.setOnClickListener(new ItemClickListener(position));
        // Supervision state picks the icon: 1 is blue, 100 is yellow, 200 is red, and any other
        // value gets the not-uploaded icon. The popup in ItemClickListener reads the same three
        // values.
        if (mDataSource.get(position).getSupervisionState() == 1) {
            holder.supervision.setImageResource(R.drawable.issue_blue);
        } else if (mDataSource.get(position).getSupervisionState() == 100) {
            holder.supervision.setImageResource(R.drawable.issue_yellow);
        } else if (mDataSource.get(position).getSupervisionState() == 200) {
            holder.supervision.setImageResource(R.drawable.issue_red);
        } else {
            holder.supervision.setImageResource(R.drawable.issue_unupload);
        }
        holder.title.setText(mDataSource.get(position).getSubject());
        holder.content.setText(mDataSource.get(position).getIssueContent());
        holder.time.setText(mDataSource.get(position).getOccurDate());
        // The status text comes from the first deal log. A null deal type shows "新增"; otherwise
        // that log's deal description is shown.
        if (mDataSource.get(position).getIssueDealLogs() != null
                && mDataSource.get(position).getIssueDealLogs().size() > 0) {
            holder.handlerCase
                    .setText(mDataSource.get(position).getIssueDealLogs().get(0).getDealType() == null ? "新增"
                            : mDataSource.get(position).getIssueDealLogs().get(0).getDealDescription());
        }
        holder.delete.setOnClickListener(new ItemClickListener(position));
        holder.edit.setOnClickListener(new ItemClickListener(position));
        holder.comments.setOnClickListener(new ItemClickListener(position));
        holder.urgent.setOnClickListener(new ItemClickListener(position));
        holder.evaluate.setOnClickListener(new ItemClickListener(position));
        return convertView;
    }

    /**
     * Click handler bound to one row position. onClick dispatches on the tapped view's id. The
     * helpers below read the issue at that position from mDataSource when they run, not when the
     * listener was created.
     */
    private class ItemClickListener implements OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Edit, delete, comment and urgent all check permissions the same way. When actionUrl
            // ends with action_issue_list, one permission name is required. When it ends with
            // action_issue_JurisdictionsNeedDolist, a Jurisdictions variant is required. For any
            // other list, no check is made. Supervision runs these checks inside its popup
            // buttons, and evaluate checks none.
            switch (v.getId()) {
                case R.id.issue_supervision:// 督办
                    // The popup is built anew on each tap and anchored below the tapped icon. Its
                    // width is a third of the first value returned by getScreenSize.
                    View layout = LayoutInflater.from(context).inflate(
                            R.layout.fragment_issue_item_popuwindow, null);
                    final PopupWindow popupWindow = new PopupWindow(layout,
                            (ToastUtil.getScreenSize()[0] / 3), ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A background drawable is set so that, together with setOutsideTouchable, a
                    // touch outside the popup dismisses it.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    TextView red = (TextView) layout.findViewById(R.id.issue_red);
                    TextView blue = (TextView) layout.findViewById(R.id.issue_blue);
                    TextView yellow = (TextView) layout.findViewById(R.id.issue_yellow);
                    // Only the button matching the current state offers "取消督办". State 200 leaves
                    // only red, as cancel. State 100 turns yellow into cancel and hides blue but
                    // keeps red, so a yellow-supervised issue can still be raised to red. State 1
                    // keeps all three, with blue as cancel. Any other state shows three plain
                    // levels.
                    if (mDataSource.get(position).getSupervisionState() == 200) {
                        red.setText("取消督办");
                        blue.setVisibility(View.GONE);
                        yellow.setVisibility(View.GONE);
                    } else if (mDataSource.get(position).getSupervisionState() == 100) {
                        yellow.setText("取消督办");
                        blue.setVisibility(View.GONE);
                    } else if (mDataSource.get(position).getSupervisionState() == 1) {
                        blue.setText("取消督办");
                    }
                    // Red button: cancelling asks for confirmation and then sends code 88;
                    // otherwise it sends 86 after the red-card permission checks.
                    red.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            // The label set above, not the stored state, decides between
                            // cancelling and supervising.
                            if (red.getText().toString().equals("取消督办")) {
                                if (actionUrl != null
                                        && actionUrl.endsWith(context
                                                .getString(R.string.action_issue_list))
                                        && !permissionChecker.hasPermission("cancleSuperviseIssue")) {
                                    ToastUtil.showToast("无取消督办权限", false);
                                    return;
                                }
                                if (actionUrl != null
                                        && actionUrl
                                                .endsWith(context
                                                        .getString(R.string.action_issue_JurisdictionsNeedDolist))
                                        && !permissionChecker
                                                .hasPermission("cancleSuperviseJurisdictionsIssue")) {
                                    ToastUtil.showToast("无取消督办权限", false);
                                    return;
                                }
                                // The negative button's empty handler only lets the dialog close;
                                // nothing is sent.
                                AlertDialog dialog = new AlertDialog.Builder(context)
                                        .setMessage("确定取消督办吗？")
                                        .setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        submitDealCode(true, "88");
                                                    }
                                                })
                                        .setNegativeButton("取消",
                                                new android.content.DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {}
                                                }).create();
                                dialog.show();
                            } else {
                                // Raising red supervision needs redCardIssue on the main list, or
                                // redCardJurisdictionsIssue on the jurisdiction list.
                                if (actionUrl != null
                                        && actionUrl.endsWith(context
                                                .getString(R.string.action_issue_list))
                                        && !permissionChecker.hasPermission("redCardIssue")) {
                                    ToastUtil.showToast("无红牌督办权限", false);
                                    return;
                                }
                                if (actionUrl != null
                                        && actionUrl
                                                .endsWith(context
                                                        .getString(R.string.action_issue_JurisdictionsNeedDolist))
                                        && !permissionChecker
                                                .hasPermission("redCardJurisdictionsIssue")) {
                                    ToastUtil.showToast("无红牌督办权限", false);
                                    return;
                                }
                                // No confirmation here: the code goes straight to the server, and
                                // the log in the reply opens the detail form.
                                submitDealCode(false, "86");
                            }
                        }
                    });
                    // Blue follows the red button's pattern, using code 81 and the normalIssue /
                    // normalJurisdictionsIssue permissions.
                    blue.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            if (blue.getText().toString().equals("取消督办")) {
                                if (actionUrl != null
                                        && actionUrl.endsWith(context
                                                .getString(R.string.action_issue_list))
                                        && !permissionChecker.hasPermission("cancleSuperviseIssue")) {
                                    ToastUtil.showToast("无取消督办权限", false);
                                    return;
                                }
                                if (actionUrl != null
                                        && actionUrl
                                                .endsWith(context
                                                        .getString(R.string.action_issue_JurisdictionsNeedDolist))
                                        && !permissionChecker
                                                .hasPermission("cancleSuperviseJurisdictionsIssue")) {
                                    ToastUtil.showToast("无取消督办权限", false);
                                    return;
                                }
                                AlertDialog dialog = new AlertDialog.Builder(context)
                                        .setMessage("确定取消督办吗？")
                                        .setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        submitDealCode(true, "88");
                                                    }
                                                })
                                        .setNegativeButton("取消",
                                                new android.content.DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {}
                                                }).create();
                                dialog.show();
                            } else {
                                if (actionUrl != null
                                        && actionUrl.endsWith(context
                                                .getString(R.string.action_issue_list))
                                        && !permissionChecker.hasPermission("normalIssue")) {
                                    ToastUtil.showToast("无普通督办权限", false);
                                    return;
                                }
                                if (actionUrl != null
                                        && actionUrl
                                                .endsWith(context
                                                        .getString(R.string.action_issue_JurisdictionsNeedDolist))
                                        && !permissionChecker
                                                .hasPermission("normalJurisdictionsIssue")) {
                                    ToastUtil.showToast("无普通督办权限", false);
                                    return;
                                }
                                submitDealCode(false, "81");
                            }
                        }
                    });
                    // Yellow follows the same pattern, using code 83 and the yellow-card
                    // permissions.
                    yellow.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            if (yellow.getText().toString().equals("取消督办")) {
                                if (actionUrl != null
                                        && actionUrl.endsWith(context
                                                .getString(R.string.action_issue_list))
                                        && !permissionChecker.hasPermission("cancleSuperviseIssue")) {
                                    ToastUtil.showToast("无取消督办权限", false);
                                    return;
                                }
                                if (actionUrl != null
                                        && actionUrl
                                                .endsWith(context
                                                        .getString(R.string.action_issue_JurisdictionsNeedDolist))
                                        && !permissionChecker
                                                .hasPermission("cancleSuperviseJurisdictionsIssue")) {
                                    ToastUtil.showToast("无取消督办权限", false);
                                    return;
                                }
                                AlertDialog dialog = new AlertDialog.Builder(context)
                                        .setMessage("确定取消督办吗？")
                                        .setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        submitDealCode(true, "88");
                                                    }
                                                })
                                        .setNegativeButton("取消",
                                                new android.content.DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {}
                                                }).create();
                                dialog.show();
                            } else {
                                if (actionUrl != null
                                        && actionUrl.endsWith(context
                                                .getString(R.string.action_issue_list))
                                        && !permissionChecker.hasPermission("yellowCardIssue")) {
                                    ToastUtil.showToast("无黄牌督办权限", false);
                                    return;
                                }
                                if (actionUrl != null
                                        && actionUrl
                                                .endsWith(context
                                                        .getString(R.string.action_issue_JurisdictionsNeedDolist))
                                        && !permissionChecker
                                                .hasPermission("yellowCardJurisdictionsIssue")) {
                                    ToastUtil.showToast("无黄牌督办权限", false);
                                    return;
                                }
                                submitDealCode(false, "83");
                            }
                        }
                    });
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAsDropDown(v);
                    }
                    break;
                // Comment is never a cancel, so it always uses the accept endpoint and always goes
                // on to the comment form.
                case R.id.issue_comments:// 批示
                    if (actionUrl != null
                            && actionUrl.endsWith(context.getString(R.string.action_issue_list))
                            && !permissionChecker.hasPermission("commandIssue")) {
                        ToastUtil.showToast("无批示权限", false);
                        return;
                    }
                    if (actionUrl != null
                            && actionUrl
                                    .endsWith(context
                                            .getString(R.string.action_issue_JurisdictionsNeedDolist))
                            && !permissionChecker.hasPermission("commandJurisdictionsIssue")) {
                        ToastUtil.showToast("无批示权限", false);
                        return;
                    }
                    // isCancle false sends code 51 to action_issue_accept, and the reply opens the
                    // comment form.
                    submitUrgentDeal(false, R.id.issue_comments);
                    break;
                // Delete needs deleteIssue or deleteJurisdictionsIssue, depending on the list,
                // before the confirmation dialog is shown.
                case R.id.issue_delete:// 删除
                    if (actionUrl != null
                            && actionUrl.endsWith(context.getString(R.string.action_issue_list))
                            && !permissionChecker.hasPermission("deleteIssue")) {
                        ToastUtil.showToast("无删除权限", false);
                        return;
                    }
                    if (actionUrl != null
                            && actionUrl
                                    .endsWith(context
                                            .getString(R.string.action_issue_JurisdictionsNeedDolist))
                            && !permissionChecker.hasPermission("deleteJurisdictionsIssue")) {
                        ToastUtil.showToast("无删除权限", false);
                        return;
                    }
                    confirmDelete();
                    break;
                // Edit sends no request itself; it hands the issue id to the host through onEdit.
                case R.id.issue_edit:// 修改
                    if (actionUrl != null
                            && actionUrl.endsWith(context.getString(R.string.action_issue_list))
                            && !permissionChecker.hasPermission("updateIssue")) {
                        ToastUtil.showToast("无修改权限", false);
                        return;
                    }
                    if (actionUrl != null
                            && actionUrl
                                    .endsWith(context
                                            .getString(R.string.action_issue_JurisdictionsNeedDolist))
                            && !permissionChecker.hasPermission("updateJurisdictionsIssue")) {
                        ToastUtil.showToast("无修改权限", false);
                        return;
                    }
                    if (listener != null)
                        listener.onEdit(mDataSource.get(position).getIssueId());
                    break;
                case R.id.issue_urgent:// 加急
                    // The current urgent flag decides between cancelling, which is confirmed first
                    // and uses code 1011, and marking urgent, which uses code 1001 and goes
                    // straight to the form.
                    if (mDataSource.get(position).getUrgent() == 1) {
                        if (actionUrl != null
                                && actionUrl.endsWith(context
                                        .getString(R.string.action_issue_list))
                                && !permissionChecker.hasPermission("cancelUrgentIssue")) {
                            ToastUtil.showToast("无取消加急权限", false);
                            return;
                        }
                        if (actionUrl != null
                                && actionUrl
                                        .endsWith(context
                                                .getString(R.string.action_issue_JurisdictionsNeedDolist))
                                && !permissionChecker
                                        .hasPermission("cancelUrgentJurisdictionsIssue")) {
                            ToastUtil.showToast("无取消加急权限", false);
                            return;
                        }
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setMessage("确定取消加急吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitUrgentDeal(true, R.id.issue_urgent);
                                    }
                                })
                                .setNegativeButton("取消",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {}
                                        }).create();
                        dialog.show();
                    } else {
                        if (actionUrl != null
                                && actionUrl.endsWith(context
                                        .getString(R.string.action_issue_list))
                                && !permissionChecker.hasPermission("urgentIssue")) {
                            ToastUtil.showToast("无加急权限", false);
                            return;
                        }
                        if (actionUrl != null
                                && actionUrl
                                        .endsWith(context
                                                .getString(R.string.action_issue_JurisdictionsNeedDolist))
                                && !permissionChecker.hasPermission("urgentJurisdictionsIssue")) {
                            ToastUtil.showToast("无加急权限", false);
                            return;
                        }
                        submitUrgentDeal(false, R.id.issue_urgent);
                    }
                    break;
                // Evaluate first fetches any existing evaluation for this issue, then opens the
                // form filled from it. No permission is checked.
                case R.id.issue_evaluate://评价
                    // 拼接参数
                    final HashMap<String, String> param = new HashMap<String, String>();
                    param.put("issueEvaluate.issue.id", "" + mDataSource.get(position).getIssueId());
                    // 上传请求
                    HttpClientManager.getInstance(context).execRequestWithProgress(
                            new UploadTask(context, HttpClientManager.peekInstance().getHttpClient(),
                                    context.getString(R.string.action_issue_evaluate),
                                    RequestParams.toNameValuePairs(param), null, false, true,
                                    new ResponseListener() {

                                        @Override
                                        public void onReceive(String result, int... index) {
                                            // A reply that cannot be parsed as IssueEvaluate is
                                            // printed, and no dialog opens.
                                            try {
                                                IssueEvaluate evaluate = new GsonBuilder()
                                                        .setDateFormat("yyyy-MM-dd").create()
                                                        .fromJson(result, IssueEvaluate.class);
                                                showEvaluateDialog(evaluate);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFail(String msg, int... index) {
                                            ToastUtil.showToast(msg, false);
                                        }

                                    }, 0));
                    break;
                default:
                    break;
            }
        }

        /**
         * Sends a supervision code for the current issue step. A cancel (88) goes to the handle
         * action, and a "true" reply ends the flow. Any other reply, including a non-"true" reply
         * to a cancel, is parsed as an IssueLogNew and opens the detail dialog for that code; a
         * reply that is not a log shows "操作失败!".
         */
        public void submitDealCode(boolean isCancle, String dealCode) {
            // Final copies let the anonymous listener read the arguments.
            final String code = dealCode;
            final boolean isCancleFinal = isCancle;
            HashMap<String, String> params = new HashMap<String, String>();
            // keyId is the issue's current step id, not the issue id.
            params.put("keyId", "" + mDataSource.get(position).getIssueStepId());
            // 81 普通督办, 83 黄牌督办, 86 红牌督办, 88 取消督办
            params.put("dealCode", dealCode);
            UploadTask task = new UploadTask(context, HttpClientManager.peekInstance()
                    .getHttpClient(), context
                    .getString(isCancle ? R.string.action_issue_handle
                            : R.string.action_issue_accept), RequestParams
                    .toNameValuePairs(params), null, false, true, new ResponseListener() {

                @Override
                public void onReceive(String result, int... index) {
                    // Only a cancel can finish here: a "true" reply to 88 reports success and
                    // calls onFinish. For 81, 83 and 86, the reply is expected to be log JSON that
                    // prefills the form.
                    if (isCancleFinal == true && result.equals("true")) {
                        ToastUtil.showToast("操作成功!", false);
                        if (listener != null)
                            listener.onFinish();
                    } else {
                        IssueLogNew log = null;
                        try {
                            log = new GsonBuilder().setDateFormat("yyyy-MM-dd").create()
                                    .fromJson(result, IssueLogNew.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Null covers both a parse failure and a reply Gson reads as nothing;
                        // either one shows the failure toast.
                        if (log == null) {
                            ToastUtil.showToast("操作失败!", false);
                            return;
                        }
                        showDealDialog(log, code);
                    }
                }

                @Override
                public void onFail(String msg, int... index) {
                    ToastUtil.showToast(msg, false);
                }
            }, 0);
            HttpClientManager.getInstance(context).execRequestWithProgress(task);
        }

        /**
         * Opens the supervision form prefilled from the server's log, with the level shown
         * read-only. Submitting posts the same step id and code to action_issue_handle, together
         * with the form fields and the log's organization and issue ids.
         */
        public void showDealDialog(IssueLogNew log, final String dealCode) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_urgent, null);
            final InputView supervisionTypeView = (InputView) view
                    .findViewById(R.id.supervision_type);
            supervisionTypeView.setVisibility(View.VISIBLE);
            supervisionTypeView.setEnabled(false);
            String dialogTitleText = "";
            // The title text follows the code: 81, 83 and 86 get their level names. Any other
            // code, such as 88 arriving through a non-"true" cancel reply, leaves the field empty.
            if (dealCode.equals("81")) {
                dialogTitleText = "普通督办";
            } else if (dealCode.equals("83")) {
                dialogTitleText = "黄牌督办";
            } else if (dealCode.equals("86")) {
                dialogTitleText = "红牌督办";
            }
            supervisionTypeView.getEditText().setText(dialogTitleText);
            Button ok = (Button) view.findViewById(R.id.ok);
            Button cancel = (Button) view.findViewById(R.id.cancel);
            final InputView urgenterEdit = (InputView) view.findViewById(R.id.edit_urgenter);
            final InputView phoneEdit = (InputView) view.findViewById(R.id.edit_phone);
            final EditText contentEdit = (EditText) view.findViewById(R.id.edit_content);
            TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
            txt_content.setText("督办意见:");
            // Puts the required-field icon at the start of the opinion label, sized from
            // R.dimen.requiredicon_height.
            txt_content.setCompoundDrawablesWithIntrinsicBounds(ToastUtil
                    .createRequiredIcon(context
                            .getResources()
                            .getDimensionPixelSize(R.dimen.requiredicon_height)), null, null, null);
            final DialogBuilder builder = new DialogBuilder(context);
            builder.enableCloseIcon();
            builder.setCustomView(view);
            builder.setTitle("督办");
            urgenterEdit.getTextView().setText("　督办人:");
            // Handler name and phone come from the log, so when both are filled the user only has
            // to write the opinion.
            urgenterEdit.getEditText().setText(log.getDealUserName());
            phoneEdit.getEditText().setText(log.getMobile());
            // Restricts the phone field to numeric input.
            phoneEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            ok.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Each check trims only to detect blank input; the untrimmed text is what gets
                    // sent.
                    if (urgenterEdit.getEditText().getText().toString().trim().equals("")) {
                        ToastUtil.showToast("请填写督办人!", false);
                        return;
                    }
                    if (phoneEdit.getEditText().getText().toString().trim().equals("")) {
                        ToastUtil.showToast("请填写联系电话!", false);
                        return;
                    }
                    if (contentEdit.getText().toString().trim().equals("")) {
                        ToastUtil.showToast("请填写督办意见!", false);
                        return;
                    }
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("keyId", "" + mDataSource.get(position).getIssueStepId());
                    // 81 普通督办, 83 黄牌督办, 86 红牌督办
                    params.put("dealCode", "" + dealCode);
                    // The log's dealOrg and issue are read only when OK is tapped, so they must be
                    // present by then.
                    params.put("operation.dealOrg.id", "" + log.getDealOrg().getId());
                    params.put("operation.issue.id", "" + log.getIssue().getId());
                    params.put("operation.dealUserName", urgenterEdit.getEditText().getText()
                            .toString());
                    params.put("operation.mobile", phoneEdit.getEditText().getText().toString());
                    params.put("operation.content", contentEdit.getText().toString());
                    UploadTask task = new UploadTask(context, HttpClientManager.peekInstance()
                            .getHttpClient(), context.getString(R.string.action_issue_handle),
                            RequestParams.toNameValuePairs(params), null, false, true,
                            new ResponseListener() {

                                @Override
                                public void onReceive(String result, int... index) {
                                    // Any reply other than "true" leaves the dialog open with no
                                    // message. On "true", every open DialogBuilder dialog is
                                    // dismissed even without a listener, but the success toast
                                    // appears only when a listener is set.
                                    if (result.equals("true")) {
                                        if (listener != null) {
                                            ToastUtil.showToast("操作成功!", false);
                                            listener.onFinish();
                                        }
                                        DialogBuilder.dismissAll(true);
                                    }
                                }

                                @Override
                                public void onFail(String msg, int... index) {
                                    ToastUtil.showToast(msg, false);
                                }
                            }, 0);
                    HttpClientManager.getInstance(context).execRequestWithProgress(task);
                }
            });
            cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Closes the keyboard and the dialog; nothing is sent.
                    builder.hideKeyboardAndDismiss();
                }
            });
            builder.show2();
        }

        /**
         * Chooses the code and endpoint from where and isCancle. Urgent with cancel sends 1011 to
         * handle. Urgent without cancel sends 1001 to accept. Comment sends 51 to accept.
         */
        public void submitUrgentDeal(boolean isCancle, final int where) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("keyId", "" + mDataSource.get(position).getIssueStepId());
            // 1011 取消加急, 1001 加急, 51 批示
            params.put("dealCode", where == R.id.issue_urgent ? (isCancle ? "1011" : "1001") : "51");
            UploadTask task = new UploadTask(context, HttpClientManager.peekInstance()
                    .getHttpClient(), context
                    .getString(isCancle ? R.string.action_issue_handle
                            : R.string.action_issue_accept), RequestParams
                    .toNameValuePairs(params), null, false, true, new ResponseListener() {

                @Override
                public void onReceive(String result, int... index) {
                    // Success without a form happens only when urgency is cancelled and the server
                    // answers "true". Every other reply, including a non-"true" reply to a cancel,
                    // is parsed as a log and opens the form.
                    if (isCancle == true && result.equals("true") && where == R.id.issue_urgent) {
                        ToastUtil.showToast("操作成功!", false);
                        if (listener != null)
                            listener.onFinish();
                    } else {
                        // Any exception from parsing or from building the dialog is caught and
                        // printed, and no dialog appears.
                        try {
                            IssueLogNew log = new GsonBuilder().setDateFormat("yyyy-MM-dd")
                                    .create().fromJson(result, IssueLogNew.class);
                            showUrgentDialog(log, where);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFail(String msg, int... index) {
                    ToastUtil.showToast(msg, false);
                }
            }, 0);
            HttpClientManager.getInstance(context).execRequestWithProgress(task);

        }

        /**
         * One layout serves both the urgent form and the comment form; where picks the labels and
         * the title.
         */
        public void showUrgentDialog(IssueLogNew log, final int where) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_urgent, null);
            Button ok = (Button) view.findViewById(R.id.ok);
            Button cancel = (Button) view.findViewById(R.id.cancel);
            final InputView urgenterEdit = (InputView) view.findViewById(R.id.edit_urgenter);
            final InputView phoneEdit = (InputView) view.findViewById(R.id.edit_phone);
            final EditText contentEdit = (EditText) view.findViewById(R.id.edit_content);
            TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
            txt_content.setCompoundDrawablesWithIntrinsicBounds(ToastUtil
                    .createRequiredIcon(context
                            .getResources()
                            .getDimensionPixelSize(R.dimen.requiredicon_height)), null, null, null);
            phoneEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            String title = "";
            if (where == R.id.issue_urgent) {
                urgenterEdit.getTextView().setText("　加急人");
                txt_content.setText("加急意见");
                title = "加急";
            } else {
                urgenterEdit.getTextView().setText("　批示人");
                txt_content.setText("批示意见");
                title = "批示";
            }
            final DialogBuilder builder = new DialogBuilder(context);
            builder.enableCloseIcon();
            builder.setCustomView(view);
            builder.setTitle(title);
            urgenterEdit.getEditText().setText(log.getDealUserName());
            phoneEdit.getEditText().setText(log.getMobile());
            ok.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Unlike the supervision form, these checks do not trim, so text made only of
                    // spaces passes. The messages reuse the labels: an empty opinion on the urgent
                    // form shows "请填写加急意见!".
                    if (urgenterEdit.getEditText().getText().toString().equals("")) {
                        ToastUtil.showToast(
                                "请填写" + urgenterEdit.getTextView().getText().toString().trim()
                                        + "!", false);
                        return;
                    }
                    if (phoneEdit.getEditText().getText().toString().equals("")) {
                        ToastUtil.showToast("请填写联系电话!", false);
                        return;
                    }
                    if (contentEdit.getText().toString().equals("")) {
                        ToastUtil.showToast("请填写" + txt_content.getText() + "!", false);
                        return;
                    }
                    // The code follows where alone: the urgent form sends 1001 and the comment
                    // form sends 51, always to action_issue_handle, whether or not the first
                    // request was a cancel.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("keyId", "" + mDataSource.get(position).getIssueStepId());
                    // 1001 加急, 51 批示
                    params.put("dealCode", where == R.id.issue_urgent ? "1001" : "51");
                    params.put("operation.dealOrg.id", "" + log.getDealOrg().getId());
                    params.put("operation.issue.id", "" + log.getIssue().getId());
                    params.put("operation.dealUserName", urgenterEdit.getEditText().getText()
                            .toString());
                    params.put("operation.mobile", phoneEdit.getEditText().getText().toString());
                    params.put("operation.content", contentEdit.getText().toString());
                    UploadTask task = new UploadTask(context, HttpClientManager.peekInstance()
                            .getHttpClient(), context.getString(R.string.action_issue_handle),
                            RequestParams.toNameValuePairs(params), null, false, true,
                            new ResponseListener() {

                                @Override
                                public void onReceive(String result, int... index) {
                                    // Only a "true" reply closes the dialogs, as in the
                                    // supervision form.
                                    if (result.equals("true")) {
                                        if (listener != null) {
                                            ToastUtil.showToast("操作成功!", false);
                                            listener.onFinish();
                                        }
                                        DialogBuilder.dismissAll(true);
                                    }
                                }

                                @Override
                                public void onFail(String msg, int... index) {
                                    ToastUtil.showToast(msg, false);
                                }
                            }, 0);
                    HttpClientManager.getInstance(context).execRequestWithProgress(task);
                }
            });
            cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    builder.hideKeyboardAndDismiss();
                }
            });
            builder.show2();
        }

        /**
         * Asks for confirmation, then deletes the row's issue.
         */
        private void confirmDelete() {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage("确定删除吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            // The id is read before the row is removed, since removal shifts the
                            // following rows into this position.
                            params.put("keyId", "" + mDataSource.get(position).getIssueId());
                            // The row disappears at once, before the server answers. A successful
                            // reply is ignored, and a failure only shows its message, so the row
                            // stays removed either way.
                            mDataSource.remove(position);
                            notifyDataSetChanged();
                            UploadTask task = new UploadTask(context, HttpClientManager
                                    .peekInstance().getHttpClient(), context
                                    .getString(R.string.action_issue_delete), RequestParams
                                    .toNameValuePairs(params), null, false, true,
                                    new ResponseListener() {

                                        @Override
                                        public void onReceive(String result, int... index) {
                                        }

                                        @Override
                                        public void onFail(String msg, int... index) {
                                            ToastUtil.showToast(msg, false);
                                        }
                                    }, 0);
                            // Queued through addRequest rather than execRequestWithProgress, which
                            // the other actions use.
                            HttpClientManager.getInstance(context)
                                    .addRequest(task);
                        }
                    })
                    .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .create();
            dialog.show();
        }

        /**
         * Form for creating or updating the evaluation fetched for this issue.
         */
        private void showEvaluateDialog(IssueEvaluate evaluate) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_evaluate, null);
            InputView time = (InputView) view.findViewById(R.id.evaluate_time);
            RatingBar rb_grade = (RatingBar) view.findViewById(R.id.rb_grade);
            EditText content = (EditText) view.findViewById(R.id.evaluate_content);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Date picker that writes the picked date into the calling view and clears that view
            // on cancel.
            final DateTimePickerBuilder picker = new DateTimePickerBuilder(context) {

                @Override
                public void onCanceled(View view) {
                    super.onCanceled(view);
                    ((EditText) view).setText("");
                }

                @Override
                public void onDatePicked(String dateTime, View view) {
                    super.onDatePicked(dateTime, view);
                    ((EditText) view).setText(dateTime);
                }
            };
            time.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    picker.setPickerCaller(v).showDatePicker();
                }
            });
            // An evaluation without a time is prefilled with today's date in yyyy-MM-dd form.
            if (evaluate.getEvaluateTime() != null)
                time.getEditText().setText(sdf.format(evaluate.getEvaluateTime()));
            else
                time.getEditText().setText(sdf.format(new Date()));
            // The stored evaluation type becomes the initial star rating.
            if (evaluate.getEvaluateType() != null)
                rb_grade.setRating(evaluate.getEvaluateType());
            if (evaluate.getEvaluateContent() != null)
                content.setText(evaluate.getEvaluateContent());
            final DialogBuilder builder = new DialogBuilder(context);
            builder.enableCloseIcon();
            builder.setCustomView(view);
            builder.setTitle("评价");
            Button ok = (Button) view.findViewById(R.id.ok);
            Button cancel = (Button) view.findViewById(R.id.cancel);
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (time.getEditText().getText().toString().equals("")) {
                        ToastUtil.showToast("请选择评价时间!", false);
                        return;
                    }
                    // A rating of zero or less is rejected.
                    if (rb_grade.getRating() <= 0) {
                        ToastUtil.showToast("请选择评价等级!", false);
                        return;
                    }
                    if (content.getText().toString().equals("")) {
                        ToastUtil.showToast("请填写评价内容!", false);
                        return;
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The float rating becomes a whole number by cutting at the last dot. For
                    // example, 4.0 gives "4.0", then "4"; a half rating such as 3.5 would become
                    // "3".
                    String temp = "" + rb_grade.getRating();
                    String grade = temp.substring(0, temp.lastIndexOf("."));
                    params.put("issueEvaluate.issue.id", ""
                            + mDataSource.get(position).getIssueId());// 事件ID
                    params.put("issueEvaluate.evaluateType", grade);// 评价类型
                    params.put("issueEvaluate.evaluateTime", ""
                            + time.getEditText().getText());// 评价时间
                    params.put("issueEvaluate.evaluateContent", ""
                            + content.getText());// 评价内容
                    // An existing evaluation, one with a positive id, is sent with that id;
                    // otherwise no id is sent.
                    if (evaluate.getId() > 0)
                        params.put("issueEvaluate.id", "" + evaluate.getId());
                    // Saved through action_issue_getEvaluateInfo. As in the other forms, only a
                    // "true" reply closes the dialogs.
                    UploadTask task = new UploadTask(context, HttpClientManager.peekInstance()
                            .getHttpClient(), context
                            .getString(R.string.action_issue_getEvaluateInfo), RequestParams
                            .toNameValuePairs(params), null, false, true, new ResponseListener() {

                        @Override
                        public void onReceive(String result, int... index) {
                            if (result.equals("true")) {
                                if (listener != null) {
                                    ToastUtil.showToast("操作成功!", false);
                                    listener.onFinish();
                                }
                                DialogBuilder.dismissAll(true);
                            }
                        }

                        @Override
                        public void onFail(String msg, int... index) {
                            ToastUtil.showToast(msg, false);
                        }
                    }, 0);
                    HttpClientManager.getInstance(context).execRequestWithProgress(task);
                }

            });
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder != null)
                        builder.hideKeyboardAndDismiss();
                }
            });
            builder.show2();
        }
    }

    /**
     * Cached child views of one row, kept as the row view's tag.
     */
    private class ViewHolder {
        private TextView title;
        private TextView content;
        private TextView time;
        private TextView handlerCase;
        private ImageView supervision;
        private TextView delete;
        private TextView edit;
        private TextView comments;
        private TextView urgent;
        private DotView handlingProcedure;
        private TextView evaluate;
    }

    /**
     * 设置查询条件
     */
    public void setAction(String actionUrl, HashMap<String, String> params) {
        // Takes effect on the next getNextPage call and the next row bind. The params map is
        // stored by reference, so later changes the caller makes to it also reach page requests.
        this.actionUrl = actionUrl;
        this.extraParams = params;
    }

    /**
     * Replaces any earlier listener; null turns the callbacks off.
     */
    public void setOnfinish(OnFinishListener listener) {
        this.listener = listener;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    /**
     * Returns the live list, so changes made by the caller affect what the adapter shows.
     */
    public List<Issue> getDataSource() {
        return this.mDataSource;
    }

    /**
     * Restores the row to the state of a freshly inflated one: texts and dots cleared, evaluate
     * hidden, the other buttons and the action layout visible, and supervision enabled. These
     * cover every view applyActionVisibility may change.
     */
    private void resetHolder(ViewHolder holder, View view) {
        holder.title.setText(null);
        holder.content.setText(null);
        holder.time.setText(null);
        holder.handlerCase.setText(null);
        holder.handlingProcedure.setDots(null);
        holder.supervision.setEnabled(true);
        holder.evaluate.setVisibility(View.GONE);
        holder.delete.setVisibility(View.VISIBLE);
        holder.edit.setVisibility(View.VISIBLE);
        holder.urgent.setVisibility(View.VISIBLE);
        holder.comments.setVisibility(View.VISIBLE);
        view.findViewById(R.id.issue_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.issue_hidden_line).setVisibility(View.VISIBLE);
    }

    /**
     * Lists are matched here by exact equality, unlike the endsWith checks in the click handlers,
     * so actionUrl must be non-null. The done list hides the action bar, disables supervision and
     * hides delete. Any list not matched by a branch keeps the defaults from resetHolder.
     */
    private void applyActionVisibility(View convertView) {
        if (actionUrl.equals(context.getString(R.string.action_issue_donelist))) {// 已办结
            convertView.findViewById(R.id.issue_layout).setVisibility(View.GONE);
            convertView.findViewById(R.id.issue_hidden_line).setVisibility(View.GONE);
            // A disabled view does not deliver clicks, so the supervision popup cannot open on
            // this list.
            holder.supervision.setEnabled(false);
            holder.delete.setVisibility(View.GONE);
        } else if (actionUrl.equals(context.getString(R.string.action_issue_Completedlist))) {// 已完成
            // On the completed list, evaluate becomes the only action, apart from delete for
            // admins.
            holder.supervision.setEnabled(false);
            holder.evaluate.setVisibility(View.VISIBLE);
            holder.edit.setVisibility(View.GONE);
            holder.urgent.setVisibility(View.GONE);
            holder.comments.setVisibility(View.GONE);
            // 管理员才显示删除
            if (CommonVariable.currentUser.isAdmin()) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(CommonVariable.currentUser.getJointCode())) {
            // 联合账号
            holder.evaluate.setVisibility(View.GONE);
            // This joint-code branch comes before the jurisdiction completed check. For such
            // users, any list not matched above is reduced to admin-only delete with supervision
            // disabled, the same result the next branch gives.
            holder.edit.setVisibility(View.GONE);
            holder.urgent.setVisibility(View.GONE);
            holder.comments.setVisibility(View.GONE);
            holder.supervision.setEnabled(false);
            if (CommonVariable.currentUser.isAdmin()) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        } else if (actionUrl.equals(context.getString(R.string.action_issue_JurisdictionsCompletedIssueslist))) {
            // 辖区已办结
            holder.evaluate.setVisibility(View.GONE);
            holder.edit.setVisibility(View.GONE);
            holder.urgent.setVisibility(View.GONE);
            holder.comments.setVisibility(View.GONE);
            holder.supervision.setEnabled(false);
            if (CommonVariable.currentUser.isAdmin()) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Runs the issue-handling screen: the user picks an operation from the issue's allowed list, fills
 * the matching form, picks a host unit and copy-to organizations through server lookups, adds
 * images or recordings, and submits everything as one upload. onCreate reads the "issueHandleData"
 * argument and builds the binder's data map, onCreateView binds the views and the
 * organization-level rules, onResume applies the "IssueHandle" form config, and the menu's handle
 * item validates and sends. The fields dealCode and operationType are set by the type dialog,
 * exceptIds by the host-unit dialog, and copyTargetDialog by the copy-to button; a change of
 * department radio clears the last two choices. Attachments are renamed to URL-encoded names
 * before sending and renamed back on every exit path.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.issue.AutoCompleteData;
import com.aldelin.sgcp.bean.issue.GetIssueHandleData;
import com.aldelin.sgcp.bean.issue.IssueOperate;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.form.FormBinder;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.util.sound_recorder.SoundRecorder;
import com.aldelin.sgcp.widget.DateTimePickerBuilder;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.MultiSelectHelper;
import com.aldelin.sgcp.widget.SettingCheckView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：事件处理
 *
 */
public class IssueHandleFragment extends Fragment implements View.OnClickListener {

    /**
     * Original attachment names, indexed like attachmentFiles; an entry stays null for an empty
     * file, which is neither renamed nor restored.
     */
    private String[] attachmentNames;

    /**
     * Internal id of the current user's organization level, read in onCreateView and -1 before
     * that; the "上报" and "交办" choices re-toggle functionalRadio only when it is 10.
     */
    private int orgLevel = -1;

    /**
     * 结束时间选择对象
     */
    private DateTimePickerBuilder datePicker;

    /**
     * validator对象
     */
    private FormBinder formValidator;

    /**
     * 映射HashMap
     */
    private HashMap<String, Object> dataSource;

    /**
     * Source of the allowed operations, the issue, the dealing org and keyId used on submit; stays
     * null without arguments, and then showHandleTypeDialog does nothing.
     */
    private GetIssueHandleData issueHandleData;

    /**
     * Directory of the attachment being renamed; rewritten for each file in collectAttachments.
     */
    private String attachmentDir;

    /**
     * 映射SparseArray
     */
    private SparseArray<Object> convenientDataSource;

    /**
     * 功能描述：判断是否提交成功
     */
    public static boolean handleSuccess;

    private Button copyTargetButton;
    private LinearLayout assignLayout;
    private LinearLayout closeLayout;
    private LinearLayout departmentLayout;
    private RadioGroup departmentGroup;
    private RadioButton functionalRadio;
    /**
     * Starts as the competent radio id but then tracks the last checked radio id, so the listener
     * clears earlier choices only when the checked button really changes.
     */
    private int departmentCompetentId;

    /**
     * 操作类型输入框
     */
    private InputView handleTypeView;

    /**
     * 事件处理的结束时间
     */
    private InputView endTimeView;

    /**
     * 录音编辑框
     */
    private InputViewWithRecorder recorderView;

    /**
     * Tapping it asks the server for candidate host units and shows them in showHostUnitDialog.
     */
    private InputView hostUnitView;

    /**
     * Request 1092 returns picked image paths under "return_image_path", which are wrapped as
     * AttachFile and added in one batch; request 819 lets the attachment view add the file it
     * captured itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择图片返回
        if (requestCode == 1092 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> imagePaths = data.getStringArrayListExtra("return_image_path");
            if (imagePaths != null) {
                ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();
                for (String path : imagePaths) {
                    File file = new File(path);
                    AttachFile attachFile = new AttachFile();
                    attachFile.setAttachFileByFile(file);
                    attachFiles.add(attachFile);
                }
                attachmentView.addAttachFiles(attachFiles);
            }
        }
        if (requestCode == 819 && resultCode == Activity.RESULT_OK) {
            attachmentView.addCapturedFile();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * createDataSource runs only when arguments exist because it reads issueHandleData; without
     * them dataSource stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // 获取界面所需数据
            issueHandleData = (GetIssueHandleData) bundle.getSerializable("issueHandleData");
            createDataSource();
        }
    }

    private ActionBar actionBar;
    /**
     * 附件控件
     */
    private AttachmentView attachmentView;

    /**
     * Files of the last submit after renaming, kept as a field so the size check and the upload
     * callbacks can rename them back later.
     */
    private ArrayList<File> attachmentFiles = new ArrayList<File>();
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The casts here and below require the host activity to be an AppCompatActivity and a
        // GridActivity.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        rootView = inflater.inflate(R.layout.fragment_issue_handle, null);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE,
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        ((GridActivity) getActivity()).mTitle = getActivity().getString(R.string.issue_handle);
        attachmentView = (AttachmentView) rootView.findViewById(R.id.issue_attachment_handle);
        attachmentView.setFragment(this);
        actionBar.setTitle(R.string.issue_handle);
        setHasOptionsMenu(true);

        handleTypeView = (InputView) rootView.findViewById(R.id.handle_type);
        handleTypeView.setOnClickListener(this);
        closeLayout = (LinearLayout) rootView.findViewById(R.id.layout_close);
        assignLayout = (LinearLayout) rootView.findViewById(R.id.layout_assign);
        departmentLayout = (LinearLayout) rootView.findViewById(R.id.department);
        departmentGroup = (RadioGroup) rootView.findViewById(R.id.department_group);
        functionalRadio = (RadioButton) rootView.findViewById(R.id.department_functional);
        departmentCompetentId = R.id.department_competent;
        endTimeView = (InputView) rootView.findViewById(R.id.end_time);
        endTimeView.setOnClickListener(this);
        recorderView = (InputViewWithRecorder) rootView.findViewById(R.id.iv_recorder);
        hostUnitView = (InputView) rootView.findViewById(R.id.host_unit);
        copyTargetButton = (Button) rootView.findViewById(R.id.cop_target);
        SettingCheckView hanleIsOK = (SettingCheckView) rootView.findViewById(R.id.handle_isok);

        // Requires CommonVariable.currentUser to be set; levels 10 and 0 hide the functional
        // radio, 20 to 60 show it, and any other level keeps the layout's visibility.
        orgLevel = CommonVariable.currentUser.getOrganization().getOrgLevel().getInternalId();
        // 根据组织层级决定职能部门选项是否显示
        switch (orgLevel) {
        case 10:
            functionalRadio.setVisibility(View.GONE);

            break;
        case 20:
        case 30:
        case 40:
        case 50:
        case 60:
            functionalRadio.setVisibility(View.VISIBLE);

            break;
        case 0:
            functionalRadio.setVisibility(View.GONE);

            break;

        default:
            break;
        }

        copyTargetButton.setOnClickListener(this);

        hostUnitView.setOnClickListener(this);

        // 修改结案时间
        datePicker = new DateTimePickerBuilder(getActivity()) {
            @Override
            public void onCanceled(View pickerCaller) {
                super.onCanceled(pickerCaller);
                ((EditText) pickerCaller).setText("");
            }

            @Override
            public void onDatePicked(String date, View pickerCaller) {
                super.onDatePicked(date, pickerCaller);
                ((EditText) pickerCaller).setText(date);
            }
        };

        // The binder gets the map built in onCreate and a new SparseArray from
        // createConvenientDataSource on each request.
        formValidator = new FormBinder() {
            @Override
            protected SparseArray<Object> getConvenientDataSource() {
                return createConvenientDataSource();
            }

            @Override
            public HashMap<String, Object> getDataSource() {
                return dataSource;
            }
        };
        // Host unit and copy-to lookups both send adminTarget from this group, so earlier picks no
        // longer fit after a switch; the host unit text, exceptIds and the copy-to selection are
        // cleared.
        departmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (departmentGroup.getCheckedRadioButtonId() != departmentCompetentId) {
                    departmentCompetentId = departmentGroup.getCheckedRadioButtonId();
                    hostUnitView.getEditText().setText("");
                    exceptIds = "";
                    if (copyTargetDialog != null) {
                        copyTargetDialog.clearSelection(copyTargetButton);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 应用表单配置
        formValidator.applyConfig(rootView, "IssueHandle");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity, so only this fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_issue_handle1, menu);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.issuehandle_menu_return:
            // The return item just pops the back stack and sends nothing.
            getActivity().getSupportFragmentManager().popBackStack();
            break;
        case R.id.issue_menu_handle:
            // Params are read before the checks, and every ignoreRequired call below must come
            // before validateRequestParams.
            Map<String, String> params = formValidator.getRequestParams();
            // An empty operationType means no type was chosen in the dialog yet.
            if (operationType.equals("")) {
                ToastUtil.showToast("请选择操作类型!", false);
                return true;
            } else if (operationType.equals("上报") || operationType.equals("交办") || operationType.equals("办理中")
                    || operationType.equals("回退")) {
                // For these four types the four mediation target fields are exempt from the
                // required check.
                formValidator.ignoreRequired(R.id.handle_targettype);
                formValidator.ignoreRequired(R.id.handler_name);
                formValidator.ignoreRequired(R.id.handler_targetphone);
                formValidator.ignoreRequired(R.id.handle_org);
            }
            if (operationType.equals("上报") || operationType.equals("交办")) {
                // exceptIds holds the host unit's org id from showHostUnitDialog, or "" if none
                // was chosen.
                params.put("operation.targeOrg.id", exceptIds);
                // 抄告为非必填项
                if (copyTargetDialog != null && copyTargetDialog.getSelectedValues() != null) {
                    params.put("tellOrgIds", copyTargetDialog.getSelectedValues());
                }
            }
            if (operationType.equals("结案")) {
                // For "结案" the mediation fields stay required only when the issue is marked
                // mediate, the same case in which closeLayout is shown.
                if (!issueHandleData.getOperation().getIssue().getMediate()) {
                    formValidator.ignoreRequired(R.id.handle_targettype);
                    formValidator.ignoreRequired(R.id.handler_name);
                    formValidator.ignoreRequired(R.id.handler_targetphone);
                    formValidator.ignoreRequired(R.id.handle_org);
                }
            }
            if (formValidator.validateRequestParams(params)) {
                // These ids are added after validation, so the validator sees only the form's own
                // values.
                params.put("operation.dealOrg.id", issueHandleData.getOperation().getDealOrg().getId() + "");
                params.put("operation.issue.id", issueHandleData.getOperation().getIssue().getId() + "");
                params.put("keyId", issueHandleData.getKeyId() + "");
                params.put("dealCode", dealCode + "");
                // Checked before the attachments are renamed, so a refused submit leaves them as
                // they were.
                if (recorderView.getRecorders().size() == 0 && recorderView.getText().toString().trim().length() < 1) {
                    ToastUtil.showToast("请填写操作意见!", false);
                    return true;
                }

                // collectAttachments renames files on disk, so every exit after this point
                // restores the names: the size limit below and both upload callbacks.
                List<File> files = new ArrayList<File>();
                collectAttachments(files);
                // Recordings count too. Example: three 3 MiB files give 9437184 bytes, above
                // 8388608, so the submit is refused and names are restored.
                int totalLength = 0;
                if (files.size() > 0) {
                    for (File file : files) {
                        totalLength += file.length();
                    }
                }
                // The byte total is compared with 8 MiB in bytes.
                if (totalLength > 8 * 1024 * 1024) {
                    restoreAttachmentNames();
                    ToastUtil.showToast("附件总量不得超过8M", false);
                    return true;
                }

                // The earlier check ensures text or a recording exists; a recording with blank
                // text gets the fixed content "录音附件" so operation.content is not empty.
                if (recorderView.getRecorders().size() > 0 && recorderView.getText().toString().trim().length() < 1) {
                    recorderView.setText("录音附件");
                }
                params.put("operation.content", recorderView.getText().toString());

                // Sends the form as name-value pairs together with the collected files, tagged
                // with request code 0.
                UploadTask uploadTask = new UploadTask(getActivity(),
                        HttpClientManager.peekInstance().getHttpClient(), getActivity().getString(R.string.action_issue_handle),
                        RequestParams.toNameValuePairs(params), files, false, true, new ResponseListener() {

                            @Override
                            public void onFail(String response, int... requestCode) {
                                ToastUtil.showToast(response, false);
                                restoreAttachmentNames();
                                getActivity().finish();
                            }

                            @Override
                            public void onReceive(String response, int... requestCode) {
                                // Records success in the static flag before closing; the name
                                // restore runs on its own thread, off the main thread.
                                handleSuccess = true;

                                // 上传完成后恢复附件原文件名
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        restoreAttachmentNames();
                                    }
                                }).start();
                                getActivity().finish();
                            }

                        }, new int[] { 0 });

                HttpClientManager.peekInstance().addRequest(uploadTask);

            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Code of the chosen operation from canDoList; -1 until chosen, and sent as is in the lookups
     * even then.
     */
    private int dealCode = -1;

    /**
     * 功能描述：展示处理类型
     */
    private void showHandleTypeDialog() {
        if (issueHandleData == null) {
            return;
        }
        String[] types = new String[issueHandleData.getCanDoList().size()];
        for (int i = 0; i < issueHandleData.getCanDoList().size(); i++) {
            types[i] = issueHandleData.getCanDoList().get(i).getDesc();
        }
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setTitle("操作类型");
        builder.setItems(types, new DialogBuilder.ItemClickListener() {
            @Override
            public boolean onItemChosen(AdapterView<?> parent, View view, int position, boolean fromUser) {
                dealCode = issueHandleData.getCanDoList().get(position).getCode();
                operationType = issueHandleData.getCanDoList().get(position).getDesc();
                handleTypeView.getEditText().getText().clear();
                handleTypeView.getEditText().setText(operationType);
                // These two types hide both the assign and close sections and title the comment
                // box as handling content.
                if ("办理中".equals(operationType) || "回退".equals(operationType)) {
                    assignLayout.setVisibility(View.GONE);
                    closeLayout.setVisibility(View.GONE);
                    recorderView.setTitle(R.string.handl_content);
                } else if ("结案".equals(operationType)) {
                    // The close section appears only for an issue marked mediate; the null checks
                    // guard the chained calls.
                    if ((issueHandleData.getOperation() != null) && (issueHandleData.getOperation().getIssue() != null)
                            && issueHandleData.getOperation().getIssue().getMediate()) {

                        closeLayout.setVisibility(View.VISIBLE);
                    }
                    recorderView.setTitle(R.string.handl_comment);
                    assignLayout.setVisibility(View.GONE);

                } else if ("上报".equals(operationType)) {
                    // At level 10 the functional radio is offered for "上报" and hidden again for
                    // "交办"; the end time is hidden for "上报" and shown for "交办".
                    if (orgLevel == 10) {
                        functionalRadio.setVisibility(View.VISIBLE);
                    }
                    assignLayout.setVisibility(View.VISIBLE);
                    closeLayout.setVisibility(View.GONE);
                    endTimeView.setVisibility(View.GONE);

                    departmentLayout.setVisibility(View.VISIBLE);
                    recorderView.setTitle(R.string.handl_content);
                } else if ("交办".equals(operationType)) {
                    if (orgLevel == 10) {
                        functionalRadio.setVisibility(View.GONE);
                    }
                    assignLayout.setVisibility(View.VISIBLE);
                    closeLayout.setVisibility(View.GONE);
                    endTimeView.setVisibility(View.VISIBLE);

                    departmentLayout.setVisibility(View.VISIBLE);
                    recorderView.setTitle(R.string.handl_content);

                }

                return false;
            }
        });
        builder.show();
    }

    /**
     * 创建映射HashMap
     *
     * @return 映射数据
     */
    public HashMap<String, Object> createDataSource() {
        dataSource = new HashMap<String, Object>();
        dataSource.put("issue_handler", issueHandleData.getOperation().getDealUserName());
        dataSource.put("handler_phone", issueHandleData.getOperation().getMobile());
        return dataSource;
    }

    /**
     * 创建映射SparseArray
     *
     * @return 映射数据
     */
    public SparseArray<Object> createConvenientDataSource() {
        convenientDataSource = new SparseArray<Object>();
        convenientDataSource.put(R.id.handle_targettype, "调解方式");
        return convenientDataSource;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.handle_type:
            showHandleTypeDialog();
            break;
        case R.id.end_time:
            // Today's date as yyyy-MM-dd becomes the minimum, so the end time cannot be set before
            // today.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date2 = sdf.format(new Date());
            datePicker.setMinDate(date2);
            datePicker.setPickerCaller(v).showDatePicker();
            break;
        case R.id.cop_target:
            // The copy-to lookup excludes the chosen host unit through exceptIds and sends
            // adminTarget as true when the competent radio is checked.
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("keyId", issueHandleData.getKeyId() + ""));
            params.add(new BasicNameValuePair("dealCode", dealCode + ""));// 获取对应的code
            if (exceptIds.trim().length() > 0) {
                params.add(new BasicNameValuePair("exceptIds", exceptIds));
            }
            //加上变量，以传给后台
            params.add(new BasicNameValuePair("adminTarget",(departmentGroup.getCheckedRadioButtonId() == R.id.department_competent)+""));
            // A new helper is made on each tap and replaces the earlier one with its selection.
            copyTargetDialog = new MultiSelectHelper(getActivity());
            copyTargetDialog.loadDictionary(copyTargetButton, params, "抄告", R.string.action_issue_copyTarget);
            break;
        case R.id.host_unit:
            // The reverse of the copy-to lookup: organizations already chosen as copy-to are
            // excluded, so one org cannot be both host and copy-to.
            List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
            param.add(new BasicNameValuePair("keyId", issueHandleData.getKeyId() + ""));
            param.add(new BasicNameValuePair("dealCode", dealCode + ""));// 获取对应的code
            //加上变量，以传给后台
            param.add(new BasicNameValuePair("adminTarget",(departmentGroup.getCheckedRadioButtonId() == R.id.department_competent)+""));
            //去除抄告中已选的单位
            if (copyTargetDialog != null && copyTargetDialog.getSelectedValues() != null) {
                param.add(new BasicNameValuePair("exceptIds", copyTargetDialog.getSelectedValues()));
            }
            // The response is parsed as a GridPage of AutoCompleteData; parse errors are only
            // printed and failures ignored, so then no dialog appears.
            UploadTask uploadTask = new UploadTask(getActivity(),
                    HttpClientManager.peekInstance().getHttpClient(), getActivity().getString(R.string.action_issue_hostUnit),
                    param, null, false, true, new ResponseListener() {

                        @SuppressWarnings({ "unchecked", "rawtypes" })
                        @Override
                        public void onReceive(String response, int... requestCode) {
                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<GridPage<AutoCompleteData>>() {
                                }.getType();
                                GridPage<AutoCompleteData> list = gson.fromJson(response, type);
                                ArrayList<AutoCompleteData> rows = (ArrayList) list.getRows();
                                showHostUnitDialog(rows);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String exceptionMsg, int... requestCode) {
                        }
                    });

            // Unlike the submit, this lookup runs through execRequestWithProgress.
            HttpClientManager.getInstance(getActivity()).execRequestWithProgress(uploadTask);
            break;
        }
    }

    /**
     * Null until the copy-to button is first tapped; every use checks for that.
     */
    private MultiSelectHelper copyTargetDialog = null;

    /**
     * 所选主办单位的组织id
     */
    private String exceptIds = "";
    /**
     * Desc of the chosen operation, compared with the fixed labels; "" until chosen.
     */
    private String operationType = "";

    /**
     * 功能描述：收集附件集合
     *
     * @param files
     */
    private void collectAttachments(List<File> files) {
        attachmentFiles.clear();
        attachmentFiles.addAll(attachmentView.getAttachmentsList());

        attachmentNames = new String[attachmentFiles.size()];

        for (int i = 0; i < attachmentFiles.size(); i++) {
            File file = attachmentFiles.get(i);
            if (file.length() != 0) {
                attachmentNames[i] = file.getName();
                // The directory comes from each file itself, so every attachment is renamed
                // within its own directory. For example, "/sdcard/pic/a
                // b.jpg" gives "/sdcard/pic/".
                attachmentDir = file.getPath().substring(0, (file.getPath().length() - file.getName().length()));
                try {
                    String filename = URLEncoder.encode(file.getName(), "utf-8");
                    File fileDir = new File(attachmentDir + filename);
                    // Only a successful rename replaces the list entry, so restoring later targets
                    // the file that now exists.
                    boolean result = file.renameTo(fileDir);
                    if (result) {
                        file = new File(attachmentDir + filename);
                        // the file that gets its own name back after the send
                        attachmentFiles.set(i, file);
                    }
                } catch (UnsupportedEncodingException e) {
                    NullConsumer.consume(e);
                }
                files.add(file);
            }
        }

        // Recording output files are added after the attachments and are never renamed.
        List<SoundRecorder> recorders = recorderView.getRecorders();

        for (SoundRecorder recorder : recorders) {
            File outputFile = recorder.getOutputFile();
            files.add(outputFile);
        }

    }

    /**
     * Uses the same length check as collectAttachments, so only renamed entries get their saved
     * name back in their parent directory; before any submit attachmentFiles is empty and the null
     * attachmentNames is never read.
     */
    private void restoreAttachmentNames() {
        for (int i = 0; i < attachmentFiles.size(); i++) {
            File file = attachmentFiles.get(i);
            if (file.length() != 0 && attachmentNames[i] != null) {
                file.renameTo(new File(file.getParentFile(), attachmentNames[i]));
            }
        }
    }

    /**
     * 主办单位dialog
     *
     * @param rows
     */
    private void showHostUnitDialog(final ArrayList<AutoCompleteData> rows) {
        // With no rows a toast is shown and the current choice is left unchanged.
        if ((rows == null) || (rows.size() == 0)) {
            ToastUtil.showToast("没有可选的主办单位!", false);
            return;
        }
        final String[] labels = new String[rows.size()];
        for (int i = 0; i < rows.size(); i++) {

            labels[i] = rows.get(i).getLabel();
        }
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setTitle("主办单位");
        builder.prepareList();
        builder.setItems(labels, new DialogBuilder.ItemClickListener() {
            @Override
            public boolean onItemChosen(AdapterView<?> parent, View view, int position, boolean fromUser) {

                // labels and rows share indexes, so the shown label and the stored org id come
                // from the same row.
                hostUnitView.getEditText().setText(labels[position]);
                exceptIds = rows.get(position).getValue();
                return false;
            }
        });
        builder.show();
    }

}

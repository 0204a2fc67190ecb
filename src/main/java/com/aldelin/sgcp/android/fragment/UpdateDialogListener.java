/*
 * Handles the update dialog's buttons: ignore and close just dismiss it, while update starts an
 * APK download whose completion, in ApkDownloadTask, reads this object's fragment, dialog and
 * mandatory flag.
 */
package com.aldelin.sgcp.android.fragment;

import com.aldelin.sgcp.bean.AppVersionInfo;
import com.aldelin.sgcp.update.dialog.VersionUpdateDialog;
import com.aldelin.sgcp.util.ToastUtil;

import java.util.Date;

class UpdateDialogListener implements VersionUpdateDialog.OnUpdateActionListener {
    final SettingFragment fragment;
    final AppVersionInfo info;
    final VersionUpdateDialog dialog;
    final boolean mustUpdate;

    UpdateDialogListener(SettingFragment fragment, AppVersionInfo info, VersionUpdateDialog dialog, boolean mustUpdate) {
        this.fragment = fragment;
        this.info = info;
        this.dialog = dialog;
        this.mustUpdate = mustUpdate;
    }

    @Override
    public void onIgnore() {
        dialog.dismiss();
    }

    @Override
    public void onUpdate() {
        // The file name is a fixed prefix plus the current time formatted to the second and .apk,
        // so each download gets a new name.
        ApkDownloadTask task = new ApkDownloadTask(this, info.getDownloadUrl(),
                "平安西藏" + ToastUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss") + ".apk");
        // The progress dialog is shown on the fragment's activity before execute starts the
        // download.
        task.showProgressDialog(fragment.getActivity());
        task.execute();

    }

    @Override
    public void onClose() {
        dialog.dismiss();
    }
}

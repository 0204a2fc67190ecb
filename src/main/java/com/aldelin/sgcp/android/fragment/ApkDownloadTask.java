/*
 * Downloads an app update through the inherited download task; when the file is saved, it closes
 * the update dialog, ends the host activity if the update is mandatory, and hands the file to the
 * package installer.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Intent;
import android.net.Uri;

import com.aldelin.sgcp.util.bitmap.AttachmentDownloadTask;

import java.io.File;

class ApkDownloadTask extends AttachmentDownloadTask {
    final  UpdateDialogListener listener;

    ApkDownloadTask(UpdateDialogListener listener, String url, String filePath) {
        super(url, filePath);
        this.listener = listener;
    }

    @Override
    public void showDownloadComplete(String filePath) {
        listener.dialog.dismiss();
        if (listener.mustUpdate) {
            listener.fragment.getActivity().finish();
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The package-archive MIME type is what routes this view intent to the system installer.
        intent.setDataAndType(Uri.fromFile(new File(filePath)),
                "application/vnd.android.package-archive");
        listener.fragment.startActivity(intent);
    }
}

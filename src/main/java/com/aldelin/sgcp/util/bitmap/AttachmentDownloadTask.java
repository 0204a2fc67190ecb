/*
 * Downloads an attachment to a local file with resume support, shows a progress dialog while it
 * runs, and on success shows a dialog that offers to open the file. The byte offset and expected
 * total are kept in the "sgcp_sp_name" preferences, under the file name and under the file name
 * plus "total", so a later task can resume with an HTTP Range request and a RandomAccessFile seek.
 * doInBackground first checks whether the saved records already describe a complete file, then
 * calls httpConnect until it returns a path, the task stops running, or the shared retry counter
 * passes its limit. showProgressDialog also stores the Context that the completion dialog and
 * openFile use. promptOpenIfDownloaded is a static check that applies the same completeness test
 * without creating a task.
 */
package com.aldelin.sgcp.util.bitmap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.common.design.CommonDialog;
import com.common.design.CommonDialog.DialogClickListener;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.MainThreads;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.StoragePaths;
import com.aldelin.sgcp.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AttachmentDownloadTask extends AsyncTask<Void, Integer, String> {

    /**
     * Shared by every instance and reset to 0 only in dismissDialog. With a fresh count,
     * doInBackground raises it to 1, and the loop then checks 1 through 10, so at most ten
     * httpConnect attempts are made.
     */
    private static int retryCount = 0;
    /**
     * Expected full size in bytes, or -1 when unknown; onPostExecute compares it with
     * downloadedBytes to decide success.
     */
    private int totalBytes;
    /**
     * Bytes already in the file; used both as the Range start and as the seek position for
     * writing.
     */
    private int downloadedBytes;
    private String url;
    private String fileName;
    /**
     * These dialog views are static, so the most recent showProgressDialog call replaces them for
     * every instance.
     */
    private static CommonDialog progressDialog;
    private static ProgressBar progressBar;
    private static TextView percentText;
    private static TextView sizeText;
    private String savedPath;
    /**
     * When non-null, used as the destination instead of StoragePaths.ROOT_DIR + fileName.
     */
    private String targetPath;
    /**
     * Length reported by the latest response, meaning the bytes remaining from the range start;
     * negative when the server gives none.
     */
    private int contentLength;
    private Context context;
    /**
     * Cleared by dismissDialog and when the progress dialog is dismissed; both loops in
     * doInBackground and httpConnect check it, so dismissing the dialog stops the transfer.
     */
    private boolean running;
    private DownloadListener listener;
    /**
     * -1 means the dialog title falls back to R.string.download.
     */
    private int dialogTitleRes = -1;

    public AttachmentDownloadTask(String url, String fileName, int dialogTitleRes) {
        this.url = url;
        this.fileName = fileName;
        this.running = true;
        this.dialogTitleRes = dialogTitleRes;
    }

    public AttachmentDownloadTask(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
        this.running = true;
    }

    /**
     * Returns the saved byte offset for this file, or 0 when nothing was saved.
     */
    private int getSavedProgress(String fileName) {
        SharedPreferences shareSgcpPreferences = GlobalApplication
                .getInstance()
                .getSharedPreferences("sgcp_sp_name", Context.MODE_PRIVATE);
        return shareSgcpPreferences.getInt(fileName, 0);
    }

    /**
     * Returns the saved total size, or -1 when nothing was saved.
     */
    private int getSavedTotal(String fileName) {
        SharedPreferences shareSgcpPreferences = GlobalApplication
                .getInstance()
                .getSharedPreferences("sgcp_sp_name", Context.MODE_PRIVATE);
        return shareSgcpPreferences.getInt(fileName + "total", -1);
    }

    /**
     * On API 24 and above the URI comes from FileProvider with the authority package name +
     * ".provider"; below that a plain file URI is used. The MIME type follows the FileUtils
     * checks. If none of them match, nothing is started. Only the other-file branch adds
     * FLAG_ACTIVITY_NEW_TASK and wraps the intent in a chooser.
     */
    private void openFile(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        File file = new File(filePath);
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            if (FileUtils.isImage(filePath)) {
                intent.setDataAndType(uri, "image/*");
                context.startActivity(intent);
            } else if (FileUtils.isVideo(filePath)) {
                intent.setDataAndType(uri, "video/*");
                context.startActivity(intent);
            } else if (FileUtils.isOtherFile(filePath)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "text/plain");
                Intent chooserIntent = Intent.createChooser(intent, "该文件不能被示例应用读写," +
                        "请选择文件打开方式");
                context.startActivity(chooserIntent);
            }
        } else {
            ToastUtil.show("文件不在本地，请下载后查看", false);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    /**
     * A path alone is not enough for success, because httpConnect also returns the path when
     * stopped mid-transfer. For example, stopping at 4096 of 10240 bytes shows the failure toast.
     * dismissDialog runs first, so the retry counter is already reset here.
     */
    @Override
    protected void onPostExecute(String result) {
        NullConsumer.log("下载结束");
        dismissDialog();
        if (result != null && downloadedBytes == totalBytes) {
            NullConsumer.log("下载成功");
            if (listener != null) {
                listener.onSuccess();
            }
            showDownloadComplete(result);
        } else {
            ToastUtil.show("附件下载失败,请重新下载", false);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // Starts from the saved offset; this is reset below if the file is gone.
        downloadedBytes = getSavedProgress(fileName);
        // Counts the initial entry against the retry limit.
        retryCount++;
        String filePath =
                targetPath != null ? targetPath : StoragePaths.ROOT_DIR + fileName;
        File file = new File(filePath);
        // Returns without any network access when the saved progress, saved total and file length
        // all agree. For example, 2048, 2048 and 2048 return at once; a zero offset always
        // downloads.
        if (file.exists()) {
            totalBytes = getSavedTotal(fileName);
            if (downloadedBytes != 0 && downloadedBytes == totalBytes
                    && downloadedBytes == file.length()) {
                return filePath;
            }
        } else {
            // Without the file, any saved offset is stale, so the download restarts at 0 on a
            // newly created file.
            downloadedBytes = 0;
            try {
                FileUtils.createSdCardFile(filePath);
            } catch (IOException e) {
                NullConsumer.logException(e);
            }
        }
        // A null result from httpConnect means an attempt failed and may be retried; any non-null
        // path ends the loop.
        while (running && retryCount <= 10) {
            ++retryCount;
            String result = httpConnect(filePath);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * 续传下载一次，成功返回文件路径，需要重试时返回null
     */
    private String httpConnect(String rootpath) {
        InputStream input = null;
        RandomAccessFile output = null;
        URL downloadUrl = null;
        try {
            if (url != null && url.startsWith("http://")) {
                downloadUrl = new URL(url);
            } else {
                String attachBaseUrl = AttachmentHelper.resolveAttachmentUrl(url);
                downloadUrl = new URL(attachBaseUrl);
            }
            HttpURLConnection conn;
            conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept", "application/vnd.android.package-archive");
            // Asks for everything from the current offset onward, so a partial-content reply
            // continues the file.
            conn.setRequestProperty("Range",
                    "bytes=" + downloadedBytes + "-");
            // A full reply means the range was ignored, so the download starts over from 0.
            if (downloadedBytes != 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                downloadedBytes = 0;
            }
            // Read after the possible reset, so contentLength is the remaining length for the
            // offset in use.
            contentLength = conn.getContentLength();
            // The total is saved only on a fresh start; a zero or unknown length is not saved.
            if (downloadedBytes == 0) {
                totalBytes = contentLength;
                if (totalBytes > 0) {
                    saveTotalSize(fileName, totalBytes);
                }
            }
            // The total is the remaining length plus the offset. For example, an offset of 4000
            // with 6000 bytes returned gives 10000; an unknown length gives -1.
            totalBytes = contentLength < 0 ? -1 : contentLength + downloadedBytes;
            input = conn.getInputStream();
            // Mode "rw" does not truncate an existing file, so the earlier bytes stay and the seek
            // places new data right after them.
            output = new RandomAccessFile(rootpath, "rw");
            output.seek(downloadedBytes);
            byte[] buffer = new byte[1024];
            int length = -1;
            // Each chunk of up to 1024 bytes is written, counted and reported before the next
            // read, so the progress dialog follows the file on disk.
            while (running && (length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
                downloadedBytes += length;
                publishProgress(downloadedBytes, totalBytes);
            }
            // When the length was unknown, only a run that reaches end of stream records the real
            // size as the total.
            if (running && contentLength < 0 && length == -1) {
                totalBytes = downloadedBytes;
                saveTotalSize(fileName, totalBytes);
            }
            // Progress is saved even if the loop stopped early, so a later task can resume from
            // this offset.
            saveProgress(fileName, downloadedBytes);
            return rootpath;
        } catch (FileNotFoundException e) {
            // 服务器未返回数据时，若已下载字节与内容长度一致则视为下载完成
            if (downloadedBytes != 0 && downloadedBytes == getSavedTotal(fileName)) {
                // Setting the total equal to the offset lets onPostExecute treat this as a
                // success. Otherwise control falls through to return null and the caller retries.
                totalBytes = downloadedBytes;
                return rootpath;
            }
        } catch (Exception e) {
            // 保存当前进度，稍后重试续传
            saveProgress(fileName, downloadedBytes);
            NullConsumer.log("连接超时,重新连接");
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // file be closed.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception exception) {
                    NullConsumer.log(exception.getMessage());
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception exception) {
                    NullConsumer.log(exception.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * commit writes synchronously; it is called from httpConnect on the background thread.
     */
    private void saveProgress(String key, int value) {
        SharedPreferences myFileStorage = GlobalApplication
                .getInstance()
                .getSharedPreferences("sgcp_sp_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myFileStorage.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Uses the same key + "total" form that getSavedTotal and promptOpenIfDownloaded read.
     */
    private void saveTotalSize(String key, int value) {
        SharedPreferences myFileStorage = GlobalApplication.getInstance()
                .getSharedPreferences("sgcp_sp_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myFileStorage.edit();
        editor.putInt(key + "total", value);
        editor.commit();
        NullConsumer.log("已保存11: " + value);
    }

    /**
     * Resetting the static counter here gives the next task a full set of retries. Clearing
     * running stops any loop still reading.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        retryCount = 0;
        this.running = false;
    }

    /**
     * The bar maximum comes from the totalBytes field rather than values[1]. For example, 512 of
     * 2048 shows 25%. The clamp keeps the shown value at 100 when the ratio goes past 1.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        // The views are assigned asynchronously by showProgressDialog, so updates that arrive
        // earlier are skipped.
        if (progressBar != null && percentText != null) {
            progressBar.setMax(totalBytes);
            progressBar.setProgress(values[0]);
            int currentPercent = (int) (values[0] * 1.0 / progressBar.getMax() * 100);
            currentPercent = currentPercent > 100 ? 100 : currentPercent;
            percentText.setText(currentPercent + "%");
            sizeText.setText(values[0] + "/" + progressBar.getMax());
        }
    }

    /**
     * Stores the context and posts dialog creation to the main-thread handler, then returns this
     * so a call such as showProgressDialog(ctx).execute() can be chained. The dialog cannot be
     * cancelled by the user, and dismissing it clears running.
     */
    public AttachmentDownloadTask showProgressDialog(final Context context) {
        this.context = context;
        MainThreads.handler
                .post(new Runnable() {
                    @Override
                    public void run() {
                        View dialogView = LayoutInflater.from(context).inflate(
                                R.layout.dialog_download_layout, new FrameLayout(context), false);
                        CommonDialog.Builder builder = new CommonDialog.Builder(context);
                        builder.setTitle(dialogTitleRes != -1 ? dialogTitleRes : R.string.download);
                        builder.setContentView(dialogView);
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                running = false;
                            }
                        });
                        builder.setWidth((int) (0.9 * ToastUtil.getScreenSize()[0]));
                        progressDialog = builder.create();
                        progressBar = (ProgressBar) dialogView.findViewById(R.id.download_progress);
                        percentText = (TextView) dialogView.findViewById(R.id.download_data);
                        sizeText = (TextView) dialogView.findViewById(R.id.download_des);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                });
        return this;
    }

    /**
     * Called from onPostExecute on the main thread. The positive button opens the path kept in
     * savedPath, and the negative button has no listener.
     */
    public void showDownloadComplete(final String savedPath) {
        NullConsumer.log("下载成功，文件存储在" + savedPath);
        this.savedPath = savedPath;
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setTitle("下载成功");
        builder.setMessage("请打开附件！");
        builder.setPositiveButton(new DialogClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                openFile(AttachmentDownloadTask.this.savedPath);
                return false;
            }
        });
        builder.setNegativeButton((DialogClickListener) null);
        CommonDialog downloadDialog = builder.create();
        downloadDialog.show();
    }

    /**
     * Checks the default ROOT_DIR path with the same three-way test as doInBackground. It returns
     * true only when it showed the open prompt, so the caller can skip downloading. The open logic
     * mirrors openFile but uses the passed context, because this method is static.
     */
    public static boolean promptOpenIfDownloaded(final Context context, String fileName) {
        SharedPreferences shareSgcpPreferences = GlobalApplication
                .getInstance()
                .getSharedPreferences("sgcp_sp_name", Context.MODE_PRIVATE);

        final String path = StoragePaths.ROOT_DIR + fileName;
        File file = new File(path);
        if (file.exists()) {
            int downloadedBytes = shareSgcpPreferences.getInt(fileName, 0);
            int totalBytes = shareSgcpPreferences.getInt(fileName + "total", -1);
            if (downloadedBytes != 0 && downloadedBytes == totalBytes
                    && downloadedBytes == file.length()) {
                CommonDialog.Builder builder = new CommonDialog.Builder(context);
                builder.setTitle("已下载过该文件");
                builder.setMessage("是否现在打开？");
                builder.setPositiveButton(new DialogClickListener() {
                    @Override
                    public boolean onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri;
                        File file = new File(path);
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(context,
                                    context.getApplicationContext().getPackageName() + ".provider"
                                    , file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        if (file.exists()) {
                            if (FileUtils.isImage(path)) {
                                intent.setDataAndType(uri, "image/*");
                                context.startActivity(intent);
                            } else if (FileUtils.isVideo(path)) {
                                intent.setDataAndType(uri, "video/*");
                                context.startActivity(intent);
                            } else if (FileUtils.isOtherFile(path)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(uri, "text/plain");
                                Intent chooserIntent = Intent.createChooser(intent,
                                        "该文件不能被示例应用读写," +
                                                "请选择文件打开方式");
                                context.startActivity(chooserIntent);
                            }
                        } else {
                            ToastUtil.show("文件不在本地，请下载后查看", false);
                        }
                        return false;
                    }
                });
                builder.setNegativeButton((DialogClickListener) null);
                CommonDialog downloadDialog = builder.create();
                downloadDialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * onSuccess runs on the main thread before the completion dialog is shown.
     */
    public interface DownloadListener {
        void onSuccess();
    }
}

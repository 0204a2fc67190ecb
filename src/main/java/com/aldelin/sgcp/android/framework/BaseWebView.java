/*
 * Hosts a web page in a WebView placed inside the inherited drawer layout, loads it with a login
 * token, and exposes JsBridge to page scripts under the name aldelin. Bridge calls that touch the
 * UI are passed to the main thread through mHandler or webView.post. Results go back to the page
 * in two steps: native code stores a value in a field (dateString, selectedFilePath, picPath,
 * downloadFilePath), then runs a page function that reads it through the matching bridge getter.
 * Photos follow pick or capture, then crop, save and upload; files from the file picker are copied
 * to a cache and uploaded. onCreate must run first, since it sets activity and mHandler, which the
 * bridge, pickers and callbacks use.
 */
package com.aldelin.sgcp.android.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.drawerlayout.widget.DrawerLayout;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.StoragePaths;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.UserCache;
import com.aldelin.sgcp.util.bitmap.AttachmentHelper;
import com.aldelin.sgcp.util.bitmap.FileUtils;
import com.aldelin.sgcp.util.filepicker.FilePickerDialog;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.util.http.UrlBuilder;
import com.aldelin.sgcp.widget.DateTimePickerBuilder;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;
import com.aldelin.sgcp.widget.dialog.DialogWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 非原生界面，使用webview
 */

public class BaseWebView extends GridActivity {
    //  选择时间的日期
    private String dateString;
    // 选择的文件路径
    private String selectedFilePath;
    // 选择的图片路径
    private String picPath;
    private ProgressBar progressBar;
    private FilePickerDialog fileBrowserDialog;
    private ImagePicker imagePicker = new ImagePicker();
    private FileUploadCallback fileUploadCallback = new FileUploadCallback();
    /**
     * Written by DownloadResolver when a download starts and read both by getDownloadFilePath and
     * by DownloadTask.onPostExecute.
     */
    private String downloadFilePath = "";
    /**
     * Set to this at the very start of onCreate; the progress callback, the bridge, the dialogs
     * and the pickers all use it.
     */
    private Activity activity;
    /**
     * Created in code rather than inflated; loadUrlWithToken returns it so that onCreate can add
     * it to the layout.
     */
    private WebView webView;
    // 照片选择dialog
    private DialogWindow photoDialog;
    // 时间选择器最大时间
    private String maxDate;
    // 时间选择器最小时间
    private String minDate;

    /**
     * Expects children to contain progeressBar. The WebView is sized to fill its parent below the
     * bar, but it is not attached here; the caller must add it to a RelativeLayout.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(View children) {
        progressBar = (ProgressBar) children.findViewById(R.id.progeressBar);
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.requestFocus();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.progeressBar);
        webView.setLayoutParams(params);
        webView.setWebContentsDebuggingEnabled(false);
        // Page scripts reach every @JavascriptInterface method through this global name, for
        // example aldelin.getOrg().
        webView.addJavascriptInterface(new JsBridge(), "aldelin");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Window progress runs from 0 to 10000, so the page's 0 to 100 is scaled; for
                // example, 45 becomes 4500.
                activity.setProgress(newProgress * 100);
                // The bar is shown and raised on every update and hidden only when progress
                // reaches exactly 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Only delegates to the base class. Setting any WebViewClient makes links open inside this
     * WebView rather than being handed to another app.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };
    /**
     * web自定义回调类
     */

    public class JsBridge {
        @JavascriptInterface
        public void back() {
            finish();
        }

        // 加载url
        @JavascriptInterface
        public void load(final String url) {
            // Bridge methods run on a WebView background thread, not the UI thread, so WebView
            // calls are posted to the view's own thread.
            webView.post(new Runnable() {

                @Override
                public void run() {
                    // Unlike the first load in onCreate, no token is appended here.
                    webView.loadUrl(UrlBuilder.buildUrl(url));
                }
            });
        }

        @JavascriptInterface
        public void showOrgSelected() {
            // Opens the drawer on the main thread through the shared handler.
            mHandler.post(openDrawerAction);
        }

        // 锁定测滑
        @JavascriptInterface
        public void lockOpen() {
            // A new Message keeps what at 0, so the handler takes its what == 0 branch: arg1 0
            // locks the drawer closed and arg1 1 unlocks it.
            Message msg = new Message();
            msg.arg1 = 0;
            mHandler.sendMessage(msg);
        }

        // 解锁测滑
        @JavascriptInterface
        public void unLockOpen() {
            Message msg = new Message();
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        }

        // 获取日期
        @JavascriptInterface
        public String getDateString() {
            // This and the other getters are the pull side of the callbacks. A value stays until
            // it is overwritten, so a read before any pick returns null.
            return dateString;
        }

        // 获取文件路径
        @JavascriptInterface
        public String getSelectedFilePath() {
            return selectedFilePath;
        }

        @JavascriptInterface
        public String getPicPath() {
            return picPath;
        }

        // 获取当前机构
        @JavascriptInterface
        public String getOrg() {
            // Produces "id,name,levelInternalId", for example "12,North,3". The current org and
            // its level must be non-null.
            return CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + ","
                    + CommonVariable.CURRENTORGLIST.getCurrentOrg()
                    .getOrgName() + ","
                    + CommonVariable.CURRENTORGLIST.getCurrentOrg()
                    .getOrgLevel().getInternalId();
        }

        // 是否有人口联动码
        @JavascriptInterface
        public boolean isJointCode() {
            // Both null and an empty joint code give false.
            return !TextUtils.isEmpty(CommonVariable.currentUser.getJointCode());
        }

        // 显示提示信息
        @JavascriptInterface
        public void showMsg(String a) {
            ToastUtil.showToast(a, false);
        }

        // 返回到登录界面
        @JavascriptInterface
        public void backToLogin() {
            // CLEAR_TOP removes the activities above an existing LoginActivity in the task, so
            // back does not return here.
            ToastUtil.logout(BaseWebView.this);
            Intent intent = new Intent(activity, LoginActivity.class);
            // 清除栈顶
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ToastUtil.showToastRes(R.string.error_duplicate_user, true);
        }

        // 文件浏览器对话框
        @JavascriptInterface
        public void showFileBrowerDialog() {
            // Built once and reused. The subclass sends every change of selection straight to
            // uploadFiles, so choosing files starts an upload.
            if (null == fileBrowserDialog) {
                fileBrowserDialog = new FilePickerDialog(activity) {

                    @Override
                    public void onFilesChanged(ArrayList<File> changedFileInfos) {
                        super.onFilesChanged(changedFileInfos);
                        fileUploadCallback.uploadFiles(changedFileInfos);
                    }
                };
            }
            fileBrowserDialog.showDialog();
        }

        // 获取下载文件路径
        @JavascriptInterface
        public String getDownloadFilePath() {
            return downloadFilePath;
        }

        @JavascriptInterface
        public void showPhotoPickDialog() {
            // Built once. Positions 0 and 1 map to capture and pick, so the order of
            // R.array.population_photo must match the switch.
            if (photoDialog == null) {
                final String[] choices = activity.getResources().getStringArray(
                        R.array.population_photo);
                final DialogBuilder builder = new DialogBuilder(activity);
                builder.enableCloseIcon();
                builder.setTitleRes(R.string.operation);
                builder.setItemList(choices, new DialogBuilder.ItemClickListener() {

                    @Override
                    public boolean onItemChosen(AdapterView<?> parent, View view,
                                                int position, boolean isCheckBox) {
                        switch (position) {
                            case 0:
                                // 拍摄
                                imagePicker.captureImage();
                                break;
                            case 1:
                                // 从旧照片选取
                                imagePicker.pickImage();
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                photoDialog = builder.build();
            }
            // Skips show when the dialog is already on screen.
            if (!photoDialog.isShowing()) {
                photoDialog.show();
            }

        }

        //显示日期选择器
        @JavascriptInterface
        public void showDatePicker(final String getdate) {
            // what 291 selects the handler's plain date picker. getdate is carried along and later
            // becomes the prefix of dateString.
            Message msg = Message.obtain();
            msg.what = 291;
            msg.obj = getdate;
            mHandler.sendMessage(msg);

        }

        //文件下载
        @JavascriptInterface
        public String downloadFile(final String url) {
            // Expects at least one '&'. For "a/get?id=5&name=r.pdf", tempString is "name=r.pdf",
            // fileName is "r.pdf" and downloadUrl is "a/get?id=5". Without '&', index is -1 and
            // substring(0, -1) throws.
            int index = url.lastIndexOf("&");
            // 获得文件名
            String tempString = url.substring(index + 1, url.length());
            String fileName = tempString.substring(
                    tempString.indexOf("=") + 1, tempString.length());
            String downloadUrl = url.substring(0, index);

            // A new resolver for each call takes a fresh timestamp. The return value is the save
            // path, or null when the name is rejected.
            DownloadResolver downloadResolver = new DownloadResolver();
            return downloadResolver.resolveDownload(downloadUrl, fileName);
        }

        @JavascriptInterface
        public void reload() {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    webView.reload();
                }
            });
        }

        @JavascriptInterface
        public void goForward() {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    webView.goForward();
                }
            });
        }

        @JavascriptInterface
        public void goBack() {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    webView.goBack();
                }
            });
        }

        //网络检测
        @JavascriptInterface
        public boolean checkNetwork() {
            // With no active network, getActiveNetworkInfo gives null and the result is false.
            ConnectivityManager mConnectivityManager = (ConnectivityManager) GlobalApplication.getInstance().getApplicationContext().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected();
            }
            return false;
        }

        @JavascriptInterface
        public void showDatePicker(final String getdate,
                                   final String maxDate, final String minDate) {
            // Stored on the activity because the handler reads them later on the main thread; each
            // call overwrites the previous range.
            BaseWebView.this.maxDate = maxDate;
            BaseWebView.this.minDate = minDate;
            Message msg = Message.obtain();
            msg.obj = getdate;
            // what 564 selects the handler's ranged picker, which uses the maxDate and minDate
            // just stored.
            msg.what = 564;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Posted by showOrgSelected; START opens the drawer on the leading edge.
     */
    Runnable openDrawerAction = new Runnable() {

        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            mContentLayout.openDrawer(Gravity.START);
        }
    };

    /**
     * Copies the picked files into the file cache, sends them in one upload, and passes the
     * server's response to the page through selectedFilePath.
     */
    private class FileUploadCallback implements ResponseListener {

        public void uploadFiles(List<File> files) {
            // Null or empty input sends nothing.
            if (files == null || files.size() == 0) {
                return;
            }
            List<File> attachmentList = new ArrayList<File>();
            // i separates files in one batch that share a timestamp and advances only after a
            // successful copy. The name is the cache dir plus timestamp plus i plus the text after
            // the last '.', with no dot added: the second file "r.pdf" ends in "2pdf". A name with
            // no '.' is used whole.
            int i = 1;
            for (File imageFile : files) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("");
                    String timestamp = format.format(new Date());
                    File attachment = FileUtils
                            .createSdCardFile(StoragePaths.FILE_CACHE_DIR
                                    + timestamp
                                    + i
                                    + ""
                                    + imageFile.getName().substring(
                                    imageFile.getName().lastIndexOf(".") + 1));
                    FileUtils.copyFile(imageFile, attachment);
                    attachmentList.add(attachment);
                    ++i;
                } catch (FileNotFoundException e) {
                    NullConsumer.consume(e);
                } catch (NullPointerException e) {
                    NullConsumer.consume(e);
                } catch (IOException e) {
                    NullConsumer.consume(e);
                }
            }
            // The id 3333 comes back as the first vararg of onReceive.
            UploadTask uploader = new UploadTask(BaseWebView.this, HttpClientManager.peekInstance()
                    .getHttpClient(), activity.getString(R.string.action_upload_file),
                    null, attachmentList, false, true,
                    FileUploadCallback.this, 3333);
            HttpClientManager.peekInstance().addRequest(uploader);
        }

        @Override
        public void onReceive(String responseString, int... requestId) {
            // Only the first id is read, and only 3333 is acted on.
            switch (requestId[0]) {
                case 3333: // attachment upload
                    selectedFilePath = responseString;
                    // Runs the page function setFileUrl, which can then call getSelectedFilePath.
                    webView.loadUrl("javascript:setFileUrl()");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFail(String failCause, int... msgWhat) {
            // On failure only a toast is shown, and selectedFilePath keeps its earlier value.
            ToastUtil.showToast(failCause, false);
        }

    }

    /**
     * Starts the gallery or camera with request codes that onActivityResult handles, then crops
     * the image and uploads the result under its own listener.
     */
    private class ImagePicker implements ResponseListener {
        // 从本地读取图片
        public void pickImage() {
            // The result returns to onActivityResult as 6767 with the chosen image Uri in
            // getData().
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            activity.startActivityForResult(intent,
                    6767);
        }

        /**
         * Kept because, with EXTRA_OUTPUT, the camera writes to this file and the result intent
         * does not repeat the Uri; case 7777 reads it back through getImageUri.
         */
        private Uri imageUri; // for taking photo

        // 拍摄图片
        public void captureImage() {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = Uri.fromFile(createImageFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activity.startActivityForResult(intent,
                    7777);
        }

        //对指定图片裁切
        public void cropImage(Uri imageUri) {
            // With return-data set, the cropped bitmap comes back in the extras under "data",
            // which case 8787 reads.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(imageUri, "image/*");
            // 设置裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 240);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", true);
            activity.startActivityForResult(intent,
                    8787);
        }

        // 创建文件目录
        private File createImageFile() {
            // Returns null when the directory is missing and cannot be created.
            File path = new File(StoragePaths.ATTACHMENT_IMAGE_DIR);
            if (!path.exists() && !path.mkdirs()) {
                NullConsumer.consume("failed to create directory");
                return null;
            }
            SimpleDateFormat simpleDate = new SimpleDateFormat("");
            String strDate = simpleDate.format(new Date());
            return new File(path.getPath() + File.separator + "IMG_" + strDate
                    + ".jpg");
        }

        public Uri getImageUri() {
            return imageUri;
        }

        // 上传图片
        public void uploadImage(File managedAttachment) {
            // A null file does nothing.
            if (managedAttachment == null) {
                return;
            }
            List<File> attachmentList = new ArrayList<File>();
            attachmentList.add(managedAttachment);
            // Reuses id 3333, but with this listener, so the response reaches
            // ImagePicker.onReceive and never FileUploadCallback.
            UploadTask uploader = new UploadTask(BaseWebView.this, HttpClientManager.peekInstance()
                    .getHttpClient(), activity.getString(R.string.action_upload_img), null,
                    attachmentList, false, true, ImagePicker.this, 3333);

            HttpClientManager.peekInstance().addRequest(uploader);
        }

        @Override
        public void onReceive(String responseString, int... msgWhat) {
            switch (msgWhat[0]) {
                case 3333:
                    // Stores the server response, then runs the page function setImgUrl, which can
                    // pull it through getPicPath.
                    picPath = responseString;
                    webView.loadUrl("javascript:setImgUrl()");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFail(String failCause, int... msgWhat) {
            ToastUtil.showToast(failCause, false);
        }

    }

    /**
     * Chains the image steps: 6767 (gallery) and 7777 (camera) both lead to cropImage, and 8787
     * saves the crop as a JPEG and uploads it. Any result other than RESULT_OK ends the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        switch (requestCode) { // 从照片获取头像
            case 6767:
                if (resultCode == RESULT_OK) {
                    Uri imageUri2 = imageReturnIntent.getData();
                    imagePicker.cropImage(imageUri2);
                }
                break;
            case 7777: // 拍摄获取头像
                if (resultCode == RESULT_OK) {
                    imagePicker.cropImage(imagePicker.getImageUri());
                }
                break;
            case 8787: // 裁剪
                if (resultCode == RESULT_OK) {
                    // Without extras, nothing is saved or uploaded.
                    Bundle bundle = imageReturnIntent.getExtras();
                    if (bundle != null) {
                        Bitmap bitmap = bundle.getParcelable("data");
                        String path = "";
                        Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;
                        try {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("");
                            String timeStamp = dateFormat.format(new Date());
                            // Exceptions while saving are swallowed, and the upload below is still
                            // tried with whatever path was built.
                            path = StoragePaths.IMAGE_CACHE_DIR + "IMG_" + timeStamp + ".jpg";
                            File outFile = FileUtils.createSdCardFile(path);
                            bitmap.compress(mFormat, 100, new FileOutputStream(outFile));
                            NullConsumer.consume(bitmap.getWidth() + ":" + bitmap.getHeight());
                        } catch (FileNotFoundException e) {
                            NullConsumer.consume(e);
                        } catch (NullPointerException e) {
                            NullConsumer.consume(e);
                        } catch (IOException e) {
                            NullConsumer.consume(e);
                        }
                        File file = new File(path);
                        imagePicker.uploadImage(file);
                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity and mHandler are set before super.onCreate, so both exist before any view or
        // callback is created.
        activity = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Made on the main thread, so messages sent by bridge methods run their UI work there.
        mHandler = new Handler() {
            // 根据接收到的参数，设定滑动测滑状态
            public void handleMessage(Message msg) {
                // Only arg1 values 0 and 1 change the lock mode; any other value is ignored.
                if (msg.what == 0) {
                    switch (msg.arg1) {// 根据所需要的状态来判断相应的禁用或者打开状态
                        case 0:
                            mContentLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            break;
                        case 1:
                            mContentLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            break;
                    }
                }
                // 时间选择器
                if (msg.what == 291) {
                    final String getdate = (String) msg.obj;
                    new DateTimePickerBuilder(activity) {
                        @Override
                        public void onDatePicked(String date, View view) {
                            // For example, getdate "start" and a picked date d give "start,d",
                            // which the page's getDate() then reads through getDateString.
                            dateString = getdate + "," + date;
                            webView.loadUrl("javascript:getDate()");
                        }
                    }.showDatePicker();
                }
                if (msg.what == 564) {
                    //带有范围的时间选择器
                    final String getdate = (String) msg.obj;
                    new DateTimePickerBuilder(activity) {
                        @Override
                        public void onDatePicked(String date, View view) {
                            dateString = getdate + "," + date;
                            webView.loadUrl("javascript:getDate()");
                        }
                    }.setMaxDate(maxDate).setMinDate(minDate).showDatePicker();
                }
                super.handleMessage(msg);
            }
        };
        super.onCreate(savedInstanceState);
        View children = LayoutInflater.from(this).inflate(R.layout.activity_base_web, null);
        // content_frame is looked up only after super.onCreate, and the inflated view is added
        // into it.
        FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
        content.addView(children);
        initWebView(children);
        RelativeLayout layout = (RelativeLayout) children.findViewById(R.id.linear);
        // The starting page comes from the "path" intent extra. The WebView is loaded with the
        // token and then added under R.id.linear.
        String path = getIntent().getStringExtra("path");
        String builder = UrlBuilder.buildUrl(path);
        NullConsumer.consume(builder);
        layout.addView(loadUrlWithToken(builder));
        // Each time the drawer closes, the page's orgSelect() runs so it can read the current org
        // again through getOrg.
        mContentLayout.addDrawerListener(new androidx.appcompat.app.ActionBarDrawerToggle(this, mContentLayout,
                null, R.string.pass, R.string.cancel) {
            public void onDrawerClosed(View view) {
                mHandler.post(
                        new Runnable() {
                            public void run() {
                                webView.loadUrl("javascript:orgSelect()");
                            }
                        });
            }

            public void onDrawerOpened(View drawerView) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // true also clears the cache files on disk, not just the memory cache.
        webView.clearCache(true);
    }

    // 保存下载文件的路径与文件名
    private class DownloadResolver {
        /**
         * Fixed when the resolver is constructed, so each download gets one prefix.
         */
        private String timestamp;

        public DownloadResolver() {
            SimpleDateFormat format = new SimpleDateFormat("");
            timestamp = format.format(new Date());
        }

        public String resolveDownload(String url, String fileName) {
            // Rejects names with '/' or '\' and the "." and ".." entries, so the file is written
            // directly in ROOT_DIR; "../x" fails and gives null.
            if (!isPlainFileName(fileName)) {
                ToastUtil.showToast("文件下载失败", false);
                return null;
            }
            // Shared field: onPostExecute reports it rather than its own savePath, so it names the
            // most recently resolved download.
            downloadFilePath = StoragePaths.ROOT_DIR + timestamp + fileName;
            DownloadTask downLoadTask = new DownloadTask(url, downloadFilePath);
            // execute returns at once, so the path is returned before the file is written.
            downLoadTask.execute();

            return downloadFilePath;
        }

        private boolean isPlainFileName(String name) {
            return name != null && !name.contains("/") && !name.contains("\\")
                    && !name.equals(".") && !name.equals("..");
        }
    }

    // 下载文件的工具
    private class DownloadTask extends AsyncTask<Integer, Integer, File> {
        String url, savePath;

        public DownloadTask(String url, String savePath) {
            this.url = url;
            this.savePath = savePath;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected File doInBackground(Integer... params) {
            InputStream is = null;
            FileOutputStream fos = null;
            is = AttachmentHelper.openUrlStream(url);
            if (is == null) {
                ToastUtil.showToast("文件下载失败", false);
                return null;
            }
            File file = new File(savePath);
            int byteCount;
            // Copies in 1 KB chunks. publishProgress counts chunks, not bytes, and
            // onProgressUpdate does nothing with them.
            byte[] bytes = new byte[1024];
            int mProgress = 0;
            try {
                fos = new FileOutputStream(file);
                while ((byteCount = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, byteCount);
                    publishProgress(mProgress++);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // 重新下载在主线程开始，由它报告下载完成
                cancel(false);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new DownloadTask(url, savePath).execute(params);
                    }
                });
            } finally {
                try {
                    if (is != null)
                        is.close();

                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The File is returned even when opening it failed; onPostExecute ignores its
            // argument.
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            // The path is passed as a single-quoted JavaScript string literal.
            webView.loadUrl("javascript:completDownload('" + downloadFilePath + "')");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in this order: close an open drawer; on a URL containing "view", "edit"
        // or "add", call the page's backToList(); otherwise go back in WebView history; when there
        // is no history, finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // 如果拉动侧滑，直接关闭
            if (mContentLayout.isDrawerOpen(mLeftViewLayout)) {
                mContentLayout.closeDrawer(mLeftViewLayout);
            } else if (webView != null && webView.getUrl() != null && (webView.getUrl().contains("view") || webView.getUrl().contains("edit") || webView.getUrl().contains("add"))) {
                // 截取可根据参数，判断是否是由列表界面进入，这里注意，每次在跳转页面时，页面参数得保持一致，
                // 而且在设定本地监听时，拦截的参数也得一致，否则返回会默认执行会退到上一个页面的操作
                webView.loadUrl("javascript:backToList()");
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                    return super.onKeyDown(keyCode, event);
                }
            }
            // Returning true consumes the key, so the activity does not handle back itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public WebView loadUrlWithToken(String url) {
        String token = null;
        // When both are set, the account access token replaces CommonVariable.token.
        if (!TextUtils.isEmpty(CommonVariable.token)) {
            token = CommonVariable.token;
        }
        if (UserCache.getAccount() != null && !TextUtils.isEmpty(UserCache.getAccount().getAccessToken())) {
            token = UserCache.getAccount().getAccessToken();
        }


        if (!TextUtils.isEmpty(token)) {
            // Appended with '?', so the url is expected to have no query yet: "h/p" becomes
            // "h/p?token=abc".
            webView.loadUrl(url + "?token=" + token);
        } else {
            webView.loadUrl(url);
        }
        return webView;
    }

}

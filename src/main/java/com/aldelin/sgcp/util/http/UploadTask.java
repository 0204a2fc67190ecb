/*
 * Runs one HTTP request on a worker thread and reports its outcome on the main thread. run picks
 * executePost or executeGet by usePost. Both can poll activeRequests before sending, attach an
 * Authorization token and handle special status codes. They leave the response body or an error
 * text in result and the outcome in failed. run then posts a callback through MainThreads.handler
 * that calls the listener's onReceive or onFail with result and extras, and for uploads replaces
 * the ongoing progress notification with a success or failure one under the same id. POST bodies
 * are always multipart, built by buildMultipartEntity from params, plain files or compressed
 * images.
 */
package com.aldelin.sgcp.util.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.android.service.LocationService;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.MainThreads;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.UserCache;
import com.aldelin.sgcp.util.bitmap.FileUtils;
import com.aldelin.sgcp.voip.VoipClientManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP上传下载客户端
 *
 */
public class UploadTask implements Runnable, Marker {
    /**
     * Receives the outcome on the main thread; when null, run sends no callback and shows no final
     * notification.
     */
    private ResponseListener listener;
    /**
     * Shared client; closeConnections prunes its pool after every request.
     */
    private CloseableHttpClient httpClient = null;

    private String url = null;
    /**
     * Body or error text from the last execute call; read later by the main-thread callback in
     * run.
     */
    private String result = null;
    private List<BasicNameValuePair> params = null;
    private List<File> files = null;
    /**
     * Reset to false at the start of each request and set true on a non-200 status or an
     * exception; only meaningful after executePost or executeGet has returned.
     */
    private boolean failed = false;
    /**
     * When true, requests skip the wait on activeRequests.
     */
    private boolean skipWait = false;
    /**
     * Opaque values handed back unchanged to onReceive and onFail.
     */
    private int[] extras;
    private Context context;
    private boolean usePost = true;
    /**
     * When true, uploads come from imageFiles with per-field names instead of files under the
     * field "file".
     */
    private boolean imageMode = false;
    /**
     * Maps each multipart field name to the files sent under it.
     */
    private Map<String, List<File>> imageFiles = null;

    /**
     * Polled by executePost and executeGet before sending; they wait while it is non-zero.
     */
    private AtomicInteger activeRequests = new AtomicInteger(0);

    /**
     * For plain-file uploads or simple requests; imageMode stays false.
     */
    public UploadTask(Context context, CloseableHttpClient httpClient, String url,
                      List<BasicNameValuePair> params, List<File> files, boolean skipWait,
                      boolean usePost, ResponseListener listener, int... extras) {
        this.context = context;
        this.httpClient = httpClient;
        this.url = url;
        this.params = params;
        this.files = files;
        this.skipWait = skipWait;
        this.extras = extras;
        this.listener = listener;
        this.usePost = usePost;
    }

    /**
     * For field-keyed uploads; files stays null until executePost replaces it with an empty list.
     */
    public UploadTask(Context context, CloseableHttpClient httpClient, String url,
                      List<BasicNameValuePair> params, boolean imageMode,
                      Map<String, List<File>> imageFiles, boolean skipWait, boolean usePost,
                      ResponseListener listener, int... extras) {
        this.context = context;
        this.httpClient = httpClient;
        this.url = url;
        this.params = params;
        this.imageMode = imageMode;
        this.imageFiles = imageFiles;
        this.skipWait = skipWait;
        this.extras = extras;
        this.listener = listener;
        this.usePost = usePost;
    }

    /**
     * Lets the task be reused for another request: a null url, params or listener keeps the
     * previous value, while skipWait, extras and usePost are always overwritten and the files are
     * left as they are.
     */
    public void updateRequest(String url, List<BasicNameValuePair> params, boolean skipWait, boolean usePost,
                              ResponseListener listener, int... extras) {
        if (url != null) {
            this.url = url;
        }
        if (params != null) {
            this.params = params;
        }
        this.skipWait = skipWait;
        this.extras = extras;
        if (listener != null) {
            this.listener = listener;
        }
        this.usePost = usePost;
    }

    public void onCancel() {
        // NOP
    }

    @Override
    public void run() {
        // Blocks for the whole request, including up to 300 one-second waits before sending.
        if (usePost) {
            result = executePost();
        } else {
            result = executeGet();
        }
        // failed and result are written above before this callback is created, so the listener
        // sees the outcome of this run.
        Runnable tt = new Runnable() {

            @Override
            public void run() {
                if (listener == null) {
                    return;
                } else {
                    if (failed) {
                        // Only uploads, meaning imageMode or a non-empty files list, get a
                        // notification.
                        if (imageMode || (files != null && files.size() > 0)) {
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(GlobalApplication.getInstance());
                            builder.setTicker("上传失败...");
                            builder.setContentTitle("上传失败");
                            builder.setSmallIcon(R.drawable.notification_failed);
                            Notification tt = builder.build();

                            NotificationManager nm = (NotificationManager) GlobalApplication
                                    .getInstance().getSystemService("notification");
                            // Id 71 matches the progress notification posted in
                            // buildMultipartEntity, so this replaces the ongoing upload
                            // notification.
                            nm.notify(71, tt);
                        }
                        // On failure result holds the non-200 response body or the text from
                        // describeError.
                        listener.onFail(result, extras);
                    } else {
                        if (imageMode || (files != null && files.size() > 0)) {
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(GlobalApplication.getInstance());
                            builder.setTicker("上传完成...");
                            builder.setContentTitle("上传成功");
                            builder.setSmallIcon(R.drawable.notification_complete);
                            Notification tt = builder.build();

                            NotificationManager nm = (NotificationManager) GlobalApplication
                                    .getInstance().getSystemService("notification");
                            nm.notify(71, tt);
                        }
                        listener.onReceive(result, extras);
                    }
                }
            }
        };
        // Posts the callback to the main-thread handler; run returns without waiting for it.
        MainThreads.handler.post(tt);

    }

    /**
     * Requires params to be non-null, and files too outside imageMode, which executePost ensures
     * before calling. Each param becomes a UTF-8 text part, a param whose encoding fails is
     * printed and skipped, and the part "mobileClient"="true" is always added last.
     */
    private MultipartEntity buildMultipartEntity() {
        MultipartEntity val = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                null, Charset.forName("utf-8"));
        StringBody string = null;
        for (BasicNameValuePair basicNameValuePair : params) {
            try {
                string = new StringBody(basicNameValuePair.getValue(), Charset.forName("utf-8"));
                val.addPart(basicNameValuePair.getName(), string);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // The ongoing progress notification is posted asynchronously, so it may appear after the
        // upload has already started.
        if ((files != null && files.size() > 0) || imageMode) {
            MainThreads.handler.post(new Runnable() {

                @Override
                public void run() {
                    RemoteViews remoteViews = new RemoteViews(GlobalApplication.getInstance()
                            .getPackageName(), R.layout.notification_custom_upload);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(GlobalApplication.getInstance());
                    builder.setLargeIcon(BitmapFactory.decodeResource(GlobalApplication.getInstance()
                            .getResources(), R.drawable.notification_upload_icon));
                    builder.setOngoing(true);
                    builder.setTicker("开始上传文件...");
                    builder.setContent(remoteViews);
                    builder.setSmallIcon(R.drawable.notification_upload_icon);
                    Notification streamUp = builder.build();
                    NotificationManager nm = (NotificationManager) GlobalApplication
                            .getInstance().getSystemService("notification");
                    nm.notify(71, streamUp);
                }
            });
        }
        if (imageMode) {
            // Several files under one key become several parts with the same field name.
            for (Iterator<String> iterator = imageFiles.keySet().iterator(); iterator.hasNext();) {
                String fieldKey = iterator.next();
                for (File file : imageFiles.get(fieldKey)) {
                    // The full bitmap is decoded into memory, re-encoded as JPEG at quality 50 and
                    // sent as a stream part named after the original file; files that are not
                    // images are streamed from disk unchanged.
                    if (FileUtils.isImage(file.getPath())) {
                        // 图片压缩后再上传
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        byte[] megrt = baos.toByteArray();
                        try {
                            baos.close();
                        } catch (IOException e) {
                            NullConsumer.consume(e);
                        }
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(megrt);
                        InputStreamBody inputStreamBody = new InputStreamBody(inputStream,
                                file.getName());
                        val.addPart(fieldKey, inputStreamBody);
                    } else {
                        FileBody bin = new FileBody(file);
                        val.addPart(fieldKey, bin);
                    }

                }
            }
        } else {
            // Outside imageMode every file is sent under the same field name "file".
            for (File file : files) {
                FileBody bin = new FileBody(file);
                val.addPart("file", bin);
            }
        }
        try {
            // This marker part is sent on every POST, matching the mobileClient=true query
            // parameter that executeGet adds.
            StringBody stringBody = new StringBody("true", Charset.forName("utf-8"));
            val.addPart("mobileClient", stringBody);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return val;

    }

    private void stopLocationService() {
        // The stop intent carries gps_action=gps_action_stop and goes through the application
        // context.
        Intent it = new Intent(context.getApplicationContext(), LocationService.class);
        it.putExtra("gps_action", "gps_action_stop");
        context.getApplicationContext().stopService(it);
    }
    /**
     * 同步浏览器cookie
     */
    private void syncCookies() {
        // Copies the cookies of the shared HttpClientManager client into the WebView
        // CookieManager, so WebView pages loaded from the server base URL send the same session.
        List<Cookie> cookies = HttpClientManager.peekInstance().getCookieStore().getCookies();
        if (cookies.isEmpty()) {
            return;
        }

        CookieSyncManager.createInstance(GlobalApplication.getInstance());
        CookieManager cookieManager = CookieManager.getInstance();
        String urlString = UrlBuilder.buildUrl("");
        for (Cookie cookie : cookies) {
            StringBuilder sb = new StringBuilder();
            // Each cookie is written as "name=value; domain=<domain>"; only name, value and domain
            // are carried over.
            sb.append(cookie.getName()).append("=").append(cookie.getValue()).append("; domain")
                            .append("=")
                            .append(cookie.getDomain());
            cookieManager.setCookie(urlString, sb.toString());
            // Sync runs after each cookie rather than once at the end.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Returns the response body, also for non-200 codes, or an error text from describeError, or
     * null if interrupted while waiting; check isFailed afterwards.
     */
    public String executeGet() {
        if (!skipWait) {
            // 等待其他请求完成，最多5分钟
            int count = 0;
            // Polls once a second; an interrupt returns null before any request is sent, and after
            // 300 polls the request goes ahead even if requests are still active.
            while (true) {
                int requests = activeRequests.get();
                if (requests == 0) {
                    break;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return null;
                }

                if (++count == 300) {
                    break;
                }
            }
        }

        HttpGet request = null;
        try {
            failed = false;
            String requestUrl;
            // "list?page=1" becomes "list?page=1&mobileClient=true" and "list" becomes
            // "list?mobileClient=true"; buildUrl then adds host and port.
            if (url.indexOf("?") != -1) {
                requestUrl = url + "&" + "mobileClient=" + true;
            } else {
                requestUrl = url + "?" + "mobileClient=" + true;
            }
            request = new HttpGet(UrlBuilder.buildUrl(requestUrl));
            // The account access token wins over CommonVariable.token; if both are empty the
            // header is added with a null value.
            String token = null;
            if (!TextUtils.isEmpty(CommonVariable.token)) {
                token = CommonVariable.token;
            }
            if (UserCache.getAccount() != null
                            && !TextUtils.isEmpty(UserCache.getAccount().getAccessToken())) {
                token = UserCache.getAccount().getAccessToken();
            }
            request.addHeader("Authorization", token);
            NullConsumer.consume(request.getURI().toString());
            HttpResponse httpResponse = httpClient.execute(request);
            // 417 forces a logout on the main thread: toast, logout, LoginActivity with CLEAR_TOP,
            // VoIP shutdown and location service stop. Processing continues below, and since 417
            // is not 200 the request ends up marked failed.
            if (httpResponse.getStatusLine().getStatusCode() == 417) {
                Runnable toast = new Runnable() {

                    @Override
                    public void run() {
                        if (context != null) {
                            showToast(R.string.error_duplicate_user);
                            ToastUtil.logout(context);
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            VoipClientManager.onDestroy();
                            stopLocationService();
                        }
                    }
                };
                MainThreads.handler.post(toast);
            }
            // 408 only shows a toast; the body is still read and the request marked failed below.
            if (httpResponse.getStatusLine().getStatusCode() == 408) {
                Runnable toast = new Runnable() {

                    @Override
                    public void run() {
                        showToast(R.string.error_net_closed);
                    }
                };
                MainThreads.handler.post(toast);
            }
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // After a successful login request the session cookies are copied to the WebView.
                if (url.equals(UrlBuilder.getString(R.string.action_login))) {
                    NullConsumer.consume("setCookie");
                    syncCookies();
                }
                return readResponse(httpResponse);
            }
            // Non-200 responses still return their body, with failed set so the listener gets
            // onFail.
            failed = true;
            return readResponse(httpResponse);

        } catch (final HttpHostConnectException e) {
            // A refused connection shows a network-closed toast; describeError maps this exception
            // through its SocketException branch to the connection-timeout text.
            failed = true;
            Runnable toast = new Runnable() {

                @Override
                public void run() {
                    showToast(R.string.error_net_closed);
                }
            };
            MainThreads.handler.post(toast);
            return describeError(e);

        } catch (Exception e) {
            failed = true;
            NullConsumer.consume(e);
            // describeError can clear failed again, for NoHttpResponseException.
            return describeError(e);

        } finally {
            // Releasing the request returns its connection to the pool even when reading failed.
            if (request != null) {
                request.releaseConnection();
            }
            closeConnections();
        }
    }

    public void closeConnections() {
        // Closes expired pooled connections and those idle more than 5 seconds; run after every
        // request.
        httpClient.getConnectionManager().closeExpiredConnections();
        httpClient.getConnectionManager().closeIdleConnections(5, TimeUnit.SECONDS);
    }

    public boolean isFailed() {
        return failed;
    }

    private void showToast(int stringId) {
        ToastUtil.showToast(stringId, true);
    }

    /**
     * Branch order matters: SocketTimeoutException, ConnectTimeoutException, SocketException,
     * ClientProtocolException and NoHttpResponseException are all IOExceptions, so they must be
     * tested before the generic IOException case.
     */
    private String describeError(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return ToastUtil.getString(R.string.http_conn_timeout);
        } else if (e instanceof UnsupportedEncodingException) {
            return ToastUtil.getString(R.string.http_encode_unsupport) + ":"
                            + e.getLocalizedMessage();
        } else if (e instanceof ClientProtocolException) {
            return ToastUtil.getString(R.string.http_protocal_ept) + ":"
                            + e.getLocalizedMessage();
        } else if (e instanceof NoHttpResponseException) {
            // A server that closes without answering counts as success: failed is cleared and the
            // literal "true" becomes the result.
            failed = false;
            return "true";
        } else if (e instanceof ConnectTimeoutException) {
            return ToastUtil.getString(R.string.http_conn_timeout);
        } else if (e instanceof SocketException) {
            return ToastUtil.getString(R.string.http_conn_timeout);
        } else if (e instanceof IOException) {
            return e.getLocalizedMessage();
        } else {
            return e.getMessage();
        }
    }

    /**
     * Result is null when the body could not be read.
     */
    public String readResponse(HttpResponse httpResponse) {
        String result = RequestParams.readBody(httpResponse);
        NullConsumer.consume(result);
        return result;

    }

    /**
     * Same flow as executeGet, except the URL gets no query flag and every request, with or
     * without files, is sent as a multipart body from buildMultipartEntity.
     */
    public String executePost() {
        if (!skipWait) {
            // 等待其他请求完成，最多5分钟
            int count = 0;
            while (true) {
                int requests = activeRequests.get();
                if (requests == 0) {
                    break;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return null;
                }

                if (++count == 300) {
                    break;
                }
            }
        }
        // buildMultipartEntity iterates params and files, so nulls are replaced by empty lists
        // here; the replacement stays on the task for later runs.
        if (params == null) {
            params = new ArrayList<BasicNameValuePair>(0);
        }
        if (files == null) {
            files = new ArrayList<File>(0);
        }

        HttpPost post = null;
        try {
            failed = false;
            post = new HttpPost(UrlBuilder.buildUrl(url));
            String token = null;
            if (!TextUtils.isEmpty(CommonVariable.token)) {
                token = CommonVariable.token;
            }
            if (UserCache.getAccount() != null
                            && !TextUtils.isEmpty(UserCache.getAccount().getAccessToken())) {
                token = UserCache.getAccount().getAccessToken();
            }
            post.addHeader("Authorization", token);
            NullConsumer.consume(post.getURI().toString() + UrlBuilder.toQueryString(params));
            NullConsumer.consume(params);

            // Building the entity also posts the upload progress notification when files or
            // imageMode are present.
            post.setEntity(buildMultipartEntity());

            HttpResponse httpResponse = httpClient.execute(post);
            // Same 417 handling as in executeGet.
            if (httpResponse.getStatusLine().getStatusCode() == 417) {
                Runnable toast = new Runnable() {

                    @Override
                    public void run() {
                        if (context != null) {
                            showToast(R.string.error_duplicate_user);
                            ToastUtil.logout(context);
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            VoipClientManager.onDestroy();
                            stopLocationService();
                        }
                    }
                };
                MainThreads.handler.post(toast);
            }
            if (httpResponse.getStatusLine().getStatusCode() == 408) {
                Runnable toast = new Runnable() {

                    @Override
                    public void run() {
                        showToast(R.string.error_net_closed);
                    }
                };
                MainThreads.handler.post(toast);
            }
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                failed = false;
                if (url.equals(UrlBuilder.getString(R.string.action_login))) {
                    NullConsumer.consume("setCookie");
                    syncCookies();
                }
                return readResponse(httpResponse);
            }
            failed = true;
            return readResponse(httpResponse);

        } catch (final HttpHostConnectException e) {
            failed = true;
            Runnable toast = new Runnable() {

                @Override
                public void run() {
                    showToast(R.string.error_net_closed);
                }
            };
            MainThreads.handler.post(toast);
            return describeError(e);

        } catch (Exception e) {
            failed = true;
            NullConsumer.consume(e);
            return describeError(e);

        } finally {
            if (post != null) {
                post.releaseConnection();
            }
            closeConnections();
        }
    }
}

/*
 * Turns attachment identifiers into URLs and opens HTTP GET streams on them. resolveAttachmentUrl
 * passes through strings beginning with "http" and otherwise posts the identifier to the server's
 * attachment-URL endpoint. openAttachmentStream can insert a thumbnail suffix before the
 * extension. openUrlStream performs the GET with the stored token and records the response length
 * in a static field that getLastContentLength returns.
 */
package com.aldelin.sgcp.util.bitmap;

import android.text.TextUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.UploadTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AttachmentHelper {
    /**
     * Stays -1 until a 200 response arrives; afterwards it holds the length from the most recent
     * such response, which is negative when unknown.
     */
    private static double lastContentLength = -1;

    public static InputStream openAttachmentStream(String attachmentId, String attachThumbnails) {
        String url = resolveAttachmentUrl(attachmentId);
        if (TextUtils.isEmpty(url)) return null;
        // Inserts the suffix before the last dot. For example, ".../a.jpg" with "_s" becomes
        // ".../a_s.jpg". The URL must contain a dot.
        if (!TextUtils.isEmpty(attachThumbnails))
            url = url.substring(0, url.lastIndexOf(".")) + attachThumbnails + url.substring(url.lastIndexOf("."));
        return openUrlStream(url);
    }

    public static String resolveAttachmentUrl(String attachmentId) {
        String url = null;
        if (attachmentId == null) {
            ToastUtil.show("无法获取附件地址", false);
            return url;
        } else if (attachmentId.startsWith("http")) {
            url = attachmentId;
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("url", attachmentId);
            // Sends the identifier as the "url" parameter; backslashes in the reply are turned
            // into forward slashes.
            UploadTask task = new UploadTask(GlobalApplication.getInstance(), HttpClientManager.peekInstance().getHttpClient(), "" + "/attach/getAttachUrl.json", RequestParams.toNameValuePairs(params), null, false, true, null, null);
            url = task.executePost();
            url = url.replace("\\", "/");
        }
        return url;
    }

    public static InputStream openUrlStream(String url) {
        HttpClient client = new DefaultHttpClient();
        try {
            url = url.replace("\\", "/");
            HttpGet request = new HttpGet(url);
            NullConsumer.log("开始下载: " + request.getURI());
            if (!TextUtils.isEmpty(CommonVariable.token))
                request.addHeader("Authorization", CommonVariable.token);
            HttpResponse response = client.execute(request);
            // On 200 the client stays open so the returned stream remains readable. Any other
            // status consumes the body, shuts down the client and returns null.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                lastContentLength = entity.getContentLength();
                return entity.getContent();
            }
            if (response.getEntity() != null)
                response.getEntity().consumeContent();
        } catch (IOException e) {
            NullConsumer.logException(e);
        }
        client.getConnectionManager().shutdown();
        return null;
    }

    public static double getLastContentLength() {
        return lastContentLength;
    }
}

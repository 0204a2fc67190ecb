package com.aldelin.sgcp.util.http;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.List;

/**
 * An UploadTask addressed by base URL and action path instead of by HttpClient; it runs on the
 * shared client of HttpClientManager.
 */
public class RequestInfo extends UploadTask {

    public RequestInfo(Context context, String baseUrl, String action,
                       List<BasicNameValuePair> params, List<File> files, boolean skipWait,
                       boolean usePost, ResponseListener listener, int... extras) {
        super(context, HttpClientManager.peekInstance().getHttpClient(), baseUrl + action, params,
                files, skipWait, usePost, listener, extras);
    }
}

/*
 * Turns relative request paths into absolute URLs on the configured server and renders parameter
 * lists as encoded query strings; UploadTask uses both before sending.
 */
package com.aldelin.sgcp.util.http;

import org.apache.http.message.BasicNameValuePair;

import com.aldelin.sgcp.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

final public class UrlBuilder {

    /**
     * UploadTask compares request URLs against strings read this way.
     */
    public final static String getString(int resId) {
        return ToastUtil.getString(resId);
    }
    public static String buildUrl(String url) {
        if (url == null) {
            return null;
        }

        if (url.startsWith("http")) {
            return url;
        }

        if (!url.startsWith("/")) {
            url = "/" + url;
        }

        return String.format("http://%s:%s%s", HttpConfig.host, HttpConfig.port, url);
    }

    /**
     * An empty list gives ""; otherwise the result starts with "?", e.g. [(a,1),(q,x y)] gives
     * "?a=1&q=x+y", and a null value is appended as "null".
     */
    public static String toQueryString(List<BasicNameValuePair> params) {
        StringBuilder builder = null;
        for (BasicNameValuePair param : params) {
            if (builder == null) {
                builder = new StringBuilder();
                builder.append("?");
            } else {
                builder.append("&");
            }
            builder.append(encode(param.getName()));
            builder.append("=");
            builder.append(encode(param.getValue()));

        }

        return builder == null ? "" : builder.toString();
    }

    private static String encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the exception branch is not
            // expected to run.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}

/*
 * Sends single HTTP requests with Apache HttpClient and parses each JSON response body into a
 * Result with fastjson. Every public method builds a fresh client, copies the caller's headers
 * onto its request, defaults a null charset to utf-8, and hands off to execute. execute sends the
 * request, decodes the body with that charset, and closes both the response and the client.
 * Nothing is pooled or kept between calls, so each request works with its own client.
 */
package com.aldelin.messagecenter.api.util;

import com.aldelin.messagecenter.api.Result;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

    /**
     * Errors from sending or parsing propagate after cleanup, while close failures are only
     * printed. The HTTP status is not inspected, so an error status whose body parses still yields
     * a Result. The client passed in is always closed and must not be reused by the caller.
     */
    private static Result execute(CloseableHttpClient httpClient, HttpUriRequest httpUriRequest,
                                         String charset) throws Exception {
        CloseableHttpResponse response = null;
        Result result = null;
        try {
            response = httpClient.execute(httpUriRequest);
            result = JSON.parseObject(EntityUtils.toString(response.getEntity(), charset), Result.class);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     *发送DELETE请求
     */
    public static Result httpDelete(String url, Map<String, String> headers, String charset) throws Exception {
        // The charset here only decodes the response, since a DELETE carries no body.
        charset = charset == null ? "utf-8" : charset;
        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        HttpDelete httpDelete = new HttpDelete(url);
        // setHeader replaces rather than adds, so each header name ends up with a single value.
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpDelete.setHeader(entry.getKey(), entry.getValue());
            }
        }
        return execute(httpClient, httpDelete, charset);
    }

    /**
     * httpGet请求
     */
    public static Result httpGet(String url, Map<String, String> headers, String charset) throws Exception {
        // Same flow as httpDelete: the charset affects only decoding of the response.
        charset = charset == null ? "utf-8" : charset;
        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        HttpGet httpGet = new HttpGet(url);
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpGet.setHeader(entry.getKey(), entry.getValue());
            }
        }
        return execute(httpClient, httpGet, charset);
    }

    /**
     * Post请求-Form类型数据
     */
    public static Result httpPostForm(String url, Map<String, String> params, Map<String, String> headers,
                                           String charset) throws Exception {
        charset = charset == null ? "utf-8" : charset;
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(url);
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.setHeader(entry.getKey(), entry.getValue());
            }
        }
        List<NameValuePair> nvps = new ArrayList<NameValuePair> ();
        if (params != null && params.size() > 0) {
            // Each map entry becomes one form field, in the map's iteration order, and the charset
            // also encodes the form body.
            for ( String key : params.keySet()) {
                nvps.add(new BasicNameValuePair(key, params.get(key)));
            }
        }
        try {
            // If the charset name is not supported, the error is only printed and the POST goes
            // out without a form body.
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, charset));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return execute(httpClient, httpPost, charset);
    }

    /**
     * POST请求发送原生数据
     */
    public static Result httpPostRaw(String url, String postData, Map<String, String> headers,
                                          String charset) throws Exception {
        charset = charset == null ? "utf-8" : charset;
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(url);
        // Set before the caller's headers, so a caller-supplied Content-type replaces this JSON
        // default.
        httpPost.setHeader("Content-type", "application/json");
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.setHeader(entry.getKey(), entry.getValue());
            }
        }
        // The charset encodes postData into bytes here and later decodes the reply.
        StringEntity myEntity = new StringEntity(postData, charset);
        httpPost.setEntity(myEntity);
        return execute(httpClient, httpPost, charset);
    }

    /**
     * PUT发送原生数据
     */
    public static Result httpPutRaw(String url, String putData, Map<String, String> headers,
                                         String charset) throws Exception {
        charset = charset == null ? "utf-8" : charset;
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpPut httpPut = new HttpPut(url);
        // As in httpPostRaw, JSON is the default content type unless a caller header overrides it.
        httpPut.setHeader("Content-type", "application/json");
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPut.setHeader(entry.getKey(), entry.getValue());
            }
        }
        StringEntity myEntity = new StringEntity(putData, charset);
        httpPut.setEntity(myEntity);
        return execute(httpClient, httpPut, charset);
    }
}

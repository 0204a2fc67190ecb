/*
 * Wraps HttpURLConnection for the SDK's two kinds of call: a GET whose reply Gson parses into
 * HttpResponse of ClientConfigBean, and a JSON POST whose reply is parsed into Result. Every
 * sendMsg overload serializes its argument to JSON and funnels into the three-argument form. Both
 * requests read the body through convertStreamToString. Both return null instead of throwing when
 * the status is not 200 or any exception occurs, and both close the stream and disconnect in
 * finally.
 */
package com.aldelin.juguang.msgpush.sdk.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.juguang.msgpush.sdk.bean.ClientConfigBean;
import com.aldelin.juguang.msgpush.sdk.bean.HttpResponse;
import com.aldelin.juguang.msgpush.sdk.bean.MessageInfo;
import com.aldelin.juguang.msgpush.sdk.bean.UserInfo;
import com.aldelin.messagecenter.api.Result;

import app.json.JsonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil {

    /**
     * 获取输入流的文本内容
     *
     * @param is        输入流
     * @param isReadAll 是否完整流文本
     */
    public static String convertStreamToString(InputStream is, boolean isReadAll) {
        // The stream is closed here even though callers also close it. An IOException yields the
        // empty string, so a read failure and an empty body look alike.
        try {
            if (isReadAll) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Line mode rebuilds the text with a newline after every line, so "a\r\nb"
                    // comes back as "a\nb\n" with a trailing newline.
                    sb.append(line + "\n");
                }

                return sb.toString();
            } else {
                // 声明byte数组
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Raw mode copies bytes in 4096-byte chunks and decodes them once at the end with
                // the platform default charset, so multi-byte characters are never split across
                // chunks.
                byte[] buffer = new byte[4096];
                int num;
                // 读取流文件
                while ((num = is.read(buffer)) != -1) {
                    out.write(buffer, 0, num);
                }
                // 解析byte数组
                String res = new String(out.toByteArray());

                return res;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static HttpResponse<ClientConfigBean> requestClientConfig(String url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL mUrl = new URL(url);
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("GET");

            // getResponseCode sends the request and waits for the status. Any status other than
            // 200, including other 2xx codes, falls through to return null.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(connection.getInputStream());
                String result = convertStreamToString(inputStream, true);
                // An anonymous TypeToken subclass carries the generic argument ClientConfigBean to
                // Gson, which a plain HttpResponse.class would lose. A malformed body throws into
                // the catch below and also yields null.
                HttpResponse<ClientConfigBean> response = new Gson().fromJson(result, new TypeToken<HttpResponse<ClientConfigBean>>() {
                }.getType());

                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }


    public static Result sendMsg(String url, MessageInfo msg) {
        return sendMsg(url, new Gson().toJson(msg));
    }

    public static Result sendMsg(String url, UserInfo msg) {

        return sendMsg(url, new Gson().toJson(msg));
    }

    public static Result sendMsg(String url, Map<String, Object> msg) {
        return sendMsg(url, new Gson().toJson(msg));
    }

    /**
     * Reads the reply in line mode by default.
     */
    public static Result sendMsg(String url, String json) {
        return sendMsg(url, json, true);
    }

    public static Result sendMsg(String url, String json, boolean isReadAll) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL mUrl = new URL(url);
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestMethod("POST");
            // setDoOutput lets the request carry a body. The writer is flushed and closed before
            // getResponseCode so the whole JSON body is sent first.
            connection.setDoOutput(true);
            OutputStreamWriter server = new OutputStreamWriter(
                    connection.getOutputStream(), "UTF-8");

            server.write(json);
            server.flush();
            server.close();

            int responseCode = connection.getResponseCode();
            // Only a 200 reply is parsed; isReadAll chooses how convertStreamToString reads it.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(connection.getInputStream());
                String result = convertStreamToString(inputStream, isReadAll);
                Result msg = JsonUtils.fromJson(result, Result.class);

                return msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

}

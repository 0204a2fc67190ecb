/*
 * Sends a JSON body by HTTP POST and parses a 200 reply into a Result; any other status, and any
 * exception, yields null after the stack trace is printed. readStream turns the reply stream into
 * text, either line by line or as raw bytes, and closes the stream. These calls block, so they
 * belong on a worker thread.
 */
package app.voip;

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
import java.nio.charset.StandardCharsets;

public class JsonHttpClient {

    public static Result postJson(String apiUrl, String json) {
        // By default the reply is read line by line.
        return postJson(apiUrl,json, true);
    }

    public static Result postJson(String apiUrl, String json, boolean readLine) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            URL url = new URL(apiUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            //设置 Body 参数
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);
            writer.write(json);
            writer.flush();
            writer.close();
            // getResponseCode sends the request and waits for the reply.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //获取返回的结果流
                in = new BufferedInputStream(conn.getInputStream());
                String str = readStream(in, readLine);
                Result result = JsonUtils.fromJson(str ,Result.class);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    public static String readStream(InputStream in, boolean readLine) {

        try {
            if (readLine) {
                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Every line, including the last, gets a trailing "\n", and carriage returns
                    // are dropped: the reply "a\r\nb" becomes "a\nb\n".
                    result.append(line + "\n");
                }
                return result.toString();
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                int n;
                // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
                while ((n = in.read(bytes)) != -1) {
                    out.write(bytes, 0, n);
                }
                String result = new String(out.toByteArray());
                return result;
            }
        } catch (IOException i) {
            i.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException i) {
                i.printStackTrace();
            }
        }
        // Reached only after an IOException, so a failure looks like an empty reply to the caller,
        // which then passes it to JsonUtils.fromJson.
        return "";
    }
}

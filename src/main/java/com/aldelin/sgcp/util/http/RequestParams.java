/*
 * Converts request parameter maps into form name-value pairs, reads HTTP response bodies as text,
 * and builds a signed device descriptor. buildSignedParamsWithKey calls buildDeviceInfo to get a
 * JSON object of device fields. It signs that object's string form with RsaUtil and wraps data
 * plus sign into one JSON string under the single key "data". toNameValuePairs hands multi-valued
 * entries to splitPairs, and UploadTask uses readBody to turn each response into the string given
 * to listeners.
 */
package com.aldelin.sgcp.util.http;

import android.content.Context;
import android.os.Build;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;

import com.aldelin.sgcp.util.DeviceInfo;
import com.aldelin.sgcp.util.RsaUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络访问辅助类
 */
public class RequestParams {
    /**
     * Same as toNameValuePairs, narrowed to String-valued maps.
     */
    public static List<BasicNameValuePair> fromMap(Map<String, String> params) {
        return toNameValuePairs(params);
    }

    /**
     * 将字典类型转为NameValuePair列表
     */
    public static List<BasicNameValuePair> toNameValuePairs(Map<String, ?> params) {
        List<BasicNameValuePair> result = new ArrayList<BasicNameValuePair>();
        // A null map gives an empty list, not null.
        if (params == null) {
            return result;
        }
        for (Map.Entry<String, ?> param : params.entrySet()) {
            // Each value must be a String or null; any other type makes this cast throw
            // ClassCastException.
            String value = (String) param.getValue();
            // A value joined with "||" becomes several pairs under the same name, e.g. key "id"
            // with "3||7" gives id=3 and id=7; a null value stays a single pair with a null value.
            if (value != null && value.contains("||")) {
                result.addAll(splitPairs(param.getKey(), value));
            } else {
                result.add(new BasicNameValuePair(param.getKey(), value));
            }
        }

        return result;
    }

    /**
     * Collects device and app fields into a flat string map and returns it as a JSON object, the
     * payload that buildSignedParamsWithKey signs.
     */
    private static JSONObject buildDeviceInfo(Context context) throws JSONException {
        String deviceId = DeviceInfo.getDeviceId(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put("appKey", "YOUR_APP_KEY");
        map.put("platform", "Android");
        map.put("brand", Build.MODEL);
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("sdkVersion", String.valueOf(Build.VERSION.SDK_INT));
        map.put("deviceId", deviceId);
        map.put("screenInfo", DeviceInfo.getScreenInfo(context));
        map.put("versionCode", String.valueOf(DeviceInfo.getVersionCode(context)));
        map.put("versionName", DeviceInfo.getVersionName(context));
        map.put("netWorkStatus", DeviceInfo.getNetworkStatus(context));
        return new JSONObject(map);
    }

    private static List<BasicNameValuePair> splitPairs(String name, String value) {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        // String.split drops trailing empty pieces but keeps leading ones, so "a||" gives only "a"
        // while "||a" gives "" and "a".
        String[] vals = value.split("\\|\\|");
        for (String val : vals) {
            list.add(new BasicNameValuePair(name, val));
        }
        return list;
    }

    /**
     * Lines are joined without separators, so a body "a\nb" comes back as "ab"; any failure, such
     * as a missing entity or a broken stream, is printed and yields null.
     */
    public static String readBody(HttpResponse httpResponse) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                            httpResponse.getEntity().getContent(), "utf-8"));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        } finally {
            // Closing the reader also closes the entity's content stream; a close error is ignored
            // so the read result is still returned.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }



    /**
     * Signs with the key string fixed in this call; all work happens in buildSignedParamsWithKey.
     */
    public static Map<String, String> buildSignedParams(Context context) {
        return buildSignedParamsWithKey(context , "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCusUhIA6+arwYaTZzCxCNRUph5w9Yx33t17s4hE7Os2OPXSwnAnYPDpR1pZc4VFqgcZZKMj8rpKPMIsw5/0571NZXJlxCgb6yvIVavif0JM6pC8gtwKbNwv7NAVuX6ZmlHaFUHH1WRgbDBk3wDXiO189MsLBeiAqCOwM90+8TWuwIDAQAB");
    }

    /**
     * The result always holds exactly one entry, "data", whose value is JSON text like
     * {"data":{...device fields...},"sign":"..."}; if building or signing throws, the error is
     * printed and whatever was put before the failure is still serialized, so "sign" can be absent
     * and an early failure gives "{}".
     */
    public static Map<String, String> buildSignedParamsWithKey(Context context , String PUBLICKEY) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject deviceInfo = buildDeviceInfo(context);
            if (deviceInfo != null) {
                map.put("data", deviceInfo);
            }

            // The key string is parsed first; the signature covers deviceInfo.toString(), the same
            // object stored under "data".
            PublicKey publicKey = RsaUtil.getPublicKey(PUBLICKEY);
            String sign = RsaUtil.sign(deviceInfo.toString(), publicKey);
            map.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject signedJson = new JSONObject(map);
        String jsonString = signedJson.toString();

        Map<String, String> params = new HashMap<String ,String>();
        params.put("data", jsonString);
        return params;
    }
}

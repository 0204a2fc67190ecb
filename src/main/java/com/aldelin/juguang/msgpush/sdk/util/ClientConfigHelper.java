/*
 * Fetches the client configuration over HTTP and keeps the last good copy in private
 * SharedPreferences so it can be served when a fetch fails. getClientConfig asks
 * HttpUtil.requestClientConfig for the configuration. A successful result is stored through
 * saveClientConfigToCache and reported as fresh. Otherwise getClientConfig reads
 * getClientConfigFromCache and reports that copy as cached, or reports failure if nothing is
 * stored. The two cache methods share one preferences file and one key.
 */
package com.aldelin.juguang.msgpush.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aldelin.juguang.msgpush.sdk.MsgConfig;
import com.aldelin.juguang.msgpush.sdk.bean.ClientConfigBean;
import com.aldelin.juguang.msgpush.sdk.bean.HttpResponse;

public class ClientConfigHelper {

    /**
     * Exactly one method is called per getClientConfig call. isLoadFromCache is true only for the
     * stored fallback, and onFailure receives RETRY_INTERVAL, 5000.
     */
    public interface Callback {

        void onSuccess(ClientConfigBean json, boolean isLoadFromCache);

        void onFailure(int retryInterval);
    }

    private static final String CONFIG_NAME = "tq_msgpush_config";
    private static final String KEY_CLIENT_CONFIG = "client_config";
    private static final int RETRY_INTERVAL = 5000;

    public static void getClientConfig(Context context, MsgConfig sdkConfig, ClientConfigHelper.Callback httpResponseCallback) {
        // Runs on the caller's thread, which must not be the main one. The cached config stands in
        // while the server cannot be reached.
        HttpResponse<ClientConfigBean> response = HttpUtil.requestClientConfig(sdkConfig.getConfigUrl());
        // A null response covers both a non-200 status and any exception caught inside HttpUtil. A
        // fresh config overwrites the cache before the callback sees it.
        if (response != null && response.isSuccess() && response.data != null) {
            saveClientConfigToCache(context, response.data);
            httpResponseCallback.onSuccess(response.data, false);
            return;
        }
        ClientConfigBean cached = getClientConfigFromCache(context);
        if (cached != null) {
            httpResponseCallback.onSuccess(cached, true);
        } else {
            httpResponseCallback.onFailure(RETRY_INTERVAL);
        }
    }

    /**
     * 从文件中获取配置信息
     */
    public static ClientConfigBean getClientConfigFromCache(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        String json = mPrefs.getString(KEY_CLIENT_CONFIG, "");
        // A missing key reads as the empty default, so before any save this returns null.
        if(TextUtils.isEmpty(json))
            return null;
        return new ClientConfigBean(json);
    }

    public static void saveClientConfigToCache(Context context, ClientConfigBean config) {
        SharedPreferences mPrefs = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        if(mPrefs == null) return;
        mPrefs.edit().putString(KEY_CLIENT_CONFIG, config.toJson()).apply();
    }
}

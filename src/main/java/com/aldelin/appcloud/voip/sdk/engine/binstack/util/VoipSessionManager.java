/*
 * Keeps VoIP settings in one private SharedPreferences file, reached through an eagerly built
 * shared instance. init must run before any getter or put, because the preferences object is
 * static and assigned only there. Every instance, including any made with the public constructor,
 * reads and writes that same file.
 */
package com.aldelin.appcloud.voip.sdk.engine.binstack.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VoipSessionManager {
    private final String TAG = "VoipSessionManager";
    private static final String VOIP_SETTIONS = "VOIP_SETTIONS";
    public final static String CMP_TIME = "CMP_TIME";
    public final static String CMP_RESULT = "CMP_RESULT";
    public final static String SNIFFER_TIME = "SNIFFER_TIME";
    public final static String SNIFFER_RESULT = "SNIFFER_RESULT";

    private static SharedPreferences sharedPreferences;
    private static final VoipSessionManager sessionManager = new VoipSessionManager();

    public VoipSessionManager() {
    }

    public static VoipSessionManager getInstance() {
        return sessionManager;
    }

    /**
     * Calling init again replaces the preferences for all instances, but the file name is fixed,
     * so it reopens the same named file.
     */
    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences(VOIP_SETTIONS, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as false here and as 0 in getLong; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public Boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public Long getLong(String key) {
        return sharedPreferences.getLong(key, 0L);
    }

    /**
     * The value is read twice, once for the log and once to return; a missing key yields an empty
     * string.
     */
    public String getString(String key) {
        FinLog.i(TAG, "getString with key == " + key + "  &result == " + sharedPreferences.getString(key, ""));
        return sharedPreferences.getString(key, "");
    }

    /**
     * commit writes synchronously on the calling thread; the passed value is returned whether or
     * not the commit succeeded.
     */
    public String put(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putString(key, value);
        editor.commit();//提交修改
        return value;
    }

    public long put(String key, Long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();//提交修改
        return value;
    }

    public boolean put(String key, Boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
        return value;
    }
}

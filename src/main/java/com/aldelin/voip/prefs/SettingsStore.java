package com.aldelin.voip.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    private static SettingsStore instance;
    private static SharedPreferences preferences;

    private SettingsStore(Context context) {
        // The file name must stay as spelled, or previously saved settings are no longer found.
        // preferences is static and set only here.
        preferences = context.getSharedPreferences("SETTIING_OPTIONS", Context.MODE_PRIVATE);
    }

    /**
     * Once the instance exists, later context arguments are ignored.
     */
    public static SettingsStore getInstance(Context context) {
        synchronized (SettingsStore.class) {
            if (instance == null) {
                instance = new SettingsStore(context);
            }
        }
        return instance;
    }

    public String saveString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously. Its result is ignored, and the input value is returned
        // either way.
        editor.commit();
        return value;
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return preferences.getString(key, "");
    }
}

package com.aldelin.voip.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    private static SettingsStore instance;
    private static SharedPreferences preferences;

    private SettingsStore() {
    }

    /**
     * The preferences are read through the context given, so a new application (a host that starts
     * anew in one process) finds its own file; Android keeps one instance of a file per process.
     */
    public static SettingsStore getInstance(Context context) {
        synchronized (SettingsStore.class) {
            if (instance == null) {
                instance = new SettingsStore();
            }
            // The file name must stay as spelled, or previously saved settings are no longer found.
            preferences = context.getSharedPreferences("SETTIING_OPTIONS", Context.MODE_PRIVATE);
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

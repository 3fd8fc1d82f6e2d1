package com.raldetor.mycalender.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store for the session (user id, token, role, plan) and the user's settings.
 * A key never stored reads as "", so callers can compare the result without a null check.
 */
public class MySharedPreference {

    private static final String PREFERENCE_NAME = "MyCalenderPreference";
    private final SharedPreferences preferences;

    public MySharedPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getMyString(String key) {
        return preferences.getString(key, "");
    }

    public void insertString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Logging out forgets everything stored, so the login screen shows on the next start.
     */
    public void clearsession() {
        preferences.edit().clear().apply();
    }
}

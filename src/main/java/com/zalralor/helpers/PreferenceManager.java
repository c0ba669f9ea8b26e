/*
 * Reads and writes booleans and strings in the private preferences file app_prefs, with false and
 * null as the defaults for absent keys. get() builds a new wrapper over the application context on
 * every call, so it works only after App has been created.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public class PreferenceManager {

    private final SharedPreferences prefs;

    private PreferenceManager(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper over the application's preferences, which the context keeps.
     */
    public static PreferenceManager get() {
        return new PreferenceManager(App.get());
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}

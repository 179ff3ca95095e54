/*
 * Keeps one SharedPreferences in a static field shared by all callers. Each getter reads it
 * directly, and each putter applies an edit of a single key. Before initPrefs has run, the field
 * is null.
 */
package com.project.gugu.music.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences; initPrefs must run first
 * (MyApplication.onCreate).
 */
public class PrefsUtils {

    private static SharedPreferences sPrefs;

    public static void initPrefs(Context context) {
        // Uses the application context, so the static field holds no activity.
        sPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk asynchronously, but the next get sees the new value at once in
        // memory.
        sPrefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sPrefs.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sPrefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sPrefs.edit().putLong(key, value).apply();
    }
}

package com.evsafen.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file for the SDK; init must run before the other calls.
 */
public class SharedPreferenceUtil {
    private static final String NAME = "evsafen_sdk_preferences";
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp() {
        if (sPreferences == null) {
            init(ApplicationUtil.getContext());
        }
        return sPreferences;
    }

    public static String getPreferences(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static int getPreferences(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static long getPreferences(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static boolean getPreferences(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putPreferences(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void putPreferences(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void putPreferences(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static void putPreferences(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void removePreferences(String key) {
        sp().edit().remove(key).apply();
    }
}

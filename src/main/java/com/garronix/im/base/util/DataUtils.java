package com.garronix.im.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string preferences of the IM layer.
 */
public class DataUtils {
    private static final String PREFERENCE_NAME = "btalk_data";
    private static volatile DataUtils instance;
    private final SharedPreferences preferences;

    private DataUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static DataUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (DataUtils.class) {
                if (instance == null) instance = new DataUtils(context);
            }
        }
        return instance;
    }

    public String getPreferences(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putPreferences(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putPreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}

package com.garronix.im.base.util;

import android.util.Log;

import com.garronix.im.common.CommonConfig;

/**
 * android.util.Log wrappers that write only while CommonConfig.isDebug is set.
 */
public class LogUtil {
    private static final String LOG_TAG = "BTalk";

    public static void d(String message) {
        d(LOG_TAG, message);
    }

    public static void d(String tag, String message) {
        if (CommonConfig.isDebug) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (CommonConfig.isDebug) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void v(String tag, String message) {
        if (CommonConfig.isDebug) {
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        if (CommonConfig.isDebug) {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        if (CommonConfig.isDebug) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message, Throwable tr) {
        if (CommonConfig.isDebug) {
            Log.e(tag, String.valueOf(message), tr);
        }
    }
}

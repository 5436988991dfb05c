/*
 * Wraps android.util.Log so that messages are dropped unless CommonConfig.isDebug is true. The
 * one-argument methods forward to the tag-taking versions with a fixed tag. Each tag-taking method
 * checks the flag before calling Log at the matching level. Because the flag is a final constant
 * set to false, none of them currently writes anything.
 */
package com.garronix.report.util;

import android.util.Log;

public class LogUtil {
    /**
     * Tag supplied by the single-argument overloads.
     */
    private static final String LOG_TAG = "QIM";

    /**
     * The one-argument overloads only add LOG_TAG. The isDebug check lives in the two-argument
     * versions they call, so changing the gate there covers both.
     */
    public static void v(String message) {
        LogUtil.v(LOG_TAG, message);
    }

    public static void d(String message) {
        LogUtil.d(LOG_TAG, message);
    }

    public static void i(String message) {
        LogUtil.i(LOG_TAG, message);
    }

    public static void w(String message) {
        LogUtil.w(LOG_TAG, message);
    }

    public static void e(String message) {
        LogUtil.e(LOG_TAG, message);
    }

    public static void d(String tag, String message) {
        // isDebug is a compile-time constant, so while it is false the compiler may drop this
        // branch entirely.
        if (CommonConfig.isDebug) {
            Log.d(tag, message);
        }
    }

    public static void d(String tag, String message, Throwable tr) {
        if (CommonConfig.isDebug) {
            Log.d(tag, message, tr);
        }
    }

    public static void e(String tag, String message) {
        if (CommonConfig.isDebug) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable tr) {
        if (CommonConfig.isDebug) {
            Log.e(tag, message, tr);
        }
    }

    public static void i(String tag, String message) {
        if (CommonConfig.isDebug) {
            Log.i(tag, message);
        }
    }

    public static void i(String tag, String message, Throwable tr) {
        if (CommonConfig.isDebug) {
            Log.i(tag, message, tr);
        }

    }

    public static void v(String tag, String message) {
        if (CommonConfig.isDebug) {
            Log.v(tag, message);
        }
    }

    public static void v(String tag, String message, Throwable tr) {
        if (CommonConfig.isDebug) {
            Log.v(tag, message, tr);
        }
    }

    public static void w(String tag, String message) {
        if (CommonConfig.isDebug) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable tr) {
        if (CommonConfig.isDebug) {
            Log.w(tag, message, tr);
        }
    }

}

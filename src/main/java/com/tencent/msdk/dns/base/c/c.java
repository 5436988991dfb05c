/*
 * Logging switch: debug messages go to Logcat under one fixed tag only while the static flag is
 * on, which is the default, and warnings are always logged.
 */
package com.tencent.msdk.dns.base.c;

import android.util.Log;

public class c {

    private static boolean a = true;
    private static String b = "WGGetHostByName";

    public static void a(boolean enabledFlag) {
        a = enabledFlag;
    }

    public static void a(String message) {
        if (a) {
            Log.d(b, message);
        }
    }

    public static void a(String message, Throwable throwable) {
        if (a) {
            Log.d(b, message, throwable);
        }
    }

    public static void b(String message, Throwable throwable) {
        Log.w(b, message, throwable);
    }

}

package com.evsafen.sdk.utils;

/**
 * Log implementation for shop devices: lines reach logcat only while ENABLE_DEBUG_UELOG is on,
 * errors always do.
 */
public class LogShopImpl implements Log.ILog {

    public static boolean ENABLE_DEBUG_UELOG = false;

    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        if (!ENABLE_DEBUG_UELOG && priority < android.util.Log.ERROR) {
            return;
        }
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + android.util.Log.getStackTraceString(tr);
        android.util.Log.println(priority, String.valueOf(tag), text);
    }
}

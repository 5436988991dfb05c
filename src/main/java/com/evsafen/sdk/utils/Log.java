package com.evsafen.sdk.utils;

import com.evsafen.sdk.uelog.UELogHelper;

/**
 * The SDK's log front: d/i/w/v/e go to logcat through the current implementation, u also keeps the
 * line in the UELog, wl keeps it in the local log only. setImpl swaps the implementation.
 */
public class Log {

    /**
     * Where the lines go. The default writes to logcat.
     */
    public interface ILog {
        void log(int priority, String tag, String msg, Throwable tr);
    }

    private static volatile ILog sImpl = new ILog() {
        @Override
        public void log(int priority, String tag, String msg, Throwable tr) {
            String text = tr == null ? String.valueOf(msg) : msg + '\n' + android.util.Log.getStackTraceString(tr);
            android.util.Log.println(priority, String.valueOf(tag), text);
        }
    };

    public static void setImpl(ILog impl) {
        if (impl != null) {
            sImpl = impl;
        }
    }

    public static void v(String tag, String msg) {
        sImpl.log(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        sImpl.log(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        sImpl.log(android.util.Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        sImpl.log(android.util.Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        sImpl.log(android.util.Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        sImpl.log(android.util.Log.ERROR, tag, msg, tr);
    }

    /**
     * Logs and sends the line to the UELog (once UELogHelper is initialised).
     */
    public static void u(String tag, String msg) {
        u(tag, msg, null);
    }

    public static void u(String tag, String msg, Throwable tr) {
        sImpl.log(android.util.Log.INFO, tag, msg, tr);
        if (UELogHelper.isInit()) {
            String text = tr == null ? msg : msg + '\n' + android.util.Log.getStackTraceString(tr);
            UELogHelper.getInstance().saveLog(tag, text);
        }
    }

    /**
     * Sends a structured entry (e.g. entry_key / entry_detail) to the UELog as it is.
     */
    public static void u(org.json.JSONObject log) {
        if (log == null) {
            return;
        }
        sImpl.log(android.util.Log.INFO, "UELog", log.toString(), null);
        if (UELogHelper.isInit()) {
            UELogHelper.getInstance().saveLog(log);
        }
    }

    /**
     * Logs as a warning and keeps the line in the local log only (not uploaded as UELog).
     */
    public static void wl(String tag, String msg) {
        sImpl.log(android.util.Log.WARN, tag, msg, null);
        if (UELogHelper.isInit()) {
            UELogHelper.getInstance().saveLocal(3, tag, msg);
        }
    }
}

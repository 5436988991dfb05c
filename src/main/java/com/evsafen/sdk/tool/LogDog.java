package com.evsafen.sdk.tool;

import android.os.Handler;
import android.os.HandlerThread;

import com.evsafen.sdk.utils.Log;

/**
 * Log calls of the device modules; putSpecialTaskInto runs a LogTaskInfo's sendSpecialLog on the
 * log thread, in the order the tasks were put.
 */
public class LogDog {
    private static Handler sHandler;

    private static synchronized Handler handler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("LogDog");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Also kept in the UELog.
     */
    public static void u(String tag, String msg) {
        Log.u(tag, msg);
    }

    public static void putSpecialTaskInto(final LogTaskInfo task) {
        if (task == null) {
            return;
        }
        handler().post(new Runnable() {
            @Override
            public void run() {
                task.sendSpecialLog();
            }
        });
    }
}

/*
 * Holds two shared handlers built at class load, one on the main looper and one from QUtil, and
 * starts named threads numbered by a counter guarded by the class lock.
 */
package com.evsafen.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.evsafen.standardwormpex.initutils.QUtil;

public class HandlerProvider {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Handler sShadowHandler = QUtil.shadowHandler();
    private static int count = 1;

    public static Handler getMainHandler() {
        return sHandler;
    }

    public static Handler getShadowHandler() {
        return sShadowHandler;
    }

    /**
     * 在新线程中运行，线程名带递增序号
     */
    public static void newThreadRun(Runnable runnable) {
        final int n;
        synchronized (HandlerProvider.class) {
            // Numbering starts at 1, so threads are named SpeedThread1, SpeedThread2 and so on.
            n = count++;
        }
        new Thread(runnable, "SpeedThread" + n).start();
    }
}

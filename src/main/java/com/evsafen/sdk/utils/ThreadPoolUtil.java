package com.evsafen.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
    private static volatile ExecutorService sSinglePool;

    /**
     * One worker thread: tasks run one after another in submit order.
     */
    public static ExecutorService getSingleThreadPool() {
        if (sSinglePool == null) {
            synchronized (ThreadPoolUtil.class) {
                if (sSinglePool == null) {
                    sSinglePool = Executors.newSingleThreadExecutor();
                }
            }
        }
        return sSinglePool;
    }
}

package com.evsafen.sdk.errors.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
    private static volatile ExecutorService sCachePool;

    public static ExecutorService getCacheThreadPool() {
        if (sCachePool == null) {
            synchronized (ThreadPoolUtil.class) {
                if (sCachePool == null) {
                    sCachePool = Executors.newCachedThreadPool();
                }
            }
        }
        return sCachePool;
    }
}

/*
 * Runs the map SDK initializer at most once across threads, using a two-count latch as a
 * three-state flag, so callers that arrive while the first one is initializing block until it
 * finishes; init separately starts beacon logging when enableBeaconLog is set.
 */
package com.obdetro.react.bdmap;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.obdetro.react.modules.roughlocation.BCNLog;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

import java.util.concurrent.CountDownLatch;

/**
 * 功能：确保百度地图sdk只初始化一次
 */
public class BDMapInitHelper {

    /**
     * 是否能打开Beacon的日志,默认是关闭的
     */
    public static boolean enableBeaconLog = false;

    /**
     * Count 2 means not started, 1 means a first caller is initializing, and 0 means finished; the
     * first call drops it from 2 to 1 under the lock, and its finally block drops it to 0.
     */
    private static final CountDownLatch latch = new CountDownLatch(2);

    @OnApplicationCreate
    public static void init(Application context) {
        if (enableBeaconLog) {
            BCNLog.start();
        }
    }

    public static void initBDSDK(Application application) {
        long count = 0;
        synchronized (latch) {
            count = latch.getCount();
            if (count == 2) {
                latch.countDown();
            }
        }

        if (count == 0) {
            return;
        } else if (count == 1) {
            //hold on
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }

        try {
            SDKInitializer.initialize(application);
        } finally {
            latch.countDown();
        }
    }

}

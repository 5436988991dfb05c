/*
 * Holds one process-wide proximity wake lock that turns the screen off while something is near the
 * sensor. getInstance creates the single instance with double-checked locking on the volatile
 * field. acquire and release then manage at most one held lock, since acquire releases any
 * previous lock first.
 */
package com.garronix.im.base.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * @description: 临近感应息屏的管理类
 */
public class ProximityScreenManager {

    private static volatile ProximityScreenManager ourInstance;
    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;

    private ProximityScreenManager(Context context) {
        if (null != context) {
            mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
    }

    public static ProximityScreenManager getInstance(Context context) {

        if (null == ourInstance) {
            synchronized (ProximityScreenManager.class) {
                if (null == ourInstance) {
                    ourInstance = new ProximityScreenManager(context);
                }
            }
        }

        return ourInstance;
    }

    /**
     * The power manager is fetched here when the first getInstance call had a null context.
     */
    public void acquire(Context context) {

        if (null == mPowerManager) {
            mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        release();
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                "proximity_screen");
        // 整个过程保持唤醒状态
        mWakeLock.acquire();
    }

    public void release() {
        if (null == mWakeLock) {
            return;
        }
        mWakeLock.release();
        mWakeLock = null;
    }
}

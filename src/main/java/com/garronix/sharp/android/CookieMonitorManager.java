/*
 * Keeps, as a process-wide singleton, the next daily 05:00 UTC boundary (in epoch seconds) after
 * the last cookie sync. The value is held in memory and in SharedPreferences under the key TAG.
 * synchCookieTime computes and stores it. getLastUseCookieTime returns the cached value and reads
 * the stored one at most once per process while the cache is still zero. Both methods hold the
 * same lock.
 */
package com.garronix.sharp.android;

import android.util.Log;

import com.evsafen.sdk.utils.SharedPreferenceUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 记录cookie通信时刻：取下一个基准时钟时刻(秒)，并存储到本地SharedPreferences
 */
public class CookieMonitorManager {

    private static final String TAG = "CookieMonitorManager";

    /**
     * 基准点时钟(小时)
     */
    private static final int DEFAULT_CLOCK = 5;

    private static final int DAY_SECOND = 3600*24;

    private final byte[] lock = new byte[0];
    private long mLastUseCookieTime;

    /**
     * Limits the SharedPreferences read to one attempt; after that a zero value is returned
     * without rereading.
     */
    private AtomicBoolean mGetTimeFromSP = new AtomicBoolean(false);


    public static CookieMonitorManager getInstance() {
        return ourInstance;
    }

    private static final CookieMonitorManager ourInstance = new CookieMonitorManager();

    private CookieMonitorManager() {
    }

    /**
     * 同步Cookie时刻
     */
    public void synchCookieTime() {
        Log.d(TAG, "synchCookieTime");
        synchronized (lock) {
            mLastUseCookieTime = completePostClockTime();
            SharedPreferenceUtil.putPreferences(TAG, mLastUseCookieTime);
        }
    }

    /**
     * 获取上次使用cookie时刻
     */
    public long getLastUseCookieTime() {
        synchronized (lock) {
            if (mLastUseCookieTime > 0) {
                return mLastUseCookieTime;
            }
            //若是时刻为默认值,再去本地取一次数据
            if (mLastUseCookieTime == 0 && mGetTimeFromSP.compareAndSet(false, true)) {
                mLastUseCookieTime = SharedPreferenceUtil.getPreferences(TAG, 0l);
            }
            return mLastUseCookieTime;
        }
    }


    private long completePostClockTime() {
        long now = System.currentTimeMillis()/1000;

        // Floors now to UTC midnight and adds 5 hours. Example: now = 100000 gives 86400 + 18000 =
        // 104400, which is later than now and is kept; now = 110000 gives 104400, which is
        // earlier, so the next day's 190800 is used.
        long clockTime = ((int)(now/DAY_SECOND)*DAY_SECOND + (DEFAULT_CLOCK*3600));

        if (clockTime < now) {
            clockTime += DAY_SECOND;
        }

        return clockTime;
    }
}

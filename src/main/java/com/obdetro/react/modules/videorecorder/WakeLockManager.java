package com.obdetro.react.modules.videorecorder;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while a recording or call screen needs it.
 */
public class WakeLockManager {
    private static final WakeLockManager INSTANCE = new WakeLockManager();
    private static final String TAG = "rnx:WakeLockManager";

    private PowerManager.WakeLock mWakeLock;

    public static WakeLockManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public synchronized void acquire(Context context) {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            return;
        }
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        mWakeLock.acquire();
    }

    public synchronized void release() {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }
}

/*
 * Runs a vibration for a limited time. startVibrator cancels any earlier vibration, starts a
 * pattern with repeat index 0 and posts this object on the shadow handler, so run() cancels the
 * vibration after the given milliseconds.
 */
package com.garronix.im.base.trtc;

import android.media.AudioManager;

import com.garronix.im.base.util.AudioUtil;
import com.garronix.im.base.util.VibratorUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

public class VibratorHandler implements Runnable {

    private static final String TAG = "VibratorHandler";

    private static final VibratorHandler ourInstance = new VibratorHandler();

    public static VibratorHandler getInstance() {
        return ourInstance;
    }

    private VibratorHandler() {
    }

    @Override
    public void run() {
        stopVibrator();
    }

    /**
     * Stopping first removes any pending cancel, so a second start resets the timer instead of
     * letting the earlier deadline cut it short.
     */
    public void startVibrator(long millis) {
        stopVibrator();
        Log.d(TAG, "stopVibrator:" + millis);
        // In silent ringer mode nothing vibrates and no cancel is scheduled.
        if (AudioUtil.getRingerMode(ApplicationUtil.getApplication()) == AudioManager.RINGER_MODE_SILENT) {
            return;
        }

        long[] pattern = new long[] {1000, 1000, 1000, 1000};
        VibratorUtil.vibrate(ApplicationUtil.getApplication(), pattern, 0);
        HandlerProvider.getShadowHandler().postDelayed(this, millis);
    }

    public void stopVibrator() {
        Log.d(TAG, "stopVibrator");
        HandlerProvider.getShadowHandler().removeCallbacks(this);
        VibratorUtil.cancel(ApplicationUtil.getApplication());
    }

}

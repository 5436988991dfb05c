/*
 * Plays a raw-resource ringtone and stops it after a timeout. startRingtone() starts playback
 * through AudioUtil and posts this object on the shadow handler with the given delay. When it
 * fires, run() calls stopRingtone(), which also cancels any pending post. Both methods hold the
 * same lock.
 */
package com.garronix.im.base.trtc;

import android.media.AudioManager;
import android.util.Log;

import com.garronix.im.base.util.AudioUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;

public class RingtoneHandler implements Runnable {
    private static final String TAG = "RingtoneHandler";
    private static final RingtoneHandler ourInstance = new RingtoneHandler();
    private final byte[] mlock = new byte[0];

    public static RingtoneHandler getInstance() {
        return ourInstance;
    }

    private RingtoneHandler() {

    }

    @Override
    public void run() {
        stopRingtone();
    }

    public void startRingtone(String resName, long durationMs) {
        synchronized (mlock) {
            Log.d(TAG, "startRingtone:" + durationMs);
            // Cancelling any earlier scheduled stop first means a new call's timeout replaces the
            // previous one instead of cutting it short.
            HandlerProvider.getShadowHandler().removeCallbacks(this);

            String packageName = ApplicationUtil.getContext().getPackageName();
            int resId = ApplicationUtil.getContext().getResources().getIdentifier(resName, "raw", packageName);
            // Falls back to the "call" raw resource when the requested name is missing; if that is
            // also missing, nothing plays.
            if (resId == 0) {
                resId = ApplicationUtil.getContext().getResources().getIdentifier("call", "raw", packageName);
            }

            if (resId == 0) {
                return;
            }
            //如果静音  则直接返回
            int ringMode = AudioUtil.getRingerMode(ApplicationUtil.getApplication());
            // In silent ringer mode nothing is played and no stop is scheduled.
            if (ringMode == AudioManager.RINGER_MODE_SILENT) {
                return;
            }
            AudioUtil.startRingtone(resId, true);
            // After durationMs the handler runs this object, which stops the ringtone.
            HandlerProvider.getShadowHandler().postDelayed(this, durationMs);
        }
    }


    public void stopRingtone() {
        synchronized (mlock) {
            Log.d(TAG, "stopRingtone");
            HandlerProvider.getShadowHandler().removeCallbacks(this);
            AudioUtil.stopRingtone();
        }
    }


}

package com.obdetro.react.modules.vcmanager;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns its screen with the device: the screen's orientation follows the nearest of portrait,
 * landscape, reverse portrait and reverse landscape.
 */
public class GarronixOrientationListener extends OrientationEventListener {
    final Activity mActivity;
    private int mCurrent = -1;

    public GarronixOrientationListener(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            // Its screen is gone: stop listening, so the sensor no longer holds it.
            disable();
            return;
        }
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        int orientation;
        if (degrees >= 315 || degrees < 45) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degrees < 135) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees < 225) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (orientation != mCurrent) {
            mCurrent = orientation;
            mActivity.setRequestedOrientation(orientation);
        }
    }
}

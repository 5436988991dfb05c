/*
 * Report screen that keeps the status bar visible in portrait and hides it in landscape, by
 * toggling window flags on each orientation change.
 */
package com.garronix.sharp.android.superset;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.garronix.report.ReportActivity;

public class ReportActivity2 extends ReportActivity {
    /**
     * Cached in onCreate, and onConfigurationChanged relies on it, since that callback only
     * arrives after creation.
     */
    private Window mWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWindow = getWindow();
        // Starts forced not-fullscreen whatever the initial orientation. Only a later
        // configuration change switches to fullscreen.
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the flags unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN while set, so it must be
                // cleared for fullscreen to take effect.
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }
}

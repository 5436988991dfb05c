package com.garronix.im.base.presenter.listener;

import android.content.Context;

import com.garronix.im.base.util.ScreenshotObserver;
import com.evsafen.sdk.utils.Log;

/**
 * Records each screenshot taken while the app runs in the uploaded log.
 */
public class ScreenshotListener implements ScreenshotObserver.IScreenshotListener {
    private static final String TAG = "ScreenshotListener";
    private final Context context;

    public ScreenshotListener(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void screenshotTaken(String path) {
        Log.u(TAG, "screenshot taken in " + context.getPackageName() + ": " + path);
    }
}

package com.obdetro.watermark.modules;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.SharedPreferenceUtil;

/**
 * JavaScript's switch of the screen watermark.
 */
public class WaterMarkModule extends ReactContextBaseJavaModule {
    /** Same key WaterMarkHelper reads at start-up. */
    private static final String IS_HIDDEN = "isHidden";

    public WaterMarkModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNXWaterMark";
    }

    /**
     * disable true: the watermark is no longer put on screens, and is taken off the top one; the
     * choice is kept for the next start. Resolves with true.
     */
    @ReactMethod
    public void disableAutoDisplay(final boolean disable, final Promise promise) {
        SharedPreferenceUtil.putPreferences(IS_HIDDEN, disable);
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStackUtil.getCurrentTopActivity();
                WaterMarkManager.getInstance().hiddenWaterMark(disable, activity);
                promise.resolve(true);
            }
        });
    }
}

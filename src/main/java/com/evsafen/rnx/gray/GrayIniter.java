package com.evsafen.rnx.gray;

import android.app.Activity;
import android.app.Application;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

/**
 * Gray mode: while the config center's "grayMode" is true, every screen is drawn in grayscale.
 */
public class GrayIniter {
    static final String CONFIG_KEY = "grayMode";

    @OnApplicationCreate
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                apply(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    static void apply(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (ConfigCenter.getInstance().getBooleanConfig(CONFIG_KEY, false)) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            decor.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else if (decor.getLayerType() == View.LAYER_TYPE_HARDWARE) {
            decor.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}

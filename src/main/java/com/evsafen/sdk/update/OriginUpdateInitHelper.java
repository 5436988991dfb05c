package com.evsafen.sdk.update;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evsafen.GlobalEnv;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

/**
 * The app's own update check: once per start, when the first screen shows. Shop builds
 * (sIsShopUpdate) are updated through their device management instead and skip it.
 */
public class OriginUpdateInitHelper {
    public static boolean sIsShopUpdate;

    @OnApplicationCreate
    public static void init(final Application application) {
        if (sIsShopUpdate) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                application.unregisterActivityLifecycleCallbacks(this);
                UpdateUtil.checkUpdate(activity, GlobalEnv.getPid(), GlobalEnv.getVid());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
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
}

package com.garronix.sharp.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garronix.im.btalk.util.GetCookieHelper;

/**
 * When a screen comes to the front after the cookie time kept by CookieMonitorManager has passed,
 * binds the sign-in cookies again (GetCookieHelper, which records the new time on success).
 */
public class CookieActivityLifecyleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        if (CookieMonitorManager.getInstance().getLastUseCookieTime() < System.currentTimeMillis() / 1000) {
            GetCookieHelper.getInstance().unifyCookie(activity.getApplicationContext());
        }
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
}

package com.garronix.sharp.android;

import android.app.Activity;

import com.garronix.im.btalk.util.BaseActivityLifecycleCallbacks;
import com.garronix.im.btalk.util.GetCookieHelper;

/**
 * When a screen comes to the front after the cookie time kept by CookieMonitorManager has passed,
 * binds the sign-in cookies again (GetCookieHelper, which records the new time on success).
 */
public class CookieActivityLifecyleCallbacks extends BaseActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        if (CookieMonitorManager.getInstance().getLastUseCookieTime() < System.currentTimeMillis() / 1000) {
            GetCookieHelper.getInstance().unifyCookie(activity.getApplicationContext());
        }
    }
}

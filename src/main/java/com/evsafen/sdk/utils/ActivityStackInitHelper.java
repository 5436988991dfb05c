package com.evsafen.sdk.utils;

import android.app.Application;

/**
 * Gives the callbacks that keep ActivityStackUtil's records; the caller registers them.
 */
public class ActivityStackInitHelper {
    public static Application.ActivityLifecycleCallbacks init() {
        return ActivityStackUtil.getActivityLifecycleCallbacks();
    }
}

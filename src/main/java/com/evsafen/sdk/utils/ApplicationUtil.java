package com.evsafen.sdk.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the Application given at start-up, for code that has no Context of its own.
 */
public class ApplicationUtil {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication == null ? null : sApplication.getApplicationContext();
    }
}

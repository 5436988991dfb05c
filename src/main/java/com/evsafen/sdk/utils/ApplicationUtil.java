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

    /** Before init, the process's application as the framework knows it (callers run that early). */
    public static Application getApplication() {
        if (sApplication == null) {
            try {
                return (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return sApplication;
    }

    public static Context getContext() {
        Application application = getApplication();
        return application == null ? null : application.getApplicationContext();
    }
}

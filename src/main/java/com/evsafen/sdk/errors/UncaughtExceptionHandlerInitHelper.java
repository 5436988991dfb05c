package com.evsafen.sdk.errors;

import android.app.Application;
import android.text.TextUtils;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.application.OnApplicationCreate;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sets up crash collection at start: the Java handler (UncaughtExceptionManager) and the Bugly
 * crash report with the app id and version given by AssignAcceptProp. Crash callbacks added
 * before or after init all run on a Bugly crash, their maps merged.
 */
public class UncaughtExceptionHandlerInitHelper {
    private static final String TAG = "UncaughtExceptionHandlerInitHelper";

    public static boolean sInitBreakPad;
    public static boolean sInitJavaCrashCollector;
    public static String versionName;
    public static String versionCode;
    public static String buildNumber;
    public static String sBuglyId;

    private static final List<CrashReport.CrashHandleCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static void addCrashHandleCallback(CrashReport.CrashHandleCallback callback) {
        if (callback != null) {
            sCallbacks.add(callback);
        }
    }

    @OnApplicationCreate
    public static void init(Application application) {
        if (sInitJavaCrashCollector) {
            UncaughtExceptionManager.install();
        }
        if (TextUtils.isEmpty(sBuglyId)) {
            return;
        }
        try {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
            if (versionName != null) {
                strategy.setAppVersion(versionCode == null ? versionName : versionName + "." + versionCode);
            }
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                           String errorMessage, String errorStack) {
                    Map<String, String> all = new HashMap<>();
                    for (CrashReport.CrashHandleCallback callback : sCallbacks) {
                        Map<String, String> map = callback.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                        if (map != null) {
                            all.putAll(map);
                        }
                    }
                    if (buildNumber != null) {
                        all.put("buildNumber", buildNumber);
                    }
                    return all;
                }
            });
            CrashReport.initCrashReport(application, sBuglyId, !GlobalEnv.isProduct(), strategy);
        } catch (Throwable e) {
            Log.e(TAG, "crash report init failed", e);
        }
    }
}

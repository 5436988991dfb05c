/*
 * Decides once per process whether the caller runs in the app's main process, by finding this pid
 * among running app processes and comparing its name with the package name; the answer is cached
 * in static fields guarded by the class lock.
 */
package com.evsafen.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    private static boolean inited;
    private static boolean isMain;

    public static synchronized boolean isInMainProcess(Context context) {
        if (inited) {
            return isMain;
        }
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
       List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        String packageName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        // A null list returns false without setting inited, so the next call queries again.
        if (runningAppProcesses == null) {
            return false;
        }
        inited = true;
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            // Main means this pid's process name equals the package name exactly.
            if (info.pid == myPid && packageName.equals(info.processName)) {
                isMain = true;
            }
        }
        return isMain;
    }
}

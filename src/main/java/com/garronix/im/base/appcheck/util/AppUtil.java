package com.garronix.im.base.appcheck.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * State of the app's own tasks.
 */
public class AppUtil {

    /**
     * True when the top activity of the app's front task is the named activity class.
     */
    public static boolean isFrontActivity(String activityClassName, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null || tasks.isEmpty()) return false;
        ComponentName top = tasks.get(0).getTaskInfo().topActivity;
        return top != null && activityClassName.equals(top.getClassName());
    }
}

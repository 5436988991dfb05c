// Stand-in for the rn30 fork's DisplayMetricsHolder: the window and screen DisplayMetrics of that build.
package com.facebook.rn30.react.uimanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayMetricsHolder {
    private static DisplayMetrics sWindowDisplayMetrics;
    private static DisplayMetrics sScreenDisplayMetrics;

    public static void initDisplayMetricsIfNotInitialized(Context context) {
        if (sScreenDisplayMetrics != null) {
            return;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        sWindowDisplayMetrics = displayMetrics;
        DisplayMetrics screenDisplayMetrics = new DisplayMetrics();
        screenDisplayMetrics.setTo(displayMetrics);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(screenDisplayMetrics);
        }
        sScreenDisplayMetrics = screenDisplayMetrics;
    }

    public static DisplayMetrics getWindowDisplayMetrics() {
        return sWindowDisplayMetrics != null ? sWindowDisplayMetrics : Resources.getSystem().getDisplayMetrics();
    }

    public static void setWindowDisplayMetrics(DisplayMetrics displayMetrics) {
        sWindowDisplayMetrics = displayMetrics;
    }

    public static DisplayMetrics getScreenDisplayMetrics() {
        return sScreenDisplayMetrics != null ? sScreenDisplayMetrics : Resources.getSystem().getDisplayMetrics();
    }

    public static void setScreenDisplayMetrics(DisplayMetrics screenDisplayMetrics) {
        sScreenDisplayMetrics = screenDisplayMetrics;
    }
}

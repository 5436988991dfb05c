// Stand-in for React Native's DisplayMetricsHolder: the window and screen DisplayMetrics React Native measures with.
package com.facebook.react.uimanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayMetricsHolder {
    private static DisplayMetrics sWindowDisplayMetrics;
    private static DisplayMetrics sScreenDisplayMetrics;

    public static void initDisplayMetricsIfNotInitialized(Context context) {
        if (sScreenDisplayMetrics == null) {
            initDisplayMetrics(context);
        }
    }

    public static void initDisplayMetrics(Context context) {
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
        if (sWindowDisplayMetrics == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        return sWindowDisplayMetrics;
    }

    public static void setWindowDisplayMetrics(DisplayMetrics displayMetrics) {
        sWindowDisplayMetrics = displayMetrics;
    }

    public static DisplayMetrics getScreenDisplayMetrics() {
        if (sScreenDisplayMetrics == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        return sScreenDisplayMetrics;
    }

    public static void setScreenDisplayMetrics(DisplayMetrics screenDisplayMetrics) {
        sScreenDisplayMetrics = screenDisplayMetrics;
    }
}

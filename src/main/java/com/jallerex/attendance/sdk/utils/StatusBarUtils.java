package com.jallerex.attendance.sdk.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Status bar icon colour.
 */
public class StatusBarUtils {

    /**
     * dark true asks for dark status bar icons (for a light bar), false for light ones. Returns
     * whether the system could apply it (Android 6.0 and later).
     */
    public static boolean setStatusBarLightMode(Window window, boolean dark) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        return true;
    }
}

package com.jallerex.attendance.sdk.utils;

import android.widget.Toast;

import com.jallerex.attendance.sdk.WoquSdk;

/**
 * Toasts shown on the SDK's context.
 */
public class ToastUtils {

    public static void showShortToast(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(String message, int duration) {
        if (WoquSdk.getContext() == null) {
            return;
        }
        Toast.makeText(WoquSdk.getContext(), message, duration).show();
    }
}

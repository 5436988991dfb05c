package com.garronix.im.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen and unit helpers.
 */
public class Utils {

    private static DisplayMetrics metrics(Context context) {
        return context == null ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics();
    }

    public static int dipToPixels(Context context, float dip) {
        return (int) (dip * metrics(context).density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dipToPixels(context, (float) dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The screen density (pixels per dp).
     */
    public static float getScreenDemention(Context context) {
        return metrics(context).density;
    }

    public static void dropIntoClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}

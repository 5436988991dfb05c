/*
 * Keeps a process-wide switch for whether sending images is forbidden, stored as the string "true"
 * or "false" in a global environment entry.
 */
package com.garronix.im.common;

import android.util.Log;

import com.evsafen.GlobalEnv;

/**
 * 用于表达是否开启禁止发送图片功能
 */
public class ForbidSendImage {

    private final static String TAG = "ForbidSendImage";

    private final static String TRUE = "true";
    private final static String FALSE = "false";

    /**
     * A true argument stores "true", which isForbid reads as forbidden.
     */
    public static void setForbid(boolean allow) {
        Log.i(TAG, "setAllow: " + allow);
        if (allow) {
            GlobalEnv.setEnvironment("USER_STORE_SHOP_INFO", TRUE); //借用下环境变量
        } else {
            GlobalEnv.setEnvironment("USER_STORE_SHOP_INFO", FALSE);
        }
    }

    public static boolean isForbid() {
        // Only the exact string "true" counts, so an unset or different value reads as not
        // forbidden.
        return TRUE.equals(GlobalEnv.getEnvironment("USER_STORE_SHOP_INFO"));
    }
}

package com.garronix.im.common;

import android.content.Context;
import android.os.Handler;

/**
 * Process-wide IM settings, filled in by the application at start (resources, main handler,
 * version) and by the login (current user, verify key).
 */
public class CommonConfig {

    public static boolean isDebug = false;

    public static Context globalContext;

    public static Handler mainhandler;

    public static int versionCode;

    public static String versionName;

    public static String schema;

    public static int DEFAULT_GRAVATAR;

    public static int SYS_ICON;

    public static int DEFAULT_NEW_MSG;

    public static int DEFAULT_GROUP;

    public static String currentUserId;

    public static String verifyKey;

    /**
     * Offset in ms added to local time to get server time.
     */
    public static long divideTime;

    /**
     * True while a voice message plays (the proximity sensor then switches the output).
     */
    public static boolean isPlayVoice;
}

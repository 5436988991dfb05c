/*
 * Registers the app with the Xiaomi push client when the application is created, using production
 * or beta credentials depending on GlobalEnv.isProduct. The four static credential fields must be
 * assigned before init runs, and init keeps the "MI_PUSH" notifier from MessageCenter in a static
 * field.
 */
package com.evsafen.sdk.push.mipush;

import android.app.Application;

import com.garronix.pushcenter.MessageCenter;
import com.garronix.pushcenter.Notifier;
import com.evsafen.GlobalEnv;
import com.evsafen.standardwormpex.application.OnApplicationCreate;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushIniter {
    public static final String TAG = "MiPushIniter";
    public static String sAppId;
    public static String sAppIdBeta;
    public static String sAppKey;
    public static String sAppKeyBeta;
    public static Notifier notifier;

    /**
     * Returns sAppIdBeta for any non-production environment, so both fields need values.
     */
    public static String getAppId() {
        if (GlobalEnv.isProduct()) {
            return sAppId;
        }
        return sAppIdBeta;
    }

    public static String getAppKey() {
        if (GlobalEnv.isProduct()) {
            return sAppKey;
        }
        return sAppKeyBeta;
    }

    @OnApplicationCreate
    public static void init(Application app) {
        notifier = MessageCenter.getInstance().register("MI_PUSH");
        MiPushClient.registerPush(app, getAppId(), getAppKey());
    }
}

/*
 * Registers the device with the OPPO push service when the application is created, and reports the
 * outcome as a token through a Notifier that MessageCenter registers under "OPPO_PUSH". The
 * registration itself runs inside a Runnable handed to QUtil.shadowIdle with TAG, not directly in
 * init. It reads the static key and secret fields, production or beta depending on
 * GlobalEnv.isProduct. Success sets the token to the register id. Unsupported devices, a failing
 * code and a thrown exception all set a null token.
 */
package com.evsafen.sdk.push.oppopush;

import android.app.Application;
import android.util.Log;

import com.garronix.pushcenter.MessageCenter;
import com.garronix.pushcenter.Notifier;
import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.standardwormpex.application.OnApplicationCreate;
import com.evsafen.standardwormpex.initutils.QUtil;

public class OppoPushIniter {

    public static final String PUSH_TYPE = "OPPO_PUSH";
    private static final String TAG = "OppoPushIniter";

    public static String sAppKey;
    public static String sAppKeyBeta;

    public static String sAppSecret;
    public static String sAppSecretBeta;
    public static Notifier notifier;

    public static String getAppSecret() {
        if (GlobalEnv.isProduct()) {
            return sAppSecret;
        }
        return sAppSecretBeta;
    }

    public static String getAppKey() {
        if (GlobalEnv.isProduct()) {
            return sAppKey;
        }
        return sAppKeyBeta;
    }

    @OnApplicationCreate
    public static void init(final Application app) {
        // The notifier is assigned before the runnable is queued because every branch inside it
        // writes the token through this field.
        notifier = MessageCenter.getInstance().register(PUSH_TYPE);
        QUtil.shadowIdle(new Runnable() {
            @Override
            public void run() {
                // Devices without OPPO push support get a null token straight away, so the
                // notifier still receives a result.
                if (PushManager.isSupportPush(app)) {
                    try {
                        PushManager.getInstance().register(app, getAppKey(), getAppSecret(), new PushAdapter() {
                            @Override
                            public void onRegister(int code, String s) {
                                // A code of 0 means success: the id passed as s becomes the token
                                // and push is resumed. Any other code is logged with its message
                                // and clears the token.
                                if (code == 0) {
                                    Log.i(TAG, "注册成功registerId:" + s);
                                    notifier.setToken(s);
                                    PushManager.getInstance().resumePush();
                                } else {
                                    Log.i(TAG, "注册失败code=" + code + ",msg=" + s);
                                    notifier.setToken(null);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An exception thrown by register is treated like a failed registration:
                        // the token is cleared and the stack text is logged.
                        notifier.setToken(null);
                        Log.i(TAG, ErrorStackUtil.getCrashStack(e));
                    }
                } else {
                    notifier.setToken(null);
                }
            }
        }, TAG);
    }
}

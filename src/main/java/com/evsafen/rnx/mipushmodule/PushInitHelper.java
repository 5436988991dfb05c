package com.evsafen.rnx.mipushmodule;

import android.app.Application;

import com.evsafen.standardwormpex.application.OnApplicationCreate;

/**
 * Start-up hook of the React Native push module. Registration with the push service is done by
 * com.evsafen.sdk.push.mipush.MiPushIniter; nothing more is set up here.
 */
public class PushInitHelper {
    @OnApplicationCreate
    public static void init(Application application) {
    }
}

package com.evsafen.sdk.utils;

import android.app.Application;

import com.evsafen.standardwormpex.application.OnApplicationCreate;
import com.evsafen.standardwormpex.initutils.QUtil;

/**
 * Works out the synthetic device id off the main thread at start, so later readers find it ready.
 */
public class DeviceIdInitHelper {
    @OnApplicationCreate
    public static void init(Application application) {
        QUtil.shadowRun(new Runnable() {
            @Override
            public void run() {
                DeviceInfoUtils.getSyntheticDeviceID();
            }
        }, "DeviceIdInitHelper");
    }
}

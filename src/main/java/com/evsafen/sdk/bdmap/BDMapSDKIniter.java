package com.evsafen.sdk.bdmap;

import android.app.Application;

import com.evsafen.standardwormpex.application.OnApplicationCreate;
import com.obdetro.react.bdmap.BDMapInitHelper;

/**
 * Initialises the Baidu map SDK at start (once, through BDMapInitHelper).
 */
public class BDMapSDKIniter {
    @OnApplicationCreate
    public static void init(Application application) {
        BDMapInitHelper.initBDSDK(application);
    }
}

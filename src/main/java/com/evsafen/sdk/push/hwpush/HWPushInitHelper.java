package com.evsafen.sdk.push.hwpush;

import android.app.Application;
import android.os.Build;

import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

/**
 * Start-up hook of the Huawei push channel. This build bundles no Huawei push SDK, so on Huawei
 * devices it notes that pushes come through the other channels.
 */
public class HWPushInitHelper {
    private static final String TAG = "HWPushInitHelper";

    @OnApplicationCreate
    public static void init(Application application) {
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER)) {
            Log.i(TAG, "Huawei push SDK not bundled; push uses the other channels");
        }
    }
}

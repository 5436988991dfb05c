package com.evsafen.sdk.uelog;

import android.app.Application;

import com.evsafen.standardwormpex.application.OnApplicationCreate;

/**
 * Starts the device-info upload that obtains the gid.
 */
public class GidInitHelper {
    /**
     * Whether asking for the gid may request the storage permission (set by AssignAcceptProp).
     */
    public static boolean sGidRequestStoragePermission;

    @OnApplicationCreate
    public static void init(Application application) {
        DeviceInfoHelper.getInstance(application).requestIfNeed();
    }
}

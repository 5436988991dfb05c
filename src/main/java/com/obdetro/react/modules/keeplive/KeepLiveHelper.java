/*
 * Startup hook marked with OnApplicationCreate; its init method receives the Application and does
 * no work.
 */
package com.obdetro.react.modules.keeplive;

import android.app.Application;

import com.evsafen.standardwormpex.application.OnApplicationCreate;

public class KeepLiveHelper {

    @OnApplicationCreate
    public static void init(Application application) {
    }
}

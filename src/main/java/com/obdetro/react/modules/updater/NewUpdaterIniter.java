package com.obdetro.react.modules.updater;

import android.app.Application;

/**
 * Start-up hook of the React updater package (an OnApplicationCreate method).
 */
public class NewUpdaterIniter {
    public static void init(Application application) {
        // The package registers no module in this build; nothing to prepare.
    }
}

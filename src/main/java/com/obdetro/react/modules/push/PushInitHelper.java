package com.obdetro.react.modules.push;

import android.app.Application;

/**
 * Start-up hook of the React push package (an OnApplicationCreate method); nativeBind is assigned
 * by the generated AssignAcceptProp.
 */
public class PushInitHelper {
    /** Whether the shell binds the push token itself instead of leaving it to JavaScript. */
    public static boolean nativeBind;

    public static void init(Application application) {
        // The package registers no module in this build; nothing to prepare.
    }
}

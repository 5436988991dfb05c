package com.obdetro.react.init;

import android.app.Application;

/**
 * Android-only React options (an OnApplicationCreate method). imageMarkerEnable is assigned by the
 * generated AssignAcceptProp, switched by ImageMarkerModule and read where photos are marked.
 */
public class RnxAdrInitHelper {
    public static boolean imageMarkerEnable;

    public static void onCreate(Application application) {
        // Nothing to prepare: the options above are read where they apply.
    }
}

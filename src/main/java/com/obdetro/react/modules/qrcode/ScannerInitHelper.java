package com.obdetro.react.modules.qrcode;

import android.app.Application;

/**
 * Start-up hook of the React scanner packages (an OnApplicationCreate method).
 */
public class ScannerInitHelper {
    public static void onCreate(Application application) {
        // The packages register no module in this build; nothing to prepare.
    }
}

// Stand-in for com.seuic.scanner.ScannerFactory (scanner device SDK): the device's one scanner.
package com.seuic.scanner;

import android.content.Context;

public class ScannerFactory {

    private static Scanner sScanner;

    /** The scanner of the application that context belongs to. */
    public static synchronized Scanner getScanner(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sScanner == null || sScanner.getContext() != app) {
            sScanner = new Scanner(app);
        }
        return sScanner;
    }
}

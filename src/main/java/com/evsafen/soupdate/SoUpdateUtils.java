package com.evsafen.soupdate;

import android.content.Context;

import com.evsafen.sdk.utils.Log;

import java.io.File;

/**
 * Check of the scanner's native libraries before scanning. This build ships them inside the app
 * (nativeLibraryDir) and has no separate source to update them from, so the check only reports
 * when that directory is missing.
 */
public class SoUpdateUtils {
    private static final String TAG = "SoUpdateUtils";

    public static void checkAndUpdate(Context context) {
        String dir = context.getApplicationInfo().nativeLibraryDir;
        if (dir == null || !new File(dir).isDirectory()) {
            Log.w(TAG, "native library dir missing: " + dir);
        }
    }
}

package com.evsafen.sdk.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.utils.ApplicationUtil;

/**
 * Whether this run is the first of this app version: worked out once per process (the first call
 * stores the version as launched) and then answered from memory.
 */
public class AppFirstLaunchRecorder {
    private static final String SP_NAME = "evsafen_first_launch";
    private static final String KEY_LAUNCHED_VID = "launched_vid";
    private static Boolean sFirstLaunch;

    public static synchronized boolean isAppFirstLaunch() {
        if (sFirstLaunch == null) {
            SharedPreferences sp = ApplicationUtil.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String vid = String.valueOf(GlobalEnv.getVid());
            sFirstLaunch = !vid.equals(sp.getString(KEY_LAUNCHED_VID, null));
            if (sFirstLaunch) {
                sp.edit().putString(KEY_LAUNCHED_VID, vid).apply();
            }
        }
        return sFirstLaunch;
    }
}

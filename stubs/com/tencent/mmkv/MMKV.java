// Stand-in for com.tencent.mmkv.MMKV (key-value store with a native core that cannot load here):
// each MMKV id is a SharedPreferences file "mmkv_<id>" of the context given to initialize().
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    private static Context sContext;

    private final SharedPreferences mPrefs;

    private MMKV(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    /** Returns the directory the stores live in. */
    public static String initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return sContext.getApplicationInfo().dataDir + "/shared_prefs";
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (sContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(sContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    public long getLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    // MMKV stores a value before the call returns, so the write is a commit: an apply would leave
    // it queued, and a later apply on another thread would wait for that queue.
    public boolean putLong(String key, long value) {
        return mPrefs.edit().putLong(key, value).commit();
    }
}

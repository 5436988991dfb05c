package com.evsafen.sdk.cutandroll;

import android.content.Context;

/**
 * Holds the context of the cut-and-roll store; init runs before the store is used.
 */
public class CRDataManager {
    private static Context sContext;

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
    }

    static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("call CRDataManager.init first");
        }
        return sContext;
    }
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (native map engine, not
// available): remembers the application context, which BitmapDescriptorFactory.fromResource uses.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context of initialize, or null before it. */
    public static Context getContext() {
        return sContext;
    }

    /** Map views that exist before initialize() give their own context. */
    public static void rememberContext(Context context) {
        if (sContext == null && context != null) {
            initialize(context);
        }
    }
}

/*
 * Bridges a JavaScript request to set the app icon badge count. The count is stored in a shared
 * static counter and then passed to the push manager. The promise resolves true when the push
 * manager reports success, and rejects with a device-specific or exception-specific code
 * otherwise.
 */
package com.garronix.sharp.android.modules;

import android.os.Build;

import com.garronix.im.btalk.push.LivePushManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evsafen.sdk.errors.util.ErrorStackUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class BadgeModule extends ReactContextBaseJavaModule {

    /**
     * Static and atomic so other code can read the last requested count from any thread. It is set
     * before the push call, so it holds the new value even when the device cannot show badges.
     */
    public static final AtomicInteger sBadgeCount = new AtomicInteger(0); //角标数量

    public BadgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void badgeCount(int count, final Promise promise){
        sBadgeCount.set(count);
        try{
            // A false return rejects with code -1001 and names the device, for example
            // "not_support: X_Y" for manufacturer X and model Y.
            if (LivePushManager.getInstance().badgeCount(count, null))
                promise.resolve(true);
            else
                promise.reject("-1001", "not_support: " + Build.MANUFACTURER + "_" + Build.MODEL);
        }catch (Exception e){
            // An exception thrown by the push manager rejects with -1002 and the stack text, so
            // JavaScript can tell it apart from an unsupported device.
            promise.reject("-1002", ErrorStackUtil.getCrashStack(e));
        }
    }

    @Override
    public String getName()
    {
        return "SharpBadgeModule" ;
    }

}

// Stand-in for OPPO's com.coloros.mcssdk.PushManager (push service, not available): push counts as
// supported on OPPO-family devices (by Build.MANUFACTURER). register gives the app a registration
// id (kept in SharedPreferences) and reports it through a broadcast to this app, whose receiver
// calls the callback on the main thread.
package com.coloros.mcssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.coloros.mcssdk.callback.PushAdapter;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "mcssdk_standin";
    private static final int ERROR_PARAM = -2;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return m.contains("oppo") || m.contains("realme") || m.contains("oneplus");
    }

    public void register(Context context, String appKey, String appSecret, final PushAdapter callback) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String action = app.getPackageName() + ".mcssdk.REGISTER_RESULT";
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                app.unregisterReceiver(this);
                if (callback != null) {
                    callback.onRegister(intent.getIntExtra("code", ERROR_PARAM), intent.getStringExtra("s"));
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            app.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, new IntentFilter(action));
        }
        Intent result = new Intent(action).setPackage(app.getPackageName());
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            result.putExtra("code", ERROR_PARAM).putExtra("s", "appKey or appSecret is empty");
        } else {
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String key = "regId_" + appKey;
            String regId = prefs.getString(key, null);
            if (regId == null) {
                regId = UUID.randomUUID().toString();
                prefs.edit().putString(key, regId).apply();
            }
            result.putExtra("code", 0).putExtra("s", regId);
        }
        app.sendBroadcast(result);
    }

    /** Pushes are never paused by the stand-in, so there is nothing to resume. */
    public void resumePush() {
    }
}

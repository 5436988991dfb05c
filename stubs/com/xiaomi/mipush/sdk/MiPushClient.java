// Stand-in for Xiaomi's com.xiaomi.mipush.sdk.MiPushClient (push service, not available): the
// registration stays on this device. registerPush gives the app a registration id (kept in
// SharedPreferences) and unsetAlias drops an alias; each result goes to the app's own receivers
// as the broadcast ACTION_RECEIVE_MESSAGE with extras "command", "resultCode" (0 = success),
// "reason" and "param".
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";

    private static final String PREFS = "mipush_standin";

    public static void registerPush(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            send(context, COMMAND_REGISTER, 1, "appId or appKey is empty", null);
            return;
        }
        SharedPreferences prefs = prefs(context);
        String key = "regId_" + appId;
        String regId = prefs.getString(key, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, regId).apply();
        }
        send(context, COMMAND_REGISTER, 0, null, regId);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        SharedPreferences prefs = prefs(context);
        Set<String> aliases = new HashSet<>(prefs.getStringSet("aliases", new HashSet<String>()));
        aliases.remove(alias);
        prefs.edit().putStringSet("aliases", aliases).apply();
        send(context, COMMAND_UNSET_ALIAS, 0, null, alias);
    }

    /** The stand-in posts no notifications of its own, so there is nothing to clear. */
    public static void clearNotification(Context context) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void send(Context context, String command, int resultCode, String reason, String param) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", command);
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("reason", reason);
        intent.putExtra("param", param);
        context.sendBroadcast(intent);
    }
}

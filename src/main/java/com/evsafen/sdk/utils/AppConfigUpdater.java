/*
 * Each time the app comes to the foreground, at most once every five minutes, this fetches a
 * remote config and merges its key/value pairs into a SharedPreferences file. If any value that
 * was previously non-empty changes, it sets a flag, and the next move to the background quits the
 * app. init must run after AppStateUtil.init, because the listener is registered eagerly against
 * the foreground state recorded there. Network failures and error responses are logged and change
 * nothing.
 */
package com.evsafen.sdk.utils;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evsafen.GlobalEnv;
import com.evsafen.standardwormpex.application.StandardEvsafenApplication;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AppConfigUpdater {
    private static final String TAG = "AppConfigUpdater";

    /**
     * 300,000 ms is five minutes, measured against SystemClock.elapsedRealtime.
     */
    private static final int MIN_UPDATE_INTERVAL = 300_000;

    private final static String HOST = GlobalEnv.isProduct()
                                     ? XEnv.transformApi("ms.config.example", null)
                                     : "http://ms.config-test.example/";

    private final static String CONFIG_URL = HOST + "app/config/get?pid=" + GlobalEnv.getPid();

    private static volatile boolean hasUpdate;
    /**
     * Starts one interval in the past so the first check always passes. For example, at
     * elapsedRealtime 1000 the difference is 1000 - (-300000) = 301000, which is not below 300000.
     */
    private static long sLastUpdateTime = -MIN_UPDATE_INTERVAL;

    public static void init() {
        // Both callbacks return false, so this listener stays registered for good.
        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
            public boolean onForeground() {
                long current = SystemClock.elapsedRealtime();
                if (current - sLastUpdateTime < MIN_UPDATE_INTERVAL) {
                    return false;
                }
                // The timestamp advances before the request is sent, so a failed fetch also waits
                // a full interval before the next try.
                sLastUpdateTime = current;
                updateConfigIfNeed();
                return false;
            }

            public boolean onBackground() {
                // hasUpdate is volatile because OkHttp's enqueue callback sets it on a background
                // thread, while this check runs on app-state dispatch.
                if (hasUpdate) {
                    AppUtils.quitApp(ApplicationUtil.getContext());
                }
                return false;
            }
        }, true);
    }

    private static void updateConfigIfNeed() {
        OkHttpClientProvider.getOkHttpClient().newCall(new Request.Builder()
            .url(CONFIG_URL)
            .addHeader("enable_sign", "true")
            .get()
            .build()
        ).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                Log.u(TAG, "onFailure", e);
            }

            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.u(TAG, String.format("code:%s message:%s", response.code(), response.message()));
                    response.close();
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    Log.u(TAG, "ResponseBody is empty");
                    return;
                }
                // string() reads the whole body into memory before it is closed.
                String json = body.string();
                FileUtil.closeQuietly(body);
                checkOrUpdate(json);
            }
        });
    }

    private static void checkOrUpdate(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int status = obj.getInt("status");
            // Only a status of 0 counts as success. Anything else is logged with the server's msg.
            if (status != 0) {
                Log.u(TAG, String.format("status:%s msg:%s", status, obj.getString("msg")));
                return;
            }
            // Only the keys inside data are compared with the stored preferences.
            obj = obj.getJSONObject("data");

            boolean changed = false;
            SharedPreferences.Editor editor = null;

            Iterator<String> keys = obj.keys();
            SharedPreferences sp = ((StandardEvsafenApplication) Objects.requireNonNull(ApplicationUtil.getApplication()))
                .assignAcceptPropSP();
            Map<String, ?> map = sp.getAll();
            while (keys.hasNext()) {
                String key = keys.next();
                // Stored values are assumed to be strings. Any other type throws; the catch below
                // swallows it before apply, so nothing from this response is written.
                String oldVal = (String) map.get(key);
                String newVal = obj.getString(key);
                if (!StringUtils.isEqual(oldVal, newVal)) {
                    if (editor == null) {
                        editor = sp.edit();
                    }
                    editor.putString(key, newVal);
                    // A key that is new or was empty is saved without counting as a change. For
                    // example, null to "a" is just stored, while "a" to "b" sets changed and will
                    // trigger the quit.
                    if (!TextUtils.isEmpty(oldVal)) {
                        changed = true;
                        Log.u(TAG, key + ": " + oldVal + " => " + newVal);
                    }
                }
            }
            if (editor != null) {
                // apply writes to disk asynchronously.
                editor.apply();
            }

            if (changed) {
                hasUpdate = true;  //有更新时应用退后台即退出
            }
        } catch (Exception e) {
            Log.u(TAG, "onResponse", e);
        }
    }

}

package com.garronix.keep.alive;

import android.app.Application;

import com.evsafen.sdk.utils.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs of the keep-alive process: each entry carries the base information given once at init
 * (app version, device, gid, pid, environment) and goes out through the uploaded log.
 */
class KALog {
    private static final String TAG = "KeepAliveLog";

    static final AtomicBoolean inited = new AtomicBoolean(false);
    private static volatile JSONObject sBaseInfo = new JSONObject();

    static void init(Application application, BaseLogInfoBuilder builder) {
        if (inited.compareAndSet(false, true)) {
            sBaseInfo = builder.build();
        }
    }

    /** A fresh copy of the base information to add an entry's values to. */
    static JSONObject getBaseInfo() {
        try {
            return new JSONObject(sBaseInfo.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static void addKV(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // key is never null
        }
    }

    static void sendLog(JSONObject json) {
        Log.u(TAG, json.toString());
    }

    static class BaseLogInfoBuilder {
        private final JSONObject mInfo = new JSONObject();

        BaseLogInfoBuilder setAppVersion(String appVersion) {
            return put("appVersion", appVersion);
        }

        BaseLogInfoBuilder setDeviceId(String deviceId) {
            return put("deviceId", deviceId);
        }

        BaseLogInfoBuilder setGid(String gid) {
            return put("gid", gid);
        }

        BaseLogInfoBuilder setIsProduct(boolean isProduct) {
            return put("isProduct", isProduct);
        }

        BaseLogInfoBuilder setPid(String pid) {
            return put("pid", pid);
        }

        private BaseLogInfoBuilder put(String key, Object value) {
            try {
                mInfo.putOpt(key, value);
            } catch (JSONException e) {
                // key is never null
            }
            return this;
        }

        JSONObject build() {
            return mInfo;
        }
    }
}

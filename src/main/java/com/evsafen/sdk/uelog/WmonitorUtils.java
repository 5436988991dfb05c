package com.evsafen.sdk.uelog;

import com.evsafen.sdk.errors.util.ErrorStackUtil;
import com.evsafen.sdk.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Monitoring points (counters, averages, percents, errors) sent as UELog entries with the
 * native_key "wmonitor". Before UELogHelper is initialised they only reach logcat.
 */
public class WmonitorUtils {
    private static final String TAG = "WmonitorUtils";

    public static void counter(String metric, double value, JSONObject tags, JSONObject extras) {
        metric("counter", metric, value, tags, extras);
    }

    public static void average(String metric, double value, JSONObject tags, JSONObject extras) {
        metric("average", metric, value, tags, extras);
    }

    public static void percent(String metric, double value, JSONObject tags, JSONObject extras) {
        metric("percent", metric, value, tags, extras);
    }

    public static void error(String module, String key, String msg) {
        problem("error", module, key, msg, null, null);
    }

    public static void error(String module, String key, String msg, Throwable e) {
        problem("error", module, key, msg, e, null);
    }

    public static void error(String module, String key, String msg, Throwable e, JSONObject extra) {
        problem("error", module, key, msg, e, extra);
    }

    public static void exception(String module, String key, String msg) {
        problem("exception", module, key, msg, null, null);
    }

    public static void exception(String module, String key, String msg, Throwable e, JSONObject extra) {
        problem("exception", module, key, msg, e, extra);
    }

    public static void warning(String module, String key, String msg) {
        problem("warning", module, key, msg, null, null);
    }

    private static void metric(String category, String metric, double value, JSONObject tags, JSONObject extras) {
        try {
            JSONObject log = new JSONObject();
            log.put("category", category);
            log.put("metric", metric);
            log.put("value", value);
            if (tags != null) log.put("tags", tags);
            if (extras != null) log.put("extras", extras);
            send(log);
        } catch (JSONException e) {
            Log.e(TAG, "metric " + metric, e);
        }
    }

    private static void problem(String level, String module, String key, String msg, Throwable e, JSONObject extra) {
        try {
            JSONObject log = new JSONObject();
            log.put("category", level);
            log.put("module", module);
            log.put("key", key);
            log.put("msg", msg);
            if (e != null) log.put("stack", ErrorStackUtil.getCrashStack(e));
            if (extra != null) log.put("extras", extra);
            send(log);
        } catch (JSONException je) {
            Log.e(TAG, "problem " + key, je);
        }
    }

    private static void send(JSONObject log) {
        if (UELogHelper.isInit()) {
            UELogHelper.getInstance().saveLog("wmonitor", log.toString());
        } else {
            Log.d(TAG, log.toString());
        }
    }
}

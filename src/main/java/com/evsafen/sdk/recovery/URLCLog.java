package com.evsafen.sdk.recovery;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.SdkInitHelper;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * UELog entries sent straight to the log url, for code that runs before UELogHelper (the recovery
 * model at start and in its own process).
 */
public class URLCLog {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static String sUrl;
    private static Handler sHandler;

    public static synchronized void init(Context context, boolean isProduct) {
        sUrl = isProduct ? SdkInitHelper.sUELogReleaseRemoteUrl : "http://ms.example/stat/app/log/v2";
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("URLCLog");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
    }

    /**
     * A new entry with the app's pid, vid and the client time.
     */
    public static JSONObject getWrappedLog() {
        JSONObject jo = new JSONObject();
        put(jo, "pid", GlobalEnv.getPid());
        put(jo, "app_version", GlobalEnv.getVid());
        put(jo, "client_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()));
        return jo;
    }

    public static void put(JSONObject jo, String key, Object value) {
        try {
            jo.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public static void putLogKV(JSONObject jo, String key, String value) {
        put(jo, "native_key", key);
        put(jo, "native_value", value);
    }

    /**
     * Makes the entry a monitoring counter of value 1.
     */
    public static void wrapCounter(JSONObject jo, String metric, String tag, String extra) {
        put(jo, "category", "counter");
        put(jo, "metric", metric);
        put(jo, "tag", tag);
        put(jo, "value", 1);
        put(jo, "extras", extra);
    }

    /**
     * Posts the entries as {"data":[...]} after delay ms; before init nothing is sent.
     */
    public static void sendLog(final JSONObject[] logs, long delay) {
        final String url = sUrl;
        Handler handler = sHandler;
        if (url == null || handler == null || logs == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONArray array = new JSONArray();
                for (JSONObject log : logs) {
                    array.put(log);
                }
                JSONObject body = new JSONObject();
                put(body, "data", array);
                Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
                try (Response ignored = OkHttpClientProvider.getOkHttpClient().newCall(request).execute()) {
                    // the answer is not needed
                } catch (Exception ignored) {
                }
            }
        }, delay);
    }
}

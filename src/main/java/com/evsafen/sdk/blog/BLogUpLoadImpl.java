package com.evsafen.sdk.blog;

import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.uelog.UELogHelperJSImpl;
import com.evsafen.sdk.uelog.okhttp.GZipUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the UELog lines of BLog to the UELog url, gzip JSON {"data":[...]}, every send interval.
 * Lines of a failed send are kept for the next round (at most MAX_PENDING).
 */
public class BLogUpLoadImpl {
    private static final String TAG = "BLogUpLoadImpl";
    private static final int MAX_PENDING = 5000;
    private static final int PER_SEND = 100;
    private static final List<String> sPending = new ArrayList<>();
    private static long sDropped;
    private static Timer sTimer;

    public static HttpUrl getHttpUrl() {
        return UELogHelperJSImpl.URL == null ? null : HttpUrl.parse(UELogHelperJSImpl.URL);
    }

    static void enqueue(String log) {
        synchronized (sPending) {
            if (sPending.size() >= MAX_PENDING) {
                sPending.remove(0);
                sDropped++;
            }
            sPending.add(log);
        }
    }

    static synchronized void start() {
        if (sTimer != null) {
            return;
        }
        long interval = Math.max(1000, UELogHelper.sUelogSendTimeInterval);
        sTimer = new Timer("blog-upload");
        sTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                send();
            }
        }, interval, interval);
    }

    private static void send() {
        HttpUrl url = getHttpUrl();
        List<String> batch;
        long dropped;
        synchronized (sPending) {
            dropped = sDropped;
            if (url == null || sPending.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(sPending.subList(0, Math.min(PER_SEND, sPending.size())));
        }
        JSONArray array = new JSONArray();
        for (String line : batch) {
            try {
                array.put(new JSONObject(line));
            } catch (JSONException e) {
                array.put(line);
            }
        }
        try {
            JSONObject data = new JSONObject().put("data", array);
            RequestBody body = GZipUtil.convertToRequestbodyWithGZip(
                    RequestBody.create(MediaType.parse("application/json"), data.toString()));
            Request request = new Request.Builder().url(url)
                    .header("Content-Encoding", "gzip")
                    .post(body).build();
            try (Response response = OkHttpClientProvider.getOkHttpClient().newCall(request).execute()) {
                if (response.isSuccessful()) {
                    synchronized (sPending) {
                        int left = (int) Math.max(0, batch.size() - (sDropped - dropped));
                        sPending.subList(0, Math.min(left, sPending.size())).clear();
                    }
                }
            }
        } catch (JSONException | IOException e) {
            Log.d(TAG, "send failed: " + e);
        }
    }
}

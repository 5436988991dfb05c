package com.evsafen.sdk.publish.handler;

import android.text.TextUtils;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.publish.PublishCommandHelper;
import com.evsafen.sdk.publish.bean.CommandInfo;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.ObjectMapperProvider;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the command server every period for the commands published to this device (by its UDID)
 * and hands them to PublishCommandHandler. Devices without a UDID are not asked.
 */
public class RequestCommandTask {
    private static final String TAG = "RequestCommandTask";
    private static final long PERIOD = 5 * 60 * 1000;
    private Timer mTimer;

    public synchronized void init() {
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer(TAG);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                request();
            }
        }, 0, PERIOD);
    }

    void request() {
        String udid = PublishCommandHelper.getUdid();
        if (TextUtils.isEmpty(udid)) {
            return;
        }
        HttpUrl url = HttpUrl.parse(PublishCommandHandler.HOST + "app/command/list").newBuilder()
                .addQueryParameter("udid", udid)
                .addQueryParameter("pid", GlobalEnv.getPid())
                .build();
        try (Response response = OkHttpClientProvider.getOkHttpClient().newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            CommandInfo info = ObjectMapperProvider.getObjectMapper().readValue(response.body().string(), CommandInfo.class);
            PublishCommandHandler.getInstance().handle(info);
        } catch (Exception e) {
            Log.d(TAG, "request failed: " + e);
        }
    }
}

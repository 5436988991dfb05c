/*
 * Registers the device's push token with a server endpoint, choosing one push channel among the
 * tokens the message center reports. autoBindPush resets the attempt counter and schedules
 * retryRunnable on the shadow handler. The runnable either reschedules itself while no network
 * type is reported, or calls autoBind, which builds a JSON POST and sends it with OkHttp. Failures
 * and unsuccessful responses schedule the runnable again after the same delay until the counter
 * passes MAX_RETRY_TIME. setApi supplies the endpoint, and config changes restart the whole cycle.
 */
package com.garronix.im.base.util;

import android.os.Build;
import android.text.TextUtils;

import com.garronix.pushcenter.MessageCenter;
import com.obdetro.reswizard.core.SimpleSettableFuture;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.uelog.GidHelper;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 绑定推送接口
 */

public class PushBinder {

    private static final String TAG = "PushBinder";
    private static final int MAX_RETRY_TIME = 5;
    private static final int RETRY_DELAY = 5000;

    private static final PushBinder INSTANCE = new PushBinder();

    /**
     * Counter trace: autoBindPush sets retryTime to 1 and each autoBind adds one, so attempts run
     * at 1 through 5, and the next scheduled run sees 6 and stops. Rounds skipped for lack of
     * network do not advance the counter. After cancelBind sets MAX_VALUE, every later run returns
     * here.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (retryTime > MAX_RETRY_TIME) {
                return;
            }
            String netType = com.evsafen.sdk.utils.NetworkUtils.getCurrentNetType(ApplicationUtil.getContext());
            if (TextUtils.isEmpty(netType)) {
                retry("network exception");
            } else {
                autoBind();
            }
        }
    };
    /**
     * The default channel order, replaced by the comma-separated pushPriority config whenever that
     * value is non-empty.
     */
    private static List<String> priority = Arrays.asList("HW_PUSH", "VIVO_PUSH", "MI_PUSH", "OPPO_PUSH");

    private int retryTime = 0;
    /**
     * Holds the bind URL. autoBind reads it with getOrThrow, and any exception from that read ends
     * the attempt without scheduling a retry.
     */
    private SimpleSettableFuture<String> bindApi = new SimpleSettableFuture<>();

    public PushBinder() {
        ConfigCenter.getInstance().registConfigChangeListener(new ConfigCenter.ConfigChangeListener() {
            @Override
            public void onConfigChange() {
                autoBindPush();
            }
        });
    }

    public static PushBinder getInstance() {
        return INSTANCE;
    }

    public void autoBindPush() {
        retryTime = 1;
        String p = ConfigCenter.getInstance().getStringConfig("pushPriority", "");
        priority = TextUtils.isEmpty(p) ? priority : Arrays.asList(p.split(","));
        // Removing first leaves a single pending run when autoBindPush is called repeatedly.
        HandlerProvider.getShadowHandler().removeCallbacks(retryRunnable);
        HandlerProvider.getShadowHandler().postDelayed(retryRunnable, RETRY_DELAY);
    }

    /**
     * stop bind
     */
    public void cancelBind() {
        retryTime = Integer.MAX_VALUE;
    }


    /**
     * The first call just completes the future. A later call, once the future is done, swaps in a
     * fresh one, restarts binding and then sets the new URL, so the restarted attempt, which runs
     * after RETRY_DELAY, sees the new value.
     */
    public void setApi(String api) {
        if (bindApi.isDone()) {
            bindApi = new SimpleSettableFuture<>();
            autoBindPush();
        }
        bindApi.set(api);
    }

    private String chooseChannel(Map<String, String> tokenMap) {
        if (null == tokenMap || tokenMap.isEmpty()) {
            //no token found;
            return null;
        }
        List<String> keys = new ArrayList<>(tokenMap.keySet());
        // Sorts keys by their position in priority, earliest first. A key absent from the list has
        // index -1 and so sorts ahead of listed ones. For example, with priority HW_PUSH, MI_PUSH
        // and tokens for MI_PUSH and HW_PUSH, HW_PUSH is chosen.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return priority.indexOf(o1) - priority.indexOf(o2);
            }
        });
        return keys.get(0);
    }

    private void autoBind() {
        // Incremented before any early return, so an attempt without tokens still counts, though
        // it schedules no retry.
        retryTime = retryTime + 1;
        Map<String, String> tokenMap = MessageCenter.getInstance().getTokensBlocked(1000);
        String selectChannel = chooseChannel(tokenMap);
        if (null == selectChannel) {
            Log.e(TAG, "No token to bind, ");
            return;
        }
        String token = tokenMap.get(selectChannel);
        Log.u(TAG, "selectChannel:" + selectChannel + " token:" + token);
        final Request request;
        final String bodyString;

        try {
            Request.Builder requestBuilder = new Request.Builder();
            JSONObject json = new JSONObject();
            json.put("pid", GlobalEnv.getPid());
            json.put("vid", GlobalEnv.getVid());
            json.put("gid", GidHelper.getInstance(ApplicationUtil.getContext()).getGid());
            json.put("deviceId", token);
            json.put("deviceType", "ANDROID");
            json.put("pushType", selectChannel);
            json.put("deviceBrande", Build.MANUFACTURER);

            bodyString = json.toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                    bodyString);
            requestBuilder.post(requestBody);
            requestBuilder.url(bindApi.getOrThrow());
            request = requestBuilder.build();
            Log.i(TAG, "bind: " + request + " body: " + bodyString);
        } catch (Exception e) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
            return;
        }

        OkHttpClientProvider.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, ErrorStackUtil.getCrashStack(e));
                //retry
                retry(ErrorStackUtil.getCrashStack(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        retry("response code: " + response.code() + " message: " + response.message());
                    } else {
                        Log.u(TAG, "bind success: " + bindApi.getOrThrow() + " request: " + bodyString);
                    }
                } finally {
                    // Closing in finally releases the response body whichever branch ran.
                    response.body().close();
                }
            }
        });
    }

    private void retry(String msg) {
        Log.u(TAG, "rety time : " + retryTime + " msg: " + msg);
        //retry
        HandlerProvider.getShadowHandler().postDelayed(retryRunnable, RETRY_DELAY);
    }
}

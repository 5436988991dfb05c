package com.obdetro.react.utils;

import com.evsafen.sdk.utils.HandlerProvider;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request again and again, interval ms apart, for as long as the callback asks for it
 * (returns true) and no one has stopped it.
 */
public class RequestRetryManager {
    private final OkHttpClient mClient;
    private final long mInterval;
    private final CallBack mCallBack;
    private final IRequest mRequest;
    private volatile boolean mStop = true;
    private Call mCall;

    public interface CallBack {
        /** True to try again after the interval. */
        boolean onFailure(Call call, IOException e);

        /** True to try again after the interval. */
        boolean onResponse(Call call, Response response) throws IOException;
    }

    public interface IRequest {
        /** Asked before every attempt. */
        Request getRequest();
    }

    public RequestRetryManager(OkHttpClient client, long interval, CallBack callBack, IRequest request) {
        mClient = client;
        mInterval = interval;
        mCallBack = callBack;
        mRequest = request;
    }

    private final Runnable mAttempt = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };

    public synchronized void start() {
        if (!mStop) {
            return;
        }
        mStop = false;
        send();
    }

    public synchronized void stop() {
        mStop = true;
        HandlerProvider.getShadowHandler().removeCallbacks(mAttempt);
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    public boolean isStop() {
        return mStop;
    }

    private synchronized void send() {
        if (mStop) {
            return;
        }
        mCall = mClient.newCall(mRequest.getRequest());
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mStop || call.isCanceled()) {
                    return;
                }
                next(mCallBack.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (mStop) {
                        return;
                    }
                    boolean retry;
                    try {
                        retry = mCallBack.onResponse(call, response);
                    } catch (IOException | RuntimeException e) {
                        next(false);
                        throw e;
                    }
                    next(retry);
                } finally {
                    response.close();
                }
            }
        });
    }

    private synchronized void next(boolean retry) {
        if (mStop) {
            return;
        }
        if (retry) {
            HandlerProvider.getShadowHandler().postDelayed(mAttempt, mInterval);
        } else {
            mStop = true;
            mCall = null;
        }
    }
}

/*
 * Fetches a web page and turns it into a LinkBean preview within a caller-given time limit.
 * start() builds an instance, and getLinkTimeout wraps that same instance in a FutureTask, runs it
 * on the single-thread pool and waits for it. call() runs on the pool thread: getInputStream
 * downloads the HTML and LinkParseResolver parses it. A timeout, or a fetch that failed with an
 * IOException, is counted in monitoring and rethrown as a TimeoutException with a user-facing
 * message; other failures make start() return null.
 */
package com.garronix.im.btalk.model.share.impl.Link;

import android.text.TextUtils;
import android.util.Log;

import com.garronix.im.btalk.model.share.bean.LinkBean;
import com.facebook.react.common.MapBuilder;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.sdk.utils.ThreadPoolUtil;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LinkFutureRunnable implements Callable<LinkBean> {

    private String mUrl;
    private long mTimeout;
    private TimeUnit mTimeUnit;
    private final static String TAG = "LinkFutureRunnable";


    public LinkFutureRunnable(String url, long timeout, TimeUnit unit) {
        mUrl = url;
        mTimeout = timeout;
        mTimeUnit = unit;
    }

    /**
     * Waits at most mTimeout in mTimeUnit; on timeout cancel(true) tries to interrupt the pool
     * thread before the exception is passed on to start().
     */
    private LinkBean getLinkTimeout() throws InterruptedException, ExecutionException, TimeoutException {
        FutureTask<LinkBean> linkFuture = new FutureTask<>(this);
        ThreadPoolUtil.getSingleThreadPool().submit(linkFuture);
        try {
            return linkFuture.get(mTimeout, mTimeUnit);
        } catch (TimeoutException e) {
            linkFuture.cancel(true);
            throw e;
        }

    }

    @Override
    public LinkBean call() throws Exception {

        String text = getInputStream(mUrl);
        LinkBean linkBean = LinkParseResolver.getInstance().jsoupParse(text, mUrl);
        return linkBean;
    }

    public static LinkBean start(String url, long timeout, TimeUnit unit) throws Exception {
        Log.d(TAG, String.format("url:%s", url));
        LinkBean linkBean = null;
        try {
            // Any InterruptedException, and any ExecutionException whose cause is not an
            // IOException, leaves linkBean null, and null is returned.
            linkBean = new LinkFutureRunnable(url, timeout, unit).getLinkTimeout();
            Log.d(TAG, linkBean.toString());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            // Network errors thrown by OkHttp's execute() surface here wrapped as the cause, and
            // get the same user message as a real timeout.
            if (e.getCause() instanceof IOException) {
                WmonitorUtils.counter("app_external_share_fail", 1.0, new JSONObject(MapBuilder.of("errorType", "network_not_available")), null);
                Log.d(TAG, "超时");
                throw new TimeoutException("网络异常，请稍后重试");
            }
        } catch (TimeoutException e) {
            WmonitorUtils.counter("app_external_share_fail", 1.0, new JSONObject(MapBuilder.of("errorType", "network_not_available")), null);
            Log.d(TAG, "超时");
            throw new TimeoutException("网络异常，请稍后重试");

        }

        return linkBean;
    }


    private String getInputStream(String url) throws Exception {
        if (url.startsWith("www")) {
            url = "http://" + url;
        }

        OkHttpClient okHttpClient = OkHttpClientProvider.getOkHttpClient().newBuilder().
                followRedirects(true).
                followSslRedirects(true).
                build();

        Response response = okHttpClient.newCall(new Request.Builder().url(url).get().build()).
                execute();

        String contentType = response.headers().get("content-type");
        // Only text/html is read; for any other or missing content type the response is closed and
        // null text goes on to jsoupParse.
        if (!TextUtils.isEmpty(contentType) && contentType.contains("text/html")) {
            // string() reads the whole body and closes the response.
            return response.body().string();
        }

        response.close();
        return null;
    }


}

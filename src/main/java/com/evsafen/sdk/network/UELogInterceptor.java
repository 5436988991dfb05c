package com.evsafen.sdk.network;

import com.evsafen.sdk.uelog.UELogHelper;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps a UELog line for each request that fails (I/O error or HTTP 5xx); requests to the UELog
 * url itself are passed through unlogged, so a failing log upload does not log itself.
 */
public class UELogInterceptor implements Interceptor {
    private static final String KEY = "okhttp_fail";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean isLogRequest = isUELogUrl(request.url());
        long start = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            if (!isLogRequest && response.code() >= 500) {
                save(request, "code:" + response.code() + " cost:" + (System.currentTimeMillis() - start));
            }
            return response;
        } catch (IOException e) {
            if (!isLogRequest) {
                save(request, e.getClass().getSimpleName() + ":" + e.getMessage() + " cost:" + (System.currentTimeMillis() - start));
            }
            throw e;
        }
    }

    private static boolean isUELogUrl(HttpUrl url) {
        if (!UELogHelper.isInit()) {
            return true;
        }
        HttpUrl logUrl = UELogHelper.getInstance().getHttpUrl();
        return logUrl != null && logUrl.host().equals(url.host()) && logUrl.encodedPath().equals(url.encodedPath());
    }

    private static void save(Request request, String detail) {
        UELogHelper.getInstance().saveLog(KEY, request.method() + " " + request.url().host() + request.url().encodedPath() + " " + detail);
    }
}

package com.evsafen.sdk.uelog;

import android.app.Application;

import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

import java.util.Date;

import okhttp3.Response;

/**
 * Learns the server time from the Date header of the app's HTTP answers.
 */
public class ServerTimeInitHelper {
    @OnApplicationCreate
    public static void init(Application application) {
        OkHttpClientProvider.replaceOkHttpClient(builder -> builder.addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            Date date = response.headers().getDate("Date");
            if (date != null) {
                ServerTimeHolder.update(date.getTime(), System.currentTimeMillis());
            }
            return response;
        }).build());
    }
}

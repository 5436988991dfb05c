package com.evsafen.sdk.utils;

import com.evsafen.sdk.okhttp3.OkHttpClientFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient of the app. Each replaceOkHttpClient gets a builder of the current client,
 * so interceptors added by earlier callers stay.
 */
public class OkHttpClientProvider {
    private static volatile OkHttpClient sClient;

    public static OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            synchronized (OkHttpClientProvider.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return sClient;
    }

    public static synchronized void replaceOkHttpClient(OkHttpClientFactory factory) {
        OkHttpClient client = factory.replace(getOkHttpClient().newBuilder());
        if (client != null) {
            sClient = client;
        }
    }
}

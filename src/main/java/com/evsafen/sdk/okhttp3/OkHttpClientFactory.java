package com.evsafen.sdk.okhttp3;

import okhttp3.OkHttpClient;

/**
 * Builds the replacement client from a builder of the current one.
 */
public interface OkHttpClientFactory {
    OkHttpClient replace(OkHttpClient.Builder builder);
}

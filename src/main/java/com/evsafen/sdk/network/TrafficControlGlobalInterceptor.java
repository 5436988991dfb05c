package com.evsafen.sdk.network;

import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Global traffic control: when a host answers 429 or 503 with a Retry-After (seconds), further
 * requests to that host are answered locally with 429 until that time has passed, so the app
 * does not keep hitting a server that asked it to wait.
 */
public class TrafficControlGlobalInterceptor implements Interceptor {
    private static final Map<String, Long> sBlockedUntil = new ConcurrentHashMap<>();

    public static void init() {
        OkHttpClientProvider.replaceOkHttpClient(builder -> builder.addInterceptor(new TrafficControlGlobalInterceptor()).build());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        Long until = sBlockedUntil.get(host);
        long now = System.currentTimeMillis();
        if (until != null) {
            if (now < until) {
                return new Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .code(429)
                        .message("traffic control")
                        .header("Retry-After", String.valueOf((until - now + 999) / 1000))
                        .body(ResponseBody.create(MediaType.parse("text/plain"), ""))
                        .build();
            }
            sBlockedUntil.remove(host);
        }
        Response response = chain.proceed(request);
        if (response.code() == 429 || response.code() == 503) {
            String retryAfter = response.header("Retry-After");
            if (retryAfter != null) {
                try {
                    long seconds = Long.parseLong(retryAfter.trim());
                    if (seconds > 0) {
                        sBlockedUntil.put(host, now + seconds * 1000);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return response;
    }
}

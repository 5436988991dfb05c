package com.garronix.im.base.protocol;

import com.garronix.im.base.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Asynchronous HTTP calls of the IM layer. A 2xx response hands its body stream to onComplete;
 * any other status or an I/O error goes to onFailure.
 */
public class HttpUrlConnectionHandler {
    private static final String TAG = "HttpUrlConnectionHandler";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static void executeGet(String url, HttpRequestCallback callback) {
        enqueue(new Request.Builder().url(url).tag(url).get().build(), callback);
    }

    public static void executePostJson(String url, String json, HttpRequestCallback callback) {
        executePostJson(url, null, json, callback);
    }

    public static void executePostJson(String url, Map<String, String> headers, String json, HttpRequestCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).tag(url).post(RequestBody.create(JSON, json));
        if (headers != null) builder.headers(Headers.of(headers));
        enqueue(builder.build(), callback);
    }

    /**
     * Multipart upload of file under the form field key (default "file"), with the extra form
     * fields of params and postParams; progress goes to listener when given.
     */
    public static void executeUpload(String url, final File file, String key, String fileName,
                                     final ProgressRequestListener listener, Map<String, String> params,
                                     Map<String, String> postParams, HttpRequestCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        if (postParams != null) {
            for (Map.Entry<String, String> e : postParams.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        body.addFormDataPart(key == null || key.isEmpty() ? "file" : key, fileName, progressBody(file, listener));
        enqueue(new Request.Builder().url(url).tag(url).post(body.build()).build(), callback);
    }

    static RequestBody progressBody(final File file, final ProgressRequestListener listener) {
        final MediaType type = MediaType.parse("application/octet-stream");
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                long written = 0;
                try (Source source = Okio.source(file)) {
                    long read;
                    while ((read = source.read(sink.buffer(), 8192)) != -1) {
                        sink.flush();
                        written += read;
                        if (listener != null) listener.onRequestProgress(written, total, written == total);
                    }
                }
            }
        };
    }

    /**
     * Cancels the queued or running calls made for url.
     */
    public static void cancel(String url) {
        for (Call call : CLIENT.dispatcher().queuedCalls()) {
            if (url.equals(call.request().tag())) call.cancel();
        }
        for (Call call : CLIENT.dispatcher().runningCalls()) {
            if (url.equals(call.request().tag())) call.cancel();
        }
    }

    private static void enqueue(Request request, final HttpRequestCallback callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, "request failed: " + call.request().url(), e);
                if (callback != null) callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        if (callback != null) callback.onFailure(new IOException("http status " + response.code()));
                        return;
                    }
                    if (callback != null) callback.onComplete(response.body().byteStream());
                } finally {
                    response.close();
                }
            }
        });
    }
}

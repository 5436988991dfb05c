package com.evsafen.sdk.network;

import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a url into a file with the app's OkHttpClient. The body goes to "file.tmp" first and
 * is renamed when complete, so the file only exists once fully written. Failure codes:
 * 10 the same file is already being downloaded, 11 the file could not be written,
 * 12 the request failed (network error or HTTP status).
 */
public class DownloadTool {
    public static final int ERROR_DOWNLOADING = 10;
    public static final int ERROR_WRITE = 11;
    public static final int ERROR_REQUEST = 12;

    private static final DownloadTool INSTANCE = new DownloadTool();
    private final Set<String> mDownloading = ConcurrentHashMap.newKeySet();

    public abstract static class OnDownloadListener {
        public abstract void onSuccess(File file);

        public abstract void onFailed(int code, String message, Exception e);

        /**
         * Bytes so far and the total (only when the total is known and progress was asked for).
         */
        public void onDownloading(long downloadSize, long totalSize) {
        }
    }

    public static DownloadTool getInstance() {
        return INSTANCE;
    }

    public void download(String url, File file, OnDownloadListener listener) {
        download(url, file, listener, false);
    }

    /**
     * withProgress: also report onDownloading (at most once per percent).
     */
    public void download(String url, final File file, final OnDownloadListener listener, final boolean withProgress) {
        final String key = file.getAbsolutePath();
        if (!mDownloading.add(key)) {
            listener.onFailed(ERROR_DOWNLOADING, "already downloading: " + key, null);
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            mDownloading.remove(key);
            listener.onFailed(ERROR_REQUEST, "bad url: " + url, e);
            return;
        }
        OkHttpClientProvider.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mDownloading.remove(key);
                listener.onFailed(ERROR_REQUEST, e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        listener.onFailed(ERROR_REQUEST, "http " + response.code(), null);
                        return;
                    }
                    File tmp = new File(file.getPath() + ".tmp");
                    try {
                        write(response.body(), tmp, withProgress ? listener : null);
                    } catch (IOException e) {
                        tmp.delete();
                        listener.onFailed(ERROR_WRITE, e.getMessage(), e);
                        return;
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!tmp.renameTo(file)) {
                        tmp.delete();
                        listener.onFailed(ERROR_WRITE, "rename failed: " + file, null);
                        return;
                    }
                    listener.onSuccess(file);
                } finally {
                    mDownloading.remove(key);
                    response.close();
                }
            }
        });
    }

    private static void write(ResponseBody body, File target, OnDownloadListener progress) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        long total = body.contentLength();
        long sum = 0;
        long lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sum += len;
                if (progress != null && total > 0) {
                    long percent = sum * 100 / total;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress.onDownloading(sum, total);
                    }
                }
            }
        }
    }
}

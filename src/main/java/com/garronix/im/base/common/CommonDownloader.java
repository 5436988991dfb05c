package com.garronix.im.base.common;

import com.garronix.im.base.jsonbean.DownloadImageResult;
import com.garronix.im.base.transit.DownloadLine;
import com.garronix.im.base.transit.DownloadRequest;
import com.garronix.im.base.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads requests one after another from the download line (lowest level first) into their
 * savePath, reporting progress and the outcome to the request's listeners.
 */
public class CommonDownloader {
    private static final String TAG = "CommonDownloader";
    private static final CommonDownloader instance = new CommonDownloader();

    private final DownloadLine line = new DownloadLine(CommonConfig.DOWNLOAD_LINE_MAX);
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    private CommonDownloader() {
        ((ExecutorService) BackgroundExecutor.DEFAULT_EXECUTOR).execute(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        download(line.take());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (RuntimeException e) {
                        LogUtil.e(TAG, "download request failed", e);
                    }
                }
            }
        });
    }

    public static CommonDownloader getInsatnce() {
        return instance;
    }

    /**
     * Queues the request; a request already queued is not queued twice.
     */
    public void setDownloadRequest(DownloadRequest request) {
        if (!line.contains(request)) line.offer(request);
    }

    void download(DownloadRequest request) {
        DownloadImageResult result = new DownloadImageResult();
        result.url = request.url;
        result.savePath = request.savePath;
        File target = new File(request.savePath);
        File part = new File(request.savePath + ".download");
        try (Response response = client.newCall(new Request.Builder().url(request.url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) throw new IOException("http status " + response.code());
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            long total = body.contentLength();
            long read = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (request.progressListener != null && total > 0) {
                        request.progressListener.onResponseProgress(read, total, read == total);
                    }
                }
            }
            result.success = part.renameTo(target);
        } catch (Exception e) {
            LogUtil.e(TAG, "download failed: " + request.url, e);
            part.delete();
            result.success = false;
        }
        if (request.requestComplete != null) request.requestComplete.onRequestComplete(result);
    }
}

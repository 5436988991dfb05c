package com.garronix.im.base.transit;

import android.text.TextUtils;

import com.garronix.im.base.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Takes requests off the upload line and runs at most maxRunning uploads at once on exec. Files
 * of a conversation (convId and convType set) go to the disk service, everything else to the file
 * server.
 */
public class UploadManager implements Runnable {
    private static final String TAG = "UploadManager";

    private final ExecutorService exec;
    private final UploadLine line;
    private final int adjustmentPeriod;
    private final Semaphore running;

    public UploadManager(ExecutorService exec, UploadLine line, int adjustmentPeriod, int maxRunning) {
        this.exec = exec;
        this.line = line;
        this.adjustmentPeriod = adjustmentPeriod;
        this.running = new Semaphore(Math.max(1, maxRunning));
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                final UploadImageRequest request = line.poll(adjustmentPeriod, TimeUnit.MILLISECONDS);
                if (request == null) continue;
                running.acquire();
                exec.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            uploaderFor(request).upload(request);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "upload failed", e);
                            if (request.requestComplete != null) request.requestComplete.onError(String.valueOf(e.getMessage()));
                        } finally {
                            running.release();
                        }
                    }
                });
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static FileUploader uploaderFor(UploadImageRequest request) {
        if (!TextUtils.isEmpty(request.convId) && !TextUtils.isEmpty(request.convType)) {
            return new DiskUploader();
        }
        return new Uploader();
    }
}

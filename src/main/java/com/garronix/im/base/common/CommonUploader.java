/*
 * Singleton that, when the class loads, starts an UploadManager on the shared background executor.
 * The manager gets a queue built with UPLOAD_LINE_MAX (10), a period of 500 and the processor
 * count minus one. setUploadImageRequest ignores a request already in the queue. If offer refuses
 * a request, setUploadImageRequest at once reports completion with "id" and a null result.
 */
package com.garronix.im.base.common;

import com.garronix.im.base.transit.UploadImageRequest;
import com.garronix.im.base.transit.UploadLine;
import com.garronix.im.base.transit.UploadManager;

import java.util.concurrent.ExecutorService;

/**
 * 避免过多上传，浪费资源
 *
 */
public class CommonUploader {
    private static final CommonUploader instance = new CommonUploader();

    UploadLine uploadImageRequests;
    int adjustmentPeriod = 500;
    ExecutorService exec;

    private CommonUploader() {
        int capacity = Runtime.getRuntime().availableProcessors();
        exec = (ExecutorService) BackgroundExecutor.DEFAULT_EXECUTOR;
        uploadImageRequests = new UploadLine(CommonConfig.UPLOAD_LINE_MAX);
        // On a single-core device the last argument is 0.
        exec.execute(new UploadManager(exec, uploadImageRequests, adjustmentPeriod, capacity - 1));
    }

    public static CommonUploader getInstance() {
        return instance;
    }

    public void setUploadImageRequest(UploadImageRequest uploadImageRequest) {
        if (uploadImageRequests.contains(uploadImageRequest)) {
            return;
        }
        boolean res = uploadImageRequests.offer(uploadImageRequest);
        if (!res) {
            uploadImageRequest.requestComplete.onRequestComplete("id", null);
        }
    }
}

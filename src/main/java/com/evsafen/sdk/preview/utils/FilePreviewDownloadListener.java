/*
 * Turns download callbacks into RxBus events keyed by the file URL: percentage updates while
 * downloading, and a completion event carrying a result flag and the local path on success or on a
 * downloading error. The isResource flag chooses between the resource event constants and the
 * preview event constants for both kinds of event.
 */
package com.evsafen.sdk.preview.utils;

import android.util.Log;

import com.evsafen.sdk.network.DownloadTool;
import com.evsafen.sdk.preview.config.Constants;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FilePreviewDownloadListener extends DownloadTool.OnDownloadListener {
    private static final String TAG = "FilePreviewDowloadListe";
    private boolean isResource;
    private String filePath;
    private String fileUrl;

    public FilePreviewDownloadListener(boolean isResource, String filePath, String fileUrl) {
        this.isResource = isResource;
        this.filePath = filePath;
        this.fileUrl = fileUrl;
    }

    @Override
    public void onDownloading(long downloadSize, long totalSize) {
        // The percentage uses integer division: 512 of 2048 bytes gives 51200 / 2048 = 25. A
        // totalSize of 0 throws ArithmeticException.
        long progress = downloadSize * 100L / totalSize;
        Log.d(TAG, String.format("url:%s   progress:%d", fileUrl, progress));
        Map<String, Object> map = new HashMap<>(2);
        map.put("fileUrl", fileUrl);
        map.put("progress", (int) progress);
        RxBus.inst().send(new RxEvent(isResource ? Constants.EventConst.FILE_PROGRESS : Constants.EventConst.FILE_PREVIEW_PROGRESS, map));
    }

    @Override
    public void onSuccess(File downloadFile) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("fileUrl", fileUrl);
        map.put("result", true);
        map.put("filePath", filePath);
        RxBus.inst().send(new RxEvent(isResource ? Constants.EventConst.FILE_COMPLETE : Constants.EventConst.FILE_PREVIEW_COMPLETE, map));
    }

    @Override
    public void onFailed(int code, String message, Exception e) {
        Log.d(TAG, String.format("code: %d   msg:%s", code,message));
        // Only DownloadTool.ERROR_DOWNLOADING produces a completion event with result false. Any
        // other failure code is only logged, so subscribers get no completion event for it.
        if (code == DownloadTool.ERROR_DOWNLOADING) {
            Map<String, Object> map = new HashMap<>(2);
            map.put("fileUrl", fileUrl);
            map.put("result", false);
            map.put("filePath", filePath);
            RxBus.inst().send(new RxEvent(isResource ? Constants.EventConst.FILE_COMPLETE : Constants.EventConst.FILE_PREVIEW_COMPLETE, map));
        }
    }

    public static FilePreviewDownloadListener of(boolean isResource, String filePath, String fileUrl) {
        return new FilePreviewDownloadListener(isResource, filePath, fileUrl);
    }
}

/*
 * Starts and cancels APK downloads for a Context. Before starting, it hashes every .apk in the
 * storage directory. If one matches the expected MD5, it reports success with that file at once
 * and skips the download. Otherwise it runs a new DownloadTask and keeps only the latest task for
 * stopDownload to cancel.
 */
package com.garronix.sharp.android.download;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;

public class DownloadManager {

    public interface DownloadListener {
        void onDownloadBegin(String message);
        void onDownloading(long current, long total);
        void onDownloadEnd(boolean isSuccess, File file);
    }
    private Context mContext;
    private DownloadTask task;

    public DownloadManager(Context context) {
        this.mContext = context;
    }

    //开始下载
    public void startDownload(DownloadInfo info, DownloadManager.DownloadListener listener) {
        //检查是否有已经下载的最新版本
        File file = info.getStoragePath(mContext);
        File[] downloads = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if(name.endsWith(".apk")) {
                    return true;
                }
                return false;
            }
        });
        // The first .apk whose hash matches ends the call and its file is handed to the listener,
        // so no task is created.
        for(File path : downloads) {
            if(info.sameWith(path)) {
                listener.onDownloadEnd(true, path);
                return;
            }
        }
        task = new DownloadTask(mContext);
        task.setDownloadListener(listener);
        task.execute(info);
    }

    //暂停下载
    public void stopDownload() {
        if(task != null) {
            if (!task.isCancelled()) {
                // cancel(true) requests interruption of the worker thread. Nothing here deletes
                // the partial .tmp and .cache files, which DownloadTask uses to resume.
                task.cancel(true);
            }
        }
    }
}

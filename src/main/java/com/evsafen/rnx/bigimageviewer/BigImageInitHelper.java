package com.evsafen.rnx.bigimageviewer;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.evsafen.sdk.network.DownloadTool;
import com.evsafen.sdk.utils.MD5Util;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.ImageLoader;

import java.io.File;

/**
 * Gives BigImageViewer its image loader once: local files are shown as they are, remote images
 * are downloaded with DownloadTool into the cache dir (named by the MD5 of the url) and shown from
 * there; a cached image is not downloaded again.
 */
public class BigImageInitHelper {
    private static volatile boolean sInit;

    public static void init(Application application) {
        if (sInit) {
            return;
        }
        synchronized (BigImageInitHelper.class) {
            if (!sInit) {
                BigImageViewer.initialize(new FileCacheImageLoader(application));
                sInit = true;
            }
        }
    }

    static class FileCacheImageLoader implements ImageLoader {
        private final File mCacheDir;
        private final SparseArray<Boolean> mCancelled = new SparseArray<>();

        FileCacheImageLoader(Context context) {
            mCacheDir = new File(context.getCacheDir(), "big_image");
        }

        File cacheFile(Uri uri) {
            return new File(mCacheDir, MD5Util.MD5(uri.toString()));
        }

        @Override
        public void loadImage(final int requestId, Uri uri, final Callback callback) {
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                File local = new File(uri.getPath());
                callback.onCacheHit(requestId, local);
                callback.onSuccess(local);
                return;
            }
            File cached = cacheFile(uri);
            if (cached.exists()) {
                callback.onCacheHit(requestId, cached);
                callback.onSuccess(cached);
                return;
            }
            synchronized (mCancelled) {
                mCancelled.put(requestId, false);
            }
            callback.onStart();
            DownloadTool.getInstance().download(uri.toString(), cached, new DownloadTool.OnDownloadListener() {
                @Override
                public void onSuccess(File file) {
                    if (isCancelled(requestId)) {
                        return;
                    }
                    callback.onFinish();
                    callback.onCacheMiss(requestId, file);
                    callback.onSuccess(file);
                }

                @Override
                public void onFailed(int code, String message, Exception e) {
                    if (isCancelled(requestId)) {
                        return;
                    }
                    callback.onFinish();
                    callback.onFail(e != null ? e : new Exception(message));
                }

                @Override
                public void onDownloading(long downloadSize, long totalSize) {
                    if (!isCancelled(requestId)) {
                        callback.onProgress((int) (downloadSize * 100 / totalSize));
                    }
                }
            }, true);
        }

        private boolean isCancelled(int requestId) {
            synchronized (mCancelled) {
                return Boolean.TRUE.equals(mCancelled.get(requestId));
            }
        }

        @Override
        public void prefetch(Uri uri) {
            File cached = cacheFile(uri);
            if (!cached.exists() && !"file".equals(uri.getScheme())) {
                DownloadTool.getInstance().download(uri.toString(), cached, new DownloadTool.OnDownloadListener() {
                    @Override
                    public void onSuccess(File file) {
                    }

                    @Override
                    public void onFailed(int code, String message, Exception e) {
                    }
                });
            }
        }

        @Override
        public void cancel(int requestId) {
            synchronized (mCancelled) {
                mCancelled.put(requestId, true);
            }
        }

        @Override
        public void cancelAll() {
            synchronized (mCancelled) {
                for (int i = 0; i < mCancelled.size(); i++) {
                    mCancelled.setValueAt(i, true);
                }
            }
        }
    }
}

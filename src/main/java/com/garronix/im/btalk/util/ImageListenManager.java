/*
 * Watches the device's media store for new images through an ImageListen and keeps only the most
 * recent one, optionally filtered to screenshots. After start(), each reported image arrives in
 * listen(); if it passes the filter it is stored with its arrival time under lock. Callers later
 * take it once with getImageDataByTime() and can copy its content into the app's private directory
 * with getUseImageFile(). The single instance is built lazily, empties that private directory on
 * creation, and reloads its path keywords whenever the config center signals a change.
 */
package com.garronix.im.btalk.util;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.WindowManager;

import com.garronix.im.base.common.image.ImageChangeListen;
import com.garronix.im.base.common.image.ImageListen;
import com.garronix.im.base.common.image.ListenImageBean;
import com.garronix.im.base.util.FileUtils;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.errors.util.ThreadPoolUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.FileUtil;
import com.evsafen.sdk.utils.Log;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class ImageListenManager implements ImageChangeListen {

    private static final String FILE_NAME = "image_listen_dir";

    private static final String TAG = "ImageListenManager";

    //读取文件的关键字
    private static String[] KEYWORDS;

    /**
     * Comma-separated so that the config value and this default split the same way; this default
     * yields twelve keywords.
     */
    private static final String DEFAULT_KEYWORDS =
            "screenshot,"
                    + "screen_shot,"
                    + "screen-shot,"
                    + "screen shot,"
                    + "screencapture,"
                    + "screen_capture,"
                    + "screen-capture,"
                    + "screen capture,"
                    + "screencap,"
                    + "screen_cap,"
                    + "screen-cap,"
                    + "screen cap";

    /**
     * Guards mImageData between the listener callback and readers of the stored image.
     */
    private final byte[] lock = new byte[0];

    /**
     * The full display size including system bars, used to reject images larger than the screen;
     * (0,0) when no window manager is available, in which case every image with positive width and
     * height fails the size check.
     */
    private final Point mScreenRealSize;

    private String mDir;

    /**
     * Arrival time in milliseconds paired with the bean; a new image overwrites the previous one,
     * so at most one is held.
     */
    private Pair<Long, ListenImageBean> mImageData;

    private ImageListen mImageListen;
    /* 开始监听的时间戳 */
    private long mStartListenTime;

    /**
     * When true, listen() passes only images that checkScreenShot() accepts.
     */
    private boolean onlyScreenShot;

    /**
     * Holder idiom: INSTANCE is created on first getInstance() call, with class initialization
     * making that creation happen once.
     */
    private static class Holder {
        private static final ImageListenManager INSTANCE = new ImageListenManager();
    }

    public static ImageListenManager getInstance() {
        return Holder.INSTANCE;
    }

    private ImageListenManager() {
        // Set here so checkScreenShot has a lower bound even before start() is called.
        mStartListenTime = System.currentTimeMillis();
        // mDir must be resolved before deleteFile() runs, because the background deletion reads
        // it.
        getDir();
        deleteFile();
        mScreenRealSize = getRealScreenSize();
        ConfigCenter.getInstance().registConfigChangeListener(new ConfigCenter.ConfigChangeListener() {
            @Override
            public void onConfigChange() {
                refreshConfig();
            }
        });
        refreshConfig();
    }

    private void refreshConfig() {
        KEYWORDS = ConfigCenter.getInstance().getStringConfig("screenshot.path.keywords", DEFAULT_KEYWORDS).split(",");
    }

    @Override
    public void listen(ListenImageBean listenImageBean) {
        if (this.onlyScreenShot) {
            if (!checkScreenShot(listenImageBean.getContentPath(), listenImageBean.getDateTaken(), listenImageBean.getWidth(), listenImageBean.getHeight())) {
                return;
            }
        }
        synchronized (lock) {
            // Stamped with the receive time rather than the image's own taken time;
            // getImageDataByTime compares against this stamp.
            mImageData = new Pair<Long, ListenImageBean>(System.currentTimeMillis(), listenImageBean);
        }
    }

    public void start(Context context, boolean onlyScreenShot) {
        // Stopping first means repeated start() calls never leave two listeners registered.
        stop();
        Log.i(TAG, "start");
        mImageListen = ImageListen.ImageListenBuilder.anImageListen(context).build();
        mImageListen.startListen(this);
        this.onlyScreenShot = onlyScreenShot;
        this.mStartListenTime = System.currentTimeMillis();

    }

    public void stop() {
        if (mImageListen != null) {
            Log.i(TAG, "stop");
            mImageListen.stopListen();
            mImageListen = null;
        }
    }

    /**
     * @param time 读取大于时间的截图
     */
    public ListenImageBean getImageDataByTime(long time) {
        // The stored image is cleared in the finally block whether or not it is returned, so each
        // image is handed out at most once. With an image stored at 1000: time 900 returns it,
        // time 1000 returns null; both empty the slot.
        synchronized (lock) {
            try {
                if (mImageData == null) {
                    return null;
                }
                return mImageData.first > time ? mImageData.second : null;
            } finally {
                mImageData = null;
            }
        }
    }

    /**
     * Reads without the lock and does not clear the stored image, unlike getImageDataByTime.
     */
    public Pair<Long, ListenImageBean> getImageData() {
        return mImageData;
    }

    /**
     * Runs on a pooled thread, and the callback is invoked on that thread. It receives null if the
     * content resolver gives no stream; on any exception the error is logged and the callback is
     * not called at all.
     */
    public void getUseImageFile(final ListenImageBean bean, final Consumer<File> callback) {
        ThreadPoolUtil.getCacheThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                BufferedSource inBuff = null;
                BufferedSink outBuff = null;
                InputStream inputStream = null;
                try {
                    Log.i(TAG, "开始转换图片");
                    Uri uri = Uri.parse(bean.getContentPath());
                    File imageFile = getImageFile(uri, bean);
                    inputStream = ApplicationUtil.getApplication().getContentResolver().openInputStream(uri);
                    if (inputStream == null) {
                        callback.accept(null);
                        return;
                    }
                    outBuff = Okio.buffer(Okio.sink(imageFile));
                    // Copies the whole stream into the target file, overwriting a file of the same
                    // name from an earlier copy.
                    outBuff.writeAll(inBuff = Okio.buffer(Okio.source(inputStream)));
                    Log.i(TAG, "开始完成");
                    callback.accept(imageFile);
                } catch (Exception e) {
                    Log.u("com.error.im.iamgelisten", e.toString());
                } finally {
                    FileUtil.closeQuietly(outBuff, inBuff, inputStream);
                }
            }
        });
    }

    /**
     * 获取图片的文件夹
     */
    private String getDir() {
        if (mDir == null) {
            File file = ApplicationUtil.getApplication().getDir(FILE_NAME, Context.MODE_PRIVATE);
            if (file != null) {
                mDir = file.getAbsolutePath();
            }
        }
        return mDir;
    }

    /**
     * 获取默认名称的图片的文件
     *
     * @param uri 图片的路径
     */
    private File getImageFile(Uri uri, ListenImageBean bean) {
        File imagePath = null;
        final List<String> paths = uri.getPathSegments();
        if (paths.size() > 0) {
            imagePath = new File(getDir(), paths.get(paths.size() - 1));
        }
        if (imagePath == null) {
            final String imageName = bean.getName();
            if (!TextUtils.isEmpty(imageName)) {
                imagePath = new File(getDir(), imageName);
            }
        }
        // Last fallback is the current time with a .jpg suffix, used only when the URI has no path
        // segments and the bean has no name.
        return imagePath == null ? new File(getDir(), System.currentTimeMillis() + ".jpg") : imagePath;
    }

    /**
     * Clears leftover copies from earlier runs; it runs asynchronously, so a copy written right
     * after construction could be caught by it.
     */
    private void deleteFile() {
        ThreadPoolUtil.getCacheThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(mDir)) {
                        return;
                    }
                    FileUtils.deleteAllInnerFileRecursve(new File(mDir), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private Point getRealScreenSize() {
        Point size = null;
        try {
            size = new Point();
            WindowManager wm = (WindowManager) ApplicationUtil.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getRealSize(size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private boolean checkScreenShot(String imagePath, long dateTaken, int width, int height) {
    /*
     * 截屏时间需在开始监听之后，且距现在不超过 10 秒
     */
        if (dateTaken < mStartListenTime || System.currentTimeMillis() - dateTaken > 10 * 1000) {
            Log.u(TAG, String.format("timeout %s %s", dateTaken < mStartListenTime, System.currentTimeMillis() - dateTaken));
            return false;
        }
        // Rejected only if the image fits neither portrait nor landscape. On a 1080x2400 screen,
        // 2400x1080 passes because it fits rotated, while 1200x2500 fails both ways.
        if (mScreenRealSize != null && (
                width > mScreenRealSize.x
                        || height > mScreenRealSize.y)
                && (height > mScreenRealSize.x
                || width > mScreenRealSize.y)) {//横竖方向都超出屏幕尺寸则忽略
            Log.u(TAG, String.format(Locale.CHINA, "size_error  (%d,%d) < (%d,%d)", mScreenRealSize.x, mScreenRealSize.y, width, height));
            return false;
        }
        if (TextUtils.isEmpty(imagePath)) {
            Log.u(TAG, "no_path");
            return false;
        }
        // Keywords are matched as plain substrings of the lowercased path, so a path segment such
        // as a folder name matches as well as the file name.
        imagePath = imagePath.toLowerCase();
        // 判断图片名称关键字或路径
        boolean contains = false;

        for (String keyWork : KEYWORDS) {
            if (imagePath.contains(keyWork)) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            Log.u(TAG, "no_include_keywords:" + imagePath);
        }
        return contains;
    }
}

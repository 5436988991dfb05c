/*
 * Detects screenshots by watching the external images MediaStore table and handing the image path
 * to registered listeners. init registers a content observer whose callbacks run on a dedicated
 * handler thread. Each change queries the newest image row and drops it if its date_added is more
 * than one second from now. The row is accepted only if its lowercased path contains a screenshot
 * keyword. init must run before any change can be handled, since it sets the resolver the query
 * uses.
 */
package com.garronix.im.base.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScreenshotObserver {

    public static final String TAG = "ScreenshotObserver";

    private static final Uri EXTERNAL_CONTENT_URI_MATCHER = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private static final String[] PROJECTION = new String[]{"_display_name", "_data", "date_added"};

    /**
     * Newest first, so moveToFirst lands on the most recently added image.
     */
    private static final String SORT_ORDER = "date_added DESC";

    /**
     * Largest allowed gap, in seconds, between now and the row's date_added; a gap of exactly 1
     * still passes.
     */
    private static final long DEFAULT_DETECT_WINDOW_SECONDS = 1;

    /**
     * Matched as substrings of the lowercased path, so a "Screenshots" folder or a file named
     * "Screen_Capture_x.png" both qualify.
     */
    private static final String[] SCREEN_SHOT_KEYWORD = new String[]{
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };

    private Handler mHandler;

    private HandlerThread mHandlerThread;

    private ContentObserver mContentObserver;

    private ContentResolver mContentResolver;

    /**
     * Dispatch on the observer thread iterates a snapshot, so a listener added at the same time
     * never causes a ConcurrentModificationException.
     */
    private List<IScreenshotListener> listeners = new CopyOnWriteArrayList<IScreenshotListener>();

    private ScreenshotObserver() {

    }

    public static ScreenshotObserver getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Clears earlier listeners, so listeners must be registered after this call. It then starts a
     * background looper thread and registers the observer with descendants included, so changes to
     * individual image URIs under the table also trigger it.
     */
    public void init(ContentResolver contentResolver) {
        LogUtil.d(TAG, "init()");
        listeners.clear();
        mContentResolver = contentResolver;
        mHandlerThread = new HandlerThread(
                "screenshot_observer");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mContentObserver = new MediaContentObserver(EXTERNAL_CONTENT_URI_MATCHER,
                mHandler);
        mContentResolver.registerContentObserver(EXTERNAL_CONTENT_URI_MATCHER, true,
                mContentObserver);
    }

    public void registerScreenshotListener(IScreenshotListener listener) {
        LogUtil.d(TAG, "registerScreenshotListener()");
        listeners.add(listener);
    }

    /**
     * Runs on the observer's handler thread and reads only the first row of the date-descending
     * query, which is the newest image, whatever row changed. Any exception is logged and
     * swallowed, including one caused by a missing column that makes getColumnIndex return -1. The
     * finally block closes the cursor on every path.
     */
    private void handleMediaContentChange(Uri contentUri) {
        LogUtil.d(TAG, "handleMediaContentChange() contentUri:" + contentUri);
        Cursor cursor = null;

        try {
            // Initialize the cursor to the content change
            cursor = mContentResolver.query(
                    contentUri, PROJECTION, null, null, SORT_ORDER);

            // Check if the cursor is valid
            if (cursor != null && cursor.moveToFirst()) {
                // Retrieve data from the cursor
                String displayName = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));

                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

                long addTime = cursor.getLong(
                        cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));


                LogUtil.d(TAG, "name:" + displayName + ", path: " + data);
                handleMediaRowData(data, addTime);
            }

        } catch (Exception e) {
            LogUtil.d(TAG, "open cursor fail " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    private void handleMediaRowData(String path, long addTime) {
        LogUtil.d(TAG, "handleMediaRowData()");
        // MediaStore date_added is in seconds, so the clock is scaled to match. Example: added at
        // 100 and now at 101 gives 1 and proceeds; now at 102 gives 2 and the row is ignored.
        long currentTime = System.currentTimeMillis() / 1000;
        LogUtil.d(TAG, "currentTime - addTime = " + Math.abs(currentTime - addTime));
        if (Math.abs(currentTime - addTime) > DEFAULT_DETECT_WINDOW_SECONDS) {
            LogUtil.d(TAG, "图片不是新生成的");
            return;
        }
        long duration = 0;
        // Polls with 100 ms sleeps while duration runs from 0 to 500, so at most six sleeps (about
        // 600 ms) block the handler thread before the final check.
        while (!checkScreenshot(path) && duration <= 500) {
            LogUtil.d(TAG, "duration:" + duration);
            duration += 100;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }

        if (checkScreenshot(path)) {
            LogUtil.d(TAG, "Screenshot event " + path);
            // Listeners are called synchronously on the handler thread; null entries are skipped.
            for (IScreenshotListener listener : listeners) {
                if (listener != null) {
                    listener.screenshotTaken(path);
                }
            }
            return;
        }
        LogUtil.d(TAG, "This is not a screenshot!!!");
    }

    private boolean checkScreenshot(String path) {
        LogUtil.d(TAG, "checkScreenshot() path:" + path);
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Lowercasing makes the match case-insensitive; e.g.
        // ".../Pictures/Screenshots/Screenshot_1.png" contains "screenshot".
        path = path.toLowerCase();
        for (String keyWord : SCREEN_SHOT_KEYWORD) {
            if (path.contains(keyWord)) {
                LogUtil.d(TAG, "path contains:" + keyWord);
                return true;
            }
        }

        return false;
    }

    public interface IScreenshotListener {
        public void screenshotTaken(String path);
    }


    /**
     * Holder idiom: INSTANCE is created lazily and thread-safely when getInstance first touches
     * this class.
     */
    private static class Holder {
        private static final ScreenshotObserver INSTANCE = new ScreenshotObserver();
    }

    private class MediaContentObserver extends ContentObserver {

        private final Uri mContentUri;

        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
        }

        /**
         * mContentUri is always the table URI, not the changed item, which is why the query reads
         * the newest row.
         */
        @Override
        public void onChange(boolean selfChange) {
            LogUtil.d(TAG, "onChange() selChange:" + selfChange);
            super.onChange(selfChange);
            handleMediaContentChange(mContentUri);
        }
    }

}

package com.garronix.sharp.android.screenshot;

import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.garronix.im.base.common.CurrentPreference;

import java.util.Map;

/**
 * Uploads each screenshot taken while the app runs, then logs the upload with the page it was
 * taken on. The device id, the signed-in user's session as token and the user id go with them.
 */
public class ScreenShotListenManager {
    private static final ScreenShotListenManager INSTANCE = new ScreenShotListenManager();

    public static ScreenShotListenManager getInstance() {
        return INSTANCE;
    }

    /**
     * Watches the media store itself: the shared ScreenshotObserver drops its listeners when the
     * IM start (which runs after this one) initialises it again.
     */
    public void init(Application application) {
        DBManager.getInstance().init(application);
        final ContentResolver resolver = application.getContentResolver();
        HandlerThread thread = new HandlerThread("screenshot_upload");
        thread.start();
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new ContentObserver(new Handler(thread.getLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        String path = newestScreenshot(resolver);
                        if (path != null) {
                            upload(path);
                        }
                    }
                });
    }

    /** The newest image when it was added within the last second and its path names a screenshot. */
    private static String newestScreenshot(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED},
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            long added = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));
            boolean recent = Math.abs(System.currentTimeMillis() / 1000 - added) <= 1;
            return recent && path != null && path.toLowerCase().contains("screenshot") ? path : null;
        } catch (Exception e) {
            return null;
        }
    }

    void upload(String path) {
        final String deviceId = DeviceInfoUtils.getSyntheticDeviceID();
        final String token = CurrentPreference.getInstance().getSession();
        final String userId = CurrentPreference.getInstance().getUserId();
        ImageUpload imageUpload = new ImageUpload();
        imageUpload.setListener(new ImageUpload.ImageUploadListener() {
            @Override
            public void onSuccess(Map response) {
                Object url = response.get("data");
                new ImageUploadLogSender().sendLog(deviceId, token, userId, url == null ? null : url.toString());
            }

            @Override
            public void onError(ImageUpload.ErrorCode errCode) {
            }

            @Override
            public void onFailure(ImageUpload.ErrorCode errCode) {
            }
        });
        imageUpload.uploadImage(deviceId, token, path);
    }
}

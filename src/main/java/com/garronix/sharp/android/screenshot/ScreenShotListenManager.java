package com.garronix.sharp.android.screenshot;

import android.app.Application;

import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.HandlerProvider;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.util.ScreenshotObserver;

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
     * The shared ScreenshotObserver drops its listeners when the IM start-up, which runs after this
     * one, sets it up; the upload listener joins it once the start-up is over.
     */
    public void init(Application application) {
        DBManager.getInstance().init(application);
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ScreenshotObserver.getInstance().registerScreenshotListener(new ScreenshotObserver.IScreenshotListener() {
                    @Override
                    public void screenshotTaken(String path) {
                        upload(path);
                    }
                });
            }
        });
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

/*
 * Overrides the photo editor's Edit entry so that, when sending images is forbidden and no opt-out
 * applies, the image is stamped with a mark instead of being opened for editing.
 * ImageMarkerManager supplies the mark result asynchronously. The stamped file is written to
 * newEditFilePath and returned through the success callback; a plain copy of the original is used
 * when there is no mark or stamping fails. Every other case goes to the parent editor. The config
 * opt-out flag is read at construction and read again on each config change.
 */
package com.garronix.sharp.android.modules;

import com.garronix.im.common.ForbidSendImage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.obdetro.react.modules.photo.ImageMarkerManager;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.utils.FileUtil;
import com.evsafen.sdk.utils.ImageMarker;
import com.evsafen.sdk.utils.Log;

import java.io.File;

import org.json.JSONObject;

import ui.photoeditor.RNPhotoEditorModule;

// 编辑图片
public class SharpRNPhotoEditorModule extends RNPhotoEditorModule {

    private static final String TAG = "SharpRNPhotoEditorModule";

    /**
     * Cached copy of app_config.ignoreShopStaffNoEdit; stays false until a config containing it is
     * loaded.
     */
    private boolean configIgnoreShopStaffNoEdit = false;

    public SharpRNPhotoEditorModule(ReactApplicationContext reactContext) {
        super(reactContext);
        updateConfig();
        // Keeps the cached flag current, so Edit never has to look up config itself.
        ConfigCenter.getInstance().registConfigChangeListener(() -> {
            updateConfig();
        });
    }

    private void updateConfig() {
        JSONObject jsonObject = ConfigCenter.getInstance().getJsonObjectConfig("app_config");
        // When app_config is absent, the previous value is kept rather than reset to false.
        if (jsonObject != null) {
            configIgnoreShopStaffNoEdit = jsonObject.optBoolean("ignoreShopStaffNoEdit", false);
        }
    }

    @Override
    @ReactMethod
    public void Edit(ReadableMap options, final Callback callback, final Callback errorCallback) {

        // A missing key counts as false, so callers that omit it get the default marking
        // behaviour.
        boolean ignoreShopStaffNoEdit = options.hasKey("ignoreShopStaffNoEdit") && options.getBoolean("ignoreShopStaffNoEdit");

        // Marking runs only when all three conditions hold: config opt-out off, caller opt-out off
        // and sending forbidden. For example, a config value of true skips marking whatever the
        // caller passes.
        if ((!configIgnoreShopStaffNoEdit && !ignoreShopStaffNoEdit && ForbidSendImage.isForbid())) {
            final String path = options.getString("path");
            final String newEditFilePath = options.getString("newEditFilePath");
            // A false ret means no mark result is available. The original is then copied
            // unchanged, so the caller still gets a file at newEditFilePath.
            ImageMarkerManager.getInstance().jsMarkResult(errorCallback, (ret, result, err) -> {
                if (!ret) {
                    boolean succ = FileUtil.copyFileTo(new File(path), new File(newEditFilePath));
                    if (succ) {
                        callback.invoke(newEditFilePath);
                    } else {
                        // Error code -1 means the copy failed with no mark involved. -2 further
                        // down means both stamping and the fallback copy failed.
                        errorCallback.invoke(-1);
                        Log.u(TAG, "copyFileTo failed form " + path + " to " + newEditFilePath);
                    }
                    return;
                }
                // concatMark writes the stamped image straight to newEditFilePath. EXIF data is
                // added only after that succeeds, because there is no file to tag otherwise.
                boolean ret2 = ImageMarker.concatMark(path, result.markString, newEditFilePath);
                if (ret2) {
                    // add more exif info
                    ImageMarker.setMarkExif(newEditFilePath, result.exifString);
                    callback.invoke(newEditFilePath);
                } else {
                    // If stamping fails, the original is copied so the caller still receives an
                    // image, just without the mark.
                    boolean succ = FileUtil.copyFileTo(new File(path), new File(newEditFilePath));
                    if (succ) {
                        Log.u(TAG, "concatMark failed copyfile success form " + path + " to " + newEditFilePath);
                        callback.invoke(newEditFilePath);
                    } else {
                        errorCallback.invoke(-2);
                        Log.u(TAG, "concatMark and copyfile failed form " + path + " to " + newEditFilePath);
                    }

                }
            });
            // Returning here keeps the parent editor from also running for the same request.
            return;
        }

        super.Edit(options, callback, errorCallback);
    }

    @ReactMethod
    @Override
    public void EditV2(final ReadableMap options, final Callback callback, final Callback errorCallback) {
        // Delegates unchanged, so EditV2 never applies the marking rule.
        super.EditV2(options, callback, errorCallback);
    }

}

/*
 * Saves the image behind an action-sheet entry to the device gallery. exce casts the context to an
 * Activity and requests write and read storage permission under SAVE_CODE. If permission is
 * denied, the callback shows a toast. If it is granted, the callback submits work to a cached
 * thread pool. That work picks a local file for the full image or, failing that, the thumbnail,
 * and passes it to savePicture. The request code is shared by all instances, so the callback
 * reacts only to responses carrying that same code.
 */
package com.garronix.im.btalk.view.imageActionSheetView.processImpl;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.graphics.ImageUtils;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.btalk.view.imageActionSheetView.ImageFunProcess;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.permission.PermissionDispatcher;
import com.obdetro.react.modules.alert.SimpleButton;
import com.evsafen.sdk.errors.util.ThreadPoolUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.io.File;

public class SaveImageProcess implements ImageFunProcess {
    private static final String FILE_RESOURCE_MATCH = "^file://.*";
    private static final String TAG = "SaveImageProcess";
    /**
     * Taken once, when the class is initialised, and used both to make the request and to filter
     * responses.
     */
    private static final int SAVE_CODE = PermissionDispatcher.getRequestCode();

    @Override
    public SimpleButton getSimpleButton(int index) {
        return new SimpleButton(index, getName());
    }

    @Override
    public void exce(final Context context, final IMMessage message, final Pair<String, String> imageInfo, Object object) {
        Log.u("com.garronix.sharp.chatview.image.longpress.save", "{}");
        Log.d(TAG, String.format("%s  =>  %s", message, imageInfo));

        // The context must be an Activity, otherwise this cast throws ClassCastException before
        // any permission is requested.
        PermissionDispatcher.requestPermissionWithCheck((Activity) context, new int[]{PermissionDispatcher.WRITE_STORAGE, PermissionDispatcher.READ_STORAGE}, new PermissionCallback() {
            @Override
            public void responsePermission(int requestCode, boolean granted) {
                if (!granted) {
                    if (requestCode == SAVE_CODE) {
                        ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "请在设置中打开存储权限，否则无法正常使用此功能", Toast.LENGTH_SHORT));
                    }
                    return;
                }
                if (requestCode == SAVE_CODE) {
                    // Lookup, file reading and the gallery write run on a pool thread, off the
                    // caller's thread.
                    ThreadPoolUtil.getCacheThreadPool().submit(new Runnable() {
                        @Override
                        public void run() {
                            String imageUrl = imageInfo.first;
                            String thumbImageUrl = imageInfo.second;
                            File file = getUseFile(imageUrl, thumbImageUrl);
                            // When neither URL resolves to an existing file, savePicture is not
                            // called, so the failure toast does not appear.
                            if (file != null) {
                                savePicture(context, file);
                            }
                        }
                    });

                }
            }
        }, SAVE_CODE);
    }

    private void savePicture(Context context, File file) {
        if (file != null && file.exists()) {
            // Only the first four bytes are read to detect the image type, and the boolean tells
            // saveToGallery whether it is a GIF.
            ImageUtils.saveToGallery(context, file, ImageUtils.adjustImageType(FileUtils.toByteArray(file ,4)) == ImageUtils.ImageType.GIF);
        } else {
            // Reached when the file is null or no longer exists at save time.
            ShadowToast.show(Toast.makeText(context, "图片保存失败!", Toast.LENGTH_SHORT));
        }
    }

    /**
     * The full-size image is preferred, and the thumbnail is tried only when the full-size URL
     * yields no existing file.
     */
    private File getUseFile(String imageUrl, String thumbImageUrl) {
        File file;
        file = getUseFile(imageUrl);
        if (file != null) return file;
        return getUseFile(thumbImageUrl);
    }

    private File getUseFile(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        File file;
        if (imageUrl.matches(FILE_RESOURCE_MATCH)) {
            file = new File(Uri.decode(imageUrl.substring("file://".length())));
            if (file.exists()) {
                return file;
            }
        }
        // Non-file URLs, and file URLs whose path does not exist, fall back to the disk-cache file
        // for that URL, and a missing cache entry yields null.
        file = MyDiskCache.getFile(imageUrl);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    @Override
    public String getName() {
        return "保存图片";
    }
}

/*
 * Opens the picture editor for a chat image once storage access is granted. exce asks
 * PermissionDispatcher for read and write storage under a fixed request code. The callback ignores
 * other codes, shows a settings toast on denial, and otherwise resolves the local file the same
 * way as the barcode handler. It then starts EditPictureActivity with the file's absolute path.
 */
package com.garronix.im.btalk.view.imageActionSheetView.processImpl;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.btalk.activity.EditPictureActivity;
import com.garronix.im.btalk.view.imageActionSheetView.ImageFunProcess;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.permission.PermissionDispatcher;
import com.obdetro.react.modules.alert.SimpleButton;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.io.File;

public class EditImageProcess implements ImageFunProcess{

    private static final String TAG = "EditImageProcess";
    private static final String FILE_RESOURCE_MATCH = "^file://.*";
    /**
     * The request code is fetched once at class load and shared by all calls; the callback
     * compares against it so responses for other requests are ignored.
     */
    private static final int EDIT_CODE = PermissionDispatcher.getRequestCode();

    @Override
    public SimpleButton getSimpleButton(int position) {
        return new SimpleButton(position, getName());
    }

    @Override
    public void exce(final Context context, IMMessage message, final Pair<String, String> imageInfo, Object object) {
        Log.u("com.garronix.sharp.chatview.image.longpress.edit", "{}");
        Log.d(TAG, String.format("%s  =>  %s", message, imageInfo));
        // The context is cast to Activity, so this handler must be launched from an Activity
        // context or the cast throws ClassCastException.
        PermissionDispatcher.requestPermissionWithCheck((Activity)context, new int[]{PermissionDispatcher.WRITE_STORAGE, PermissionDispatcher.READ_STORAGE}, new PermissionCallback() {
            @Override
            public void responsePermission(int requestCode, boolean success) {
                if(!success) {
                    // The denial toast uses the application context and appears only for this
                    // handler's request code.
                    if(requestCode == EDIT_CODE) {
                        ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "请在设置中打开存储权限，否则无法正常使用此功能", Toast.LENGTH_SHORT));
                    }
                    return;
                }
                if(requestCode == EDIT_CODE) {
                    String resource = imageInfo.first;
                    String cache = imageInfo.second;

                    // Prefers the URI in first and falls back to the cache key in second; a null
                    // result means neither points to an existing file.
                    File imageFile = getUseFile(resource, cache);
                    if(imageFile == null) {
                        ShadowToast.show(Toast.makeText(context, "文件损坏", Toast.LENGTH_LONG));
                        return;
                    }
                    EditPictureActivity.jumpEditByForward(context, imageFile.getAbsolutePath(), true);
                }
            }
        }, EDIT_CODE);
    }

    // Prefers the first source and falls back to the second one
    private File getUseFile(final String serviceUri, final String cachePath) {
        File cacheFile = getUseFile(serviceUri);
        if(cacheFile != null) {
            return cacheFile;
        }
        return getUseFile(cachePath);
    }

    private File getUseFile(final String path) {
        File file;
        if(TextUtils.isEmpty(path)) {
            return null;
        }
        if(path.matches(FILE_RESOURCE_MATCH)) {
            file = new File(Uri.decode(path.substring("file://".length())));
            if(file.exists()) {
                return file;
            }
        }
        file = MyDiskCache.getFile(path);
        return file.exists() ? file : null;
    }

    @Override
    public String getName() {
        return "编辑";
    }

}

/*
 * Reads a QR code from a chat image. The image pair is resolved to a local file, preferring the
 * first entry and then the cache key. Its absolute path goes to QRUtil.decodeImage, whose callback
 * either handles the first decoded result or shows a failure toast. If no file is found, a toast
 * is shown and decoding never starts.
 */
package com.garronix.im.btalk.view.imageActionSheetView.processImpl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.btalk.util.QRUtil;
import com.garronix.im.btalk.view.imageActionSheetView.ImageFunProcess;
import com.obdetro.react.modules.alert.SimpleButton;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;
import com.wscandit.DecodeCodeInfo;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

public class BarcodeImageProcess implements ImageFunProcess{

    private static final String TAG = "BarcodeImageProcess";
    private static final String FILE_RESOURCE_MATCH = "^file://.*";

    @Override
    public SimpleButton getSimpleButton(int position) {
        return new SimpleButton(position, getName());
    }

    @Override
    public void exce(final Context context, IMMessage message, Pair<String, String> imageInfo, Object object) {
        Log.u("com.garronix.sharp.chatview.image.longpress.scan", "{}");
        Log.d(TAG, String.format("%s  =>  %s", message, imageInfo));
        // imageInfo must be non-null, so this handler only works when launched from
        // showImageDialog.
        File imageFile = getUseFile(imageInfo.first, imageInfo.second);
        if(imageFile == null) {
            ShadowToast.show(Toast.makeText(context, "文件损坏", Toast.LENGTH_LONG));
            return;
        }

        QRUtil.decodeImage(imageFile.getAbsolutePath(), new Consumer<List<DecodeCodeInfo>>() {
            @Override
            public void accept(List<DecodeCodeInfo> decodeCodeInfoList) throws Exception {
                // Only the first decoded code is used when the image holds several.
                if(decodeCodeInfoList.isEmpty()) {
                    QRUtil.showCenterToast(context, "二维码识别失败");
                } else {
                    DecodeCodeInfo decodeCodeInfo = decodeCodeInfoList.get(0);
                    QRUtil.handleQRCode(decodeCodeInfo.getDecodeResult(), context);
                }
            }
        });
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
        return "识别图中二维码";
    }
}

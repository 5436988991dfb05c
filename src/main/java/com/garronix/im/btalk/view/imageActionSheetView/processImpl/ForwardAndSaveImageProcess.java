/*
 * Saves an edited Bitmap to the gallery and also sends it as an image message. A pool task writes
 * the bitmap to a temp JPEG. Only if that write succeeds does it submit two more independent pool
 * tasks, one for the gallery save and one for the share, then post CloseEditEvent. Because the two
 * tasks run on their own, their order is not fixed, and the event may be posted before either
 * finishes. Nothing happens if object is not a Bitmap or the write fails.
 */
package com.garronix.im.btalk.view.imageActionSheetView.processImpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.widget.Toast;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.MessageUtils;
import com.garronix.im.base.util.graphics.ImageUtils;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.btalk.util.ShareSendManager;
import com.garronix.im.btalk.view.imageActionSheetView.ImageFunProcess;
import com.obdetro.react.modules.alert.SimpleButton;
import com.evsafen.sdk.errors.util.ThreadPoolUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.UUIDUtil;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class ForwardAndSaveImageProcess implements ImageFunProcess {

    private static final String TAG = "ForwardAndSaveImageProc";

    @Override
    public SimpleButton getSimpleButton(int position) {
        return new SimpleButton(position, getName());
    }

    @Override
    public void exce(Context context, IMMessage message, Pair<String, String> imageInfo, final Object object) {
        Log.u("com.garronix.sharp.edit.image.save_send", "{}");
        Log.d(TAG, String.format("%s  =>  %s", message, imageInfo));
        // Only a Bitmap in object is acted on; showImageDialog passes null here, so this handler
        // acts only from showEditDialog.
        if(object instanceof Bitmap) {
            ThreadPoolUtil.getCacheThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = (Bitmap) object;
                    // A UUID file name keeps concurrent saves from overwriting one another's temp
                    // file.
                    File file = MyDiskCache.getTempCacheFile(UUIDUtil.getUUID() + ".jpg");
                    if(ImageUtils.saveBitmap(bitmap, file)) {
                        savePictureInThread(file);
                        forwardMessageInThread(file);
                        EventBus.getDefault().post(new EventBusEvent.CloseEditEvent());
                    }
                }
            });
        }
    }

    private void savePictureInThread(final File file) {
        ThreadPoolUtil.getCacheThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, since the caller's context is not carried into
                // these tasks.
                savePicture(ApplicationUtil.getContext(), file);
            }
        });
    }

    private void forwardMessageInThread(final File file) {
        ThreadPoolUtil.getCacheThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                IMMessage message = getMessage(file);
                ArrayList<IMMessage> messages = new ArrayList<>();
                messages.add(message);
                ShareSendManager.getInstance().share(messages);
            }
        });
    }

    private IMMessage getMessage(File file) {
        IMMessage message = MessageUtils.generateMucIMMessage(null, null);
        BitmapFactory.Options options = ImageUtils.getImageSize(file.getPath());
        int width = options.outWidth;
        int height = options.outHeight;
        message.setBody(ChatTextHelper.textToImgHtml("file://" + file.getAbsolutePath(), width, height));
        message.setMsgType(3);
        return message;
    }

    /**
     * A null or missing file shows a failure toast. Otherwise the first 4 bytes decide whether the
     * file is saved to the gallery as a GIF.
     */
    private void savePicture(Context context, File file) {
        if(file != null && file.exists()) {
            // The first bytes of the file tell the image type
            byte[] data = FileUtils.toByteArray(file, 4);
            ImageUtils.saveToGallery(context, file, ImageUtils.adjustImageType(data) == ImageUtils.ImageType.GIF);
        } else {
            ShadowToast.show(Toast.makeText(context, "图片保存失败!", Toast.LENGTH_SHORT));
        }
    }

    @Override
    public String getName() {
        return "保存并转发";
    }
}

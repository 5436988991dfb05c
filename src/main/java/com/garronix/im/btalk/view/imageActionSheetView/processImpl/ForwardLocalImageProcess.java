/*
 * Sends an edited Bitmap as an image message without saving it to the gallery. One pool task
 * writes the bitmap to a temp JPEG with a UUID name, builds the message from that file and hands
 * it to ShareSendManager. It then posts CloseEditEvent. Unlike the save-and-forward handler, the
 * share and the event happen in order within the same task. A non-Bitmap object or a failed write
 * does nothing.
 */
package com.garronix.im.btalk.view.imageActionSheetView.processImpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.MessageUtils;
import com.garronix.im.base.util.graphics.ImageUtils;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.btalk.util.ShareSendManager;
import com.garronix.im.btalk.view.imageActionSheetView.ImageFunProcess;
import com.obdetro.react.modules.alert.SimpleButton;
import com.evsafen.sdk.errors.util.ThreadPoolUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.UUIDUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class ForwardLocalImageProcess implements ImageFunProcess {

    private static final String TAG = "ForwardLocalImageProces";

    @Override
    public SimpleButton getSimpleButton(int position) {
        return new SimpleButton(position, getName());
    }

    @Override
    public void exce(Context context, IMMessage message, Pair<String, String> imageInfo, final Object object) {
        Log.u("com.garronix.sharp.edit.image.send", "{}");
        Log.d(TAG, String.format("%s  =>  %s", message, imageInfo));
        // Only a Bitmap in object is acted on; message and imageInfo are only logged, so this
        // handler acts only from showEditDialog.
        if(object instanceof Bitmap) {
            ThreadPoolUtil.getCacheThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = (Bitmap) object;
                    File file = MyDiskCache.getTempCacheFile(UUIDUtil.getUUID() + ".jpg");
                    if(ImageUtils.saveBitmap(bitmap, file)) {
                        IMMessage message = getMessage(file);
                        ArrayList<IMMessage> messages = new ArrayList<>();
                        messages.add(message);
                        ShareSendManager.getInstance().share(messages);
                        // The event is posted only after a successful write and after share
                        // returns; if the write fails, no close event is sent.
                        EventBus.getDefault().post(new EventBusEvent.CloseEditEvent());
                    }
                }
            });
        }
    }

    /**
     * The message body is image HTML whose width and height come from the saved file, and message
     * type 3 is set on it, the same as in the save-and-forward handler.
     */
    private IMMessage getMessage(File file) {
        IMMessage message = MessageUtils.generateMucIMMessage(null, null);
        BitmapFactory.Options options = ImageUtils.getImageSize(file.getPath());
        int width = options.outWidth;
        int height = options.outHeight;
        message.setBody(ChatTextHelper.textToImgHtml("file://" + file.getAbsolutePath(), width, height));
        message.setMsgType(3);
        return message;
    }

    @Override
    public String getName() {
        return "转发";
    }
}

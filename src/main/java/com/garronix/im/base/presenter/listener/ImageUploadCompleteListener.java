package com.garronix.im.base.presenter.listener;

import android.text.TextUtils;

import com.garronix.im.base.jsonbean.UploadImageResult;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.transit.IUploadRequestComplete;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.graphics.MyDiskCache;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * Finishes an image send: the local picture is kept in the disk cache under its server URL, the
 * body points at that URL and the message is sent; a failed upload marks the message failed.
 */
public class ImageUploadCompleteListener implements IUploadRequestComplete {
    public static final String TAG = "ImageUploadCompleteListener";

    private final IMMessage message;
    private final File file;
    private final int width;
    private final int height;

    public ImageUploadCompleteListener(IMMessage message, File file, int width, int height) {
        this.message = message;
        this.file = file;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onRequestComplete(String id, UploadImageResult result) {
        if (result == null || TextUtils.isEmpty(result.httpUrl)) {
            onError("no url");
            return;
        }
        String url = BtalkStringUtils.addFilePathDomain(result.httpUrl);
        FileUtils.copyFile(file, MyDiskCache.getFile(url));
        message.setBody(ChatTextHelper.textToImgHtml(url, width, height));
        BJniUtil.sendMessageBySdk(message, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "send msg callback result:" + result + ", errCode:" + errCode + ", errMsg:" + errMsg);
                EventBus.getDefault().post(new EventBusEvent.SendMessageCallback(result, errCode, errMsg));
            }
        });
        EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
    }

    @Override
    public void onError(String error) {
        LogUtil.d(TAG, "upload image onError msg:" + error);
        message.setIsSuccess(3);
        InternDatas.sendingLine.remove(message.getId());
        EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
        if (TextUtils.isEmpty(message.getId())) return;
        BJniUtil.setMsgStatus(message.getId(), 3, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "setMsgStatus callback errCode:" + errCode + ", errMsg:" + errMsg);
            }
        });
    }
}

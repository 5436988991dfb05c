package com.garronix.im.base.presenter.listener;

import android.text.TextUtils;

import com.garronix.im.base.jsonbean.UploadImageResult;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.structs.TransitFileJSON;
import com.garronix.im.base.transit.IUploadRequestComplete;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileMsgDownloadUploadHelper;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * Finishes a file send: on success writes the server path into the body and ext and sends the
 * message; on failure marks it failed (a cancel only posts CancelUploadEvent).
 */
public class FileUploadCompleteListener implements IUploadRequestComplete {
    public static final String TAG = "FileUploadCompleteListener";

    private IMMessage message;
    private TransitFileJSON json;
    private final String fileSize;

    public FileUploadCompleteListener(IMMessage msg, TransitFileJSON json, String fileSize) {
        this.message = msg;
        this.json = json;
        this.fileSize = fileSize;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void setJson(TransitFileJSON json) {
        this.json = json;
    }

    @Override
    public void onRequestComplete(String id, UploadImageResult result) {
        FileMsgDownloadUploadHelper.removeUploadImageRequest(message.getId());
        if (result == null || TextUtils.isEmpty(result.httpUrl)) {
            fail();
            return;
        }
        json.HttpUrl = result.httpUrl;
        json.FileSize = fileSize;
        json.uploadProgress = 100;
        message.setBody(JsonUtils.getGson().toJson(json));
        message.setExt("发送了一个文件. [obj type=\"url\" value=\"" + BtalkStringUtils.addFilePathDomain(result.httpUrl) + "\"]");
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
        LogUtil.d(TAG, "upload file onError msg:" + error);
        FileMsgDownloadUploadHelper.removeUploadImageRequest(message.getId());
        if (!TextUtils.isEmpty(error) && error.contains("Canceled")) {
            EventBus.getDefault().post(new EventBusEvent.CancelUploadEvent(message));
            return;
        }
        fail();
    }

    private void fail() {
        json.uploadProgress = 100;
        message.setBody(JsonUtils.getGson().toJson(json));
        message.setIsSuccess(3);
        EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
        InternDatas.sendingLine.remove(message.getId());
        if (TextUtils.isEmpty(message.getId())) return;
        BJniUtil.setMsgStatus(message.getId(), 3, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "setMsgStatus callback errCode:" + errCode + ", errMsg:" + errMsg);
            }
        });
    }
}

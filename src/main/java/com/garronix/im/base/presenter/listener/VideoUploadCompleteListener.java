/*
 * Finishes a video upload for one message. Both callbacks first drop the message's pending upload
 * entry in FileMsgDownloadUploadHelper. A null result, an empty httpUrl or any error not
 * containing "Canceled" marks the message failed: upload progress 100, isSuccess 3, removal from
 * InternDatas.sendingLine and status 3 stored through BJniUtil. A good result rewrites the body
 * and ext and sends the message through BJniUtil, reporting the send outcome as a
 * SendMessageCallback event. A cancel only posts a CancelUploadEvent. message and videoInfo must
 * be set before either callback fires.
 */
package com.garronix.im.base.presenter.listener;

import android.text.TextUtils;

import com.garronix.im.base.jsonbean.UploadImageResult;
import com.garronix.im.base.jsonbean.VideoMessageResult;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.transit.IUploadRequestComplete;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileMsgDownloadUploadHelper;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;

import de.greenrobot.event.EventBus;

public class VideoUploadCompleteListener implements IUploadRequestComplete {
    public static final String TAG = "VideoUploadCompleteListener";

    private IMMessage message;
    private VideoMessageResult videoInfo;

    public VideoUploadCompleteListener(IMMessage msg, VideoMessageResult videoInfo) {
        this.message = msg;
        this.videoInfo = videoInfo;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void setVideoInfo(VideoMessageResult videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public void onRequestComplete(String reqId, UploadImageResult data) {
        // Runs before branching, so the pending entry is cleared on both success and failure.
        FileMsgDownloadUploadHelper.removeUploadImageRequest(message.getId());
        // A null result and a result without httpUrl are both treated as a failed send.
        if (data == null || TextUtils.isEmpty(data.httpUrl)) {
            // 发送失败
            videoInfo.uploadProgress = 100;
            message.setExt(JsonUtils.getGson().toJson(videoInfo));
            // 标记为发送失败
            message.setIsSuccess(3);
            EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
            // 给消息设置状态
            InternDatas.sendingLine.remove(message.getId());
            // The failed status is written through the SDK as well as on the in-memory message;
            // the callback only logs the result.
            setMsgStatus(message.getId(), 3);
        } else {
            // 上传成功，将返回的httpurl赋值给缩略图url，再发送消息
            message.setBody("发送了一段视频. [obj type=\"url\" value=\"" + BtalkStringUtils.addFilePathDomain(videoInfo.FileUrl) + "\"]");
            // Clearing the local path keeps it out of the ext that is sent.
            videoInfo.localFilePath = "";
            videoInfo.ThumbUrl = data.httpUrl;
            videoInfo.uploadProgress = 100;
            // Serialized after all three fields change, so the outgoing ext carries the remote
            // thumbnail url and progress 100.
            message.setExt(JsonUtils.getGson().toJson(videoInfo));
            // Sending is asynchronous; the refresh event below is posted without waiting for this
            // callback.
            BJniUtil.sendMessageBySdk(message, new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    LogUtil.d(TAG,"send msg callback result:" + result + ", errCode:" + errCode + ", errMsg:" + errMsg);
                    EventBus.getDefault().post(new EventBusEvent.SendMessageCallback(result, errCode, errMsg));
                }
            });
            // 刷新一次列表
            EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
        }
    }

    @Override
    public void onError(String error) {
        LogUtil.d(TAG, "upload video onError msg:" + error);
        FileMsgDownloadUploadHelper.removeUploadImageRequest(message.getId());
        // The check is a case-sensitive substring match, and the early return skips failure
        // marking, so a cancelled message keeps its isSuccess and its sendingLine entry.
        if (!TextUtils.isEmpty(error) && error.contains("Canceled")) {
            EventBus.getDefault().post(new EventBusEvent.CancelUploadEvent(message));
            return ;
        }
        // From here on the steps match the failure branch of onRequestComplete.
        videoInfo.uploadProgress = 100;
        message.setExt(JsonUtils.getGson().toJson(videoInfo));
        // 标记为发送失败
        message.setIsSuccess(3);
        EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
        // 给消息设置状态
        InternDatas.sendingLine.remove(message.getId());
        setMsgStatus(message.getId(), 3);
    }

    // 更新消息发送的状态
    private void setMsgStatus(String msgid, int msgStatus) {
        // An empty id skips the SDK status call entirely.
        if (TextUtils.isEmpty(msgid))
            return ;
        BJniUtil.setMsgStatus(msgid, msgStatus, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "setMsgStatus callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
            }
        });
    }
}

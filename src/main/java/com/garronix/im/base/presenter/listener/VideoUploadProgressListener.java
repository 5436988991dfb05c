/*
 * Publishes upload progress for one video message. It computes a percentage from each byte count
 * and, on a big enough step or a forced update, writes it to videoInfo.uploadProgress. It then
 * replaces the message ext with videoInfo as JSON and posts a chat list refresh. Published values
 * stop at 99; VideoUploadCompleteListener sets 100 when the request ends. setVideoInfo forces the
 * next callback to publish.
 */
package com.garronix.im.base.presenter.listener;

import com.garronix.im.base.jsonbean.VideoMessageResult;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.protocol.ProgressRequestListener;
import com.garronix.im.base.transit.UploadImageRequest;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 视频上传进度监听
 * 每上传一定进度，更新一次消息并刷新聊天列表
 */
public class VideoUploadProgressListener implements ProgressRequestListener {
    public static final String TAG = "VideoUploadProgressListener";
    /**
     * Last published percentage, which is at most 99 because of the cap below.
     */
    private int lastProgress = 0;
    private boolean needUpdateProgress = false;

    private IMMessage message;
    private VideoMessageResult videoInfo;
    private UploadImageRequest request;
    public VideoUploadProgressListener(IMMessage msg, VideoMessageResult videoInfo, UploadImageRequest request) {
        this.message = msg;
        this.videoInfo = videoInfo;
        this.request = request;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void setVideoInfo(VideoMessageResult video) {
        this.videoInfo = video;
        // Forces a publish on the next callback, so the new info object gets a value without
        // waiting for an 8-point step.
        needUpdateProgress = true;
    }

    public IMMessage getMessage() {
        return message;
    }

    @Override
    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
        // contentLength must be positive, because long division by zero throws; e.g. 3000 of 4000
        // bytes gives 300000 / 4000 = 75.
        int progress = (int)((bytesWritten * 100) / contentLength);
        // Publishes when the step is more than 8, e.g. from 20 a value of 29 passes and 28 does
        // not.
        if (needUpdateProgress || (lastProgress == 0 && progress > 0) || (progress - lastProgress) > 8) {
            LogUtil.d(TAG, "update video upload progress:" + progress);
            // The cap runs after the check, so a final 100 is shown and stored as 99.
            if (progress == 100)
                progress = 99;
            needUpdateProgress = false;
            lastProgress = progress;
            videoInfo.uploadProgress = progress;
            message.setExt(JsonUtils.getGson().toJson(videoInfo));
            // 触发数据更新，刷新消息Item
            EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
        }
    }
}

package com.garronix.im.base.presenter.listener;

import com.garronix.im.base.jsonbean.DownloadImageResult;
import com.garronix.im.base.jsonbean.VideoMessageResult;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.transit.IDownloadRequestComplete;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileMsgDownloadUploadHelper;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * Finishes a video download: a saved video sets the ext's progress to 100 and its local path; a
 * failed one resets the progress.
 */
public class VideoDownloadCompleteListener implements IDownloadRequestComplete {
    public static final String TAG = "VideoDownloadCompleteListener";

    private IMMessage message;
    private VideoMessageResult videoMessageResult;

    public VideoDownloadCompleteListener(IMMessage msg, VideoMessageResult videoMessageResult) {
        this.message = msg;
        this.videoMessageResult = videoMessageResult;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void setVideoMessageResult(VideoMessageResult videoMessageResult) {
        this.videoMessageResult = videoMessageResult;
    }

    @Override
    public void onRequestComplete(DownloadImageResult result) {
        LogUtil.d(TAG, "download complete:" + result);
        FileMsgDownloadUploadHelper.removeDownloadRequest(message.getId());
        if (result != null && result.success) {
            videoMessageResult.downloadProgress = 100;
            videoMessageResult.localFilePath = result.savePath;
        } else {
            videoMessageResult.downloadProgress = 0;
        }
        message.setExt(JsonUtils.getGson().toJson(videoMessageResult));
        EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
    }
}

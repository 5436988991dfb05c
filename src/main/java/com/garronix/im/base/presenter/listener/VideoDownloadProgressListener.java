/*
 * Turns byte counts from a transfer callback into a percentage and publishes it only when it has
 * moved far enough. Publishing writes the value into videoMessageResult, replaces the message ext
 * with that object as JSON, and posts a chat list refresh event. Sent messages get uploadProgress
 * and all other directions get downloadProgress. Calling setVideoMessageResult forces the next
 * callback to publish whatever the step size.
 */
package com.garronix.im.base.presenter.listener;

import com.garronix.im.base.jsonbean.VideoMessageResult;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.protocol.ProgressResponseListener;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;

import de.greenrobot.event.EventBus;

public class VideoDownloadProgressListener implements ProgressResponseListener {
    public static final String TAG = "VideoDownloadProgressListener";
    /**
     * Last published percentage; it starts at 0, so the first nonzero value always passes the
     * check.
     */
    private int lastProgress = 0;
    /**
     * Raised by setVideoMessageResult and cleared on the next publish, so a newly attached info
     * object receives the current value at once.
     */
    private boolean needUpdateProgress = false;

    private IMMessage message;
    private VideoMessageResult videoMessageResult;

    public VideoDownloadProgressListener(IMMessage msg, VideoMessageResult videoInfo) {
        this.message = msg;
        this.videoMessageResult = videoInfo;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void setVideoMessageResult(VideoMessageResult videoMessageResult) {
        this.videoMessageResult = videoMessageResult;
        needUpdateProgress = true;
    }

    public IMMessage getMessage() {
        return message;
    }

    @Override
    public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
        // contentLength must be positive, since long division by zero throws ArithmeticException;
        // multiplying first keeps precision, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
        int progress = (int)((bytesRead * 100) / contentLength);
        // With lastProgress 10, a value of 18 is skipped (step 8) and 19 is published (step 9).
        if (needUpdateProgress || (lastProgress <= 0 && progress > 0) || (progress - lastProgress) > 8) {
            LogUtil.d(TAG, "update video download progress:" + progress);
            needUpdateProgress = false;
            lastProgress = progress;
            if (message.getDirection() == IMMessage.DIRECTION_SEND) {
                // 数据发送方去更新上传进度
                videoMessageResult.uploadProgress = progress;
            } else {
                // 数据接收方去更新下载进度
                videoMessageResult.downloadProgress = progress;
            }
            // The whole ext string is rebuilt from videoMessageResult, so any field set elsewhere
            // on that object goes out with it.
            message.setExt(JsonUtils.getGson().toJson(videoMessageResult));
            EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
        }
    }
}

package com.garronix.im.base.presenter.listener;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.protocol.ProgressRequestListener;
import com.garronix.im.base.structs.TransitFileJSON;
import com.garronix.im.base.transit.UploadImageRequest;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * Writes a file message's upload progress into its body, throttled like the video listener;
 * 100 is left to FileUploadCompleteListener.
 */
public class FileUploadProgressListener implements ProgressRequestListener {
    public static final String TAG = "FileUploadProgressListener";
    private int lastProgress = 0;
    private boolean needUpdateProgress = false;

    private IMMessage message;
    private TransitFileJSON json;
    private final UploadImageRequest request;
    private final String fileSize;

    public FileUploadProgressListener(IMMessage msg, TransitFileJSON json, UploadImageRequest request, String fileSize) {
        this.message = msg;
        this.json = json;
        this.request = request;
        this.fileSize = fileSize;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void setJson(TransitFileJSON json) {
        this.json = json;
        needUpdateProgress = true;
    }

    @Override
    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
        if (contentLength <= 0) return;
        int progress = (int) ((bytesWritten * 100) / contentLength);
        if (needUpdateProgress || (lastProgress == 0 && progress > 0) || (progress - lastProgress) > 8) {
            LogUtil.d(TAG, "update file upload progress:" + progress);
            if (progress == 100) progress = 99;
            needUpdateProgress = false;
            lastProgress = progress;
            json.uploadProgress = progress;
            json.FileSize = fileSize;
            message.setBody(JsonUtils.getGson().toJson(json));
            EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
        }
    }
}

package com.garronix.im.base.presenter.listener;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.protocol.ProgressResponseListener;
import com.garronix.im.base.structs.TransitFileJSON;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * Writes a file message's download progress into its body, throttled; 100 is left to
 * FileDownloadCompleteListener.
 */
public class FileDownloadProgressListener implements ProgressResponseListener {
    public static final String TAG = "FileDownloadProgressListener";
    private int lastProgress = 0;
    private boolean needUpdateProgress = false;

    private IMMessage message;
    private TransitFileJSON jsonObject;
    private final String fileSize;

    public FileDownloadProgressListener(IMMessage msg, TransitFileJSON jsonObject, String fileSize) {
        this.message = msg;
        this.jsonObject = jsonObject;
        this.fileSize = fileSize;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void setJsonObject(TransitFileJSON jsonObject) {
        this.jsonObject = jsonObject;
        needUpdateProgress = true;
    }

    @Override
    public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
        if (contentLength <= 0) return;
        int progress = (int) ((bytesRead * 100) / contentLength);
        if (needUpdateProgress || (lastProgress == 0 && progress > 0) || (progress - lastProgress) > 8) {
            LogUtil.d(TAG, "update file download progress:" + progress);
            if (progress == 100) progress = 99;
            needUpdateProgress = false;
            lastProgress = progress;
            jsonObject.downloadProgress = progress;
            jsonObject.FileSize = fileSize;
            message.setBody(JsonUtils.getGson().toJson(jsonObject));
            EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
        }
    }
}

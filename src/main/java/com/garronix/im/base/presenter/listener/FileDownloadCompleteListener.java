package com.garronix.im.base.presenter.listener;

import com.garronix.im.base.jsonbean.DownloadImageResult;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.structs.TransitFileJSON;
import com.garronix.im.base.transit.IDownloadRequestComplete;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileMsgDownloadUploadHelper;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * Finishes a file download: a saved file sets the body's progress to 100 and its local path; a
 * failed one resets the progress so it can be tried again.
 */
public class FileDownloadCompleteListener implements IDownloadRequestComplete {
    public static final String TAG = "FileDownloadCompleteListener";

    private IMMessage message;
    private TransitFileJSON jsonObject;
    private final String fileSize;

    public FileDownloadCompleteListener(IMMessage msg, TransitFileJSON jsonObject, String fileSize) {
        this.message = msg;
        this.jsonObject = jsonObject;
        this.fileSize = fileSize;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void setJsonObject(TransitFileJSON jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public void onRequestComplete(DownloadImageResult result) {
        LogUtil.d(TAG, "download complete:" + result);
        FileMsgDownloadUploadHelper.removeDownloadRequest(message.getId());
        jsonObject.FileSize = fileSize;
        if (result != null && result.success) {
            jsonObject.downloadProgress = 100;
            jsonObject.localFilePath = result.savePath;
        } else {
            jsonObject.downloadProgress = 0;
        }
        message.setBody(JsonUtils.getGson().toJson(jsonObject));
        EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
    }
}

/*
 * Carries out the preview model by passing the conversion request to the CommonRequest held by
 * FilePreviewConfig and handing both file downloads to DownloadTool. The boolean given to
 * FilePreviewDownloadListener.of separates source downloads (true) from preview downloads (false).
 */
package com.evsafen.sdk.preview.model;

import com.evsafen.sdk.network.DownloadTool;
import com.evsafen.sdk.preview.FilePreviewConfig;
import com.evsafen.sdk.preview.FilePreviewControl;
import com.evsafen.sdk.preview.bean.FilePreviewBean;
import com.evsafen.sdk.preview.bean.JsonResult;
import com.evsafen.sdk.preview.model.request.CommonRequest;
import com.evsafen.sdk.preview.utils.FilePreviewDownloadListener;
import com.evsafen.sdk.utils.Log;

import io.reactivex.functions.Consumer;

import java.io.File;

public class FilePreviewModel implements IFilePreviewModel {

    private static final String TAG = "FilePreviewModel";
    /**
     * Set only when a conversion request starts, so stopResponse does nothing before that.
     */
    private CommonRequest mCommonRequest;

    @Override
    public void requestDownloadPreviewFileByRetry(FilePreviewControl control,
                                                  Consumer<String> failCallback,
                                                  Consumer<JsonResult<FilePreviewBean>> jsonResultConsumer) {
        // Fetched again on every call, so stopResponse reaches whichever request object the config
        // returned last.
        mCommonRequest = FilePreviewConfig.getInstance().getCommonRequest();
        mCommonRequest.requestDownloadPreviewFileByRetry(control, failCallback, jsonResultConsumer);
    }


    @Override
    public void stopResponse() {
        if (mCommonRequest != null) {
            mCommonRequest.stopResponse();
        }
    }

    @Override
    public void downloadPreviewFile(String bizCode, String previewUrl, String savePath) {
        Log.d(TAG, "downloadPreviewFile:" + savePath);
        // The listener is built with false here and with true in downloadSourceFile, together with
        // the save path and URL.
        DownloadTool.getInstance().download(previewUrl, new File(savePath), FilePreviewDownloadListener.of(false, savePath, previewUrl),true);
    }

    @Override
    public void downloadSourceFile(String bizCode, String sourceUrl, String savePath) {
        Log.d(TAG, "downloadPreviewFile:" + savePath);
        DownloadTool.getInstance().download(sourceUrl, new File(savePath), FilePreviewDownloadListener.of(true, savePath, sourceUrl),true);
    }
}

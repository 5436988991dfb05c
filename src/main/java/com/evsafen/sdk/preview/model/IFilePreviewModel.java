package com.evsafen.sdk.preview.model;

import com.evsafen.sdk.preview.FilePreviewControl;
import com.evsafen.sdk.preview.bean.FilePreviewBean;
import com.evsafen.sdk.preview.bean.JsonResult;

import io.reactivex.functions.Consumer;

/**
 * Model side of file preview: asks the server to convert a file, then downloads the converted or
 * the original file.
 */
public interface IFilePreviewModel {

    /**
     * 发起请求，并处理重试机制
     *
     * @param control            预览控制信息
     * @param failCallback       失败或提示信息回调
     * @param jsonResultConsumer 请求结果回调
     */
    void requestDownloadPreviewFileByRetry(FilePreviewControl control, Consumer<String> failCallback, Consumer<JsonResult<FilePreviewBean>> jsonResultConsumer);

    /**
     * Stops the run started by requestDownloadPreviewFileByRetry. Calling it before any run does
     * nothing.
     */
    void stopResponse();

    /**
     * 下载预览文件
     *
     * @param bizCode 业务码
     * @param url     链接
     * @param path    文件存放路径
     */
    void downloadPreviewFile(String bizCode, String url, String path);

    /**
     * 下载原是资源文件
     *
     * @param bizCode 业务码
     * @param url     链接
     * @param path    文件存放路径
     */
    void downloadSourceFile(String bizCode, String url, String path);

}

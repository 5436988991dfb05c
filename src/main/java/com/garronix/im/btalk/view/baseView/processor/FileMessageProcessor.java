/*
 * Renders a file chat message as a FileMsgView and drives its download, open and preview actions.
 * processChatView parses the message body into a TransitFileJSON, picks an icon and colour from
 * the file name's extension, and re-points any in-flight upload or download listeners registered
 * under the message id at the current message object. It then maps the stored upload or download
 * progress onto the view's status. The parsed JSON is stored as the view's tag, and a click reads
 * it back to either open an existing local copy or start a download into the shared Downloads
 * directory. processCancelView shows a cancel button only while a transfer is partway done.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garronix.im.base.common.CommonDownloader;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.listener.FileDownloadCompleteListener;
import com.garronix.im.base.presenter.listener.FileDownloadProgressListener;
import com.garronix.im.base.presenter.listener.FileUploadCompleteListener;
import com.garronix.im.base.presenter.listener.FileUploadProgressListener;
import com.garronix.im.base.structs.TransitFileJSON;
import com.garronix.im.base.transit.DownloadListenerProxy;
import com.garronix.im.base.transit.DownloadRequest;
import com.garronix.im.base.transit.UploadDownloadListenerManager;
import com.garronix.im.base.transit.UploadImageRequest;
import com.garronix.im.base.transit.UploadListenerProxy;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileMsgDownloadUploadHelper;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ChatViewAdapter;
import com.garronix.im.btalk.util.FileMsgTypeEnum;
import com.garronix.im.btalk.util.ForbidManager;
import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.messageview.FileMsgView;
import com.evsafen.sdk.preview.utils.FilePreviewUtil;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.StringUtils;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * File chat
 */
public class FileMessageProcessor extends DefaultMessageProcessor {
    public static final String TAG = "FileMessageProcessor";
    /**
     * Shared by every instance; file names are appended to it directly, so it must keep its
     * trailing slash.
     */
    private static String savePath;
    /**
     * Pipe-separated extension lists, split and compared case-insensitively by matchesSuffix.
     */
    private String wordFile = "doc|docx";
    private String excelFile = "xls|xlsx";
    private String pptFile = "ppt|pptx";
    private String videoFile = "mp4|MP4|avi|mov|mpeg|wmv|3gp";
    private String voiceFile = "mp3|mid|wav|rm|ape|flac|amr";
    private String zipFile = "zip|rar|7z";
    private String numFile = "numbers";
    private String pagesFile = "pages";
    private String keynoteFile = "keynote";
    private String sketchFile = "sketch";

    static {
        // External storage root plus the standard Downloads folder, e.g. ".../Download/", computed
        // once when the class loads.
        savePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
    }

    public FileMessageProcessor() {

    }

    @Override
    public void processProgressbar(ProgressBar progressbar, IMessageItem iMessageItem) {
        // File messages draw their own progress inside FileMsgView, so the row's shared progress
        // bar stays hidden.
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void processChatView(ViewGroup contentLayout, IMessageItem iMessageItem) {
        final IMMessage msg = iMessageItem.getMessage();
        final Context mContext = iMessageItem.getContext();
        LogUtil.d(TAG, "processChatView msg:" + msg.hashCode() + ", " + msg);
        // Body is JSON; when it parses to null nothing is added to contentLayout.
        final TransitFileJSON jsonObject = JsonUtils.getGson().fromJson(msg.getBody(), TransitFileJSON.class);
        if (jsonObject == null) {
            return;
        }

        // Normalises a leading slash so "/file/abc" becomes "file/abc", one of the prefixes
        // isFileUrlCorrect accepts.
        if (!TextUtils.isEmpty(jsonObject.HttpUrl) && jsonObject.HttpUrl.startsWith("/file")) {
            jsonObject.HttpUrl = jsonObject.HttpUrl.substring(1);
        }

        final FileMsgView mContentView = ViewPool.getView(FileMsgView.class, iMessageItem.getContext());
        // Index 0 (a name like ".bashrc") or -1 (no dot) both make getFileType return 0.
        int lastDotIndex = jsonObject.FileName.lastIndexOf(".");
        int fileType = getFileType(jsonObject, lastDotIndex);

        // The numeric type is only meaningful as a key into FileMsgTypeEnum, which supplies both
        // the icon and the background colour.
        int filetypeIcon = FileMsgTypeEnum.to(fileType).getFileIcon();
        int backgroundColor = FileMsgTypeEnum.to(fileType).getFileColor();
        LogUtil.d(TAG, "fileType:" + fileType + ", icon:" + filetypeIcon + ", color:" + backgroundColor);
        mContentView.setFileIcon(filetypeIcon, backgroundColor);
        mContentView.setFileName(jsonObject.FileName);
        mContentView.setFileSize(jsonObject.FileSize);

        // A download started from an earlier render is looked up by message id, as recorded by
        // doDownloadFile.
        DownloadRequest request = FileMsgDownloadUploadHelper.getDownloadRequest(msg.getId());
        if (request != null) {
            DownloadListenerProxy downloadCompleteProxy = (DownloadListenerProxy) request.requestComplete;
            FileDownloadCompleteListener complete = (FileDownloadCompleteListener) downloadCompleteProxy.getRequestCompleteByMsgId(msg.getId());
            FileDownloadProgressListener progress = (FileDownloadProgressListener) downloadCompleteProxy.getProgressListenerByMsgId(msg.getId());
            if (complete != null && progress != null) {
                // When the list now shows a different IMMessage instance for the same id, both
                // listeners are given this message and the freshly parsed JSON, so later callbacks
                // act on the displayed object instead of the one they were created with.
                if (progress.getMessage().hashCode() != msg.hashCode()) {
                    complete.setMessage(msg);
                    complete.setJsonObject(jsonObject);
                    progress.setMessage(msg);
                    progress.setJsonObject(jsonObject);
                }
            }
        }

        // Same rebinding for an upload registered under this message id.
        UploadImageRequest uploadRequest = FileMsgDownloadUploadHelper.getUploadRequest(msg.getId());
        if (uploadRequest != null) {
            UploadListenerProxy uploadCompleteProxy = (UploadListenerProxy) uploadRequest.requestComplete;
            FileUploadCompleteListener complete = (FileUploadCompleteListener) uploadCompleteProxy.getRequestCompleteByMsgId(msg.getId());
            FileUploadProgressListener progress = (FileUploadProgressListener) uploadCompleteProxy.getProgressListenerByMsgId(msg.getId());
            if (complete != null && progress != null) {
                if (progress.getMessage().hashCode() != msg.hashCode()) {
                    complete.setMessage(msg);
                    complete.setJson(jsonObject);
                    progress.setMessage(msg);
                    progress.setJson(jsonObject);
                }
            }
        }

        // direction 0: outgoing (upload), 1: incoming (download)
        if (msg.getDirection() == IMMessage.DIRECTION_SEND) {
            int fileUploadStatus = mContentView.getCurrentStatus();
            LogUtil.d(TAG, "fileMsgStatus:" + fileUploadStatus + "， uploadProgress:" + jsonObject.uploadProgress);
            // Outgoing messages show upload progress and incoming ones download progress; a
            // message with any other direction leaves the view's status untouched.
            updateViewStatus(jsonObject.uploadProgress, mContentView);
        } else if (msg.getDirection() == IMMessage.DIRECTION_RECV) {
            int fileDownloadStatus = mContentView.getCurrentStatus();
            LogUtil.d(TAG, "fileMsgStatus:" + fileDownloadStatus + ", downloadProgress:" + jsonObject.downloadProgress);
            updateViewStatus(jsonObject.downloadProgress, mContentView);
        }

        // The click handler reads this tag back, so it always sees the JSON from the latest bind
        // rather than from when the listener was made.
        mContentView.setTag(R.integer.atom_ui_filetag, jsonObject);
        mContentView.setOnClickListener(new FileClickListener(mContext, msg));

        mContentView.setBackground(iMessageItem.getContext().getResources()
                .getDrawable(R.drawable.atom_ui_conner_bg));
        //加到消息主体布局
        contentLayout.addView(mContentView);
    }

    @Override
    public void processCancelView(ImageView cancelView, IMessageItem iMessageItem, final ChatViewAdapter.CancelImageClickHandler cancelImageClickHandler) {
        // With no cancel view there is nothing to configure.
        if (cancelView == null) {
            return;
        }
        final IMMessage msg = iMessageItem.getMessage();
        // Parsed independently of processChatView, so the cancel action uses this call's own copy
        // of HttpUrl.
        final TransitFileJSON jsonObject = JsonUtils.getGson().fromJson(msg.getBody(), TransitFileJSON.class);
        if (jsonObject == null) {
            cancelView.setVisibility(View.GONE);
            return;
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "---click cancle btn--------");
                cancelImageClickHandler.onCancelImageClickEvent(jsonObject.HttpUrl);
            }
        });
        // Direction picks which progress field decides visibility, mirroring processChatView.
        if (msg.getDirection() == IMMessage.DIRECTION_SEND) {
            updateCancelViewVisibility(cancelView, jsonObject.uploadProgress);
        } else if (msg.getDirection() == IMMessage.DIRECTION_RECV) {
            updateCancelViewVisibility(cancelView, jsonObject.downloadProgress);
        } else {
            cancelView.setVisibility(View.GONE);
        }
    }

    /**
     * Visible only strictly between 0 and 100: 0 (not started) and 100 (finished) both hide it.
     */
    private void updateCancelViewVisibility(ImageView cancelView, int progress) {
        if (progress > 0 && progress < 100) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }
    }

    // file status 0: not loaded, 1: loading, 2: loaded
    private void updateViewStatus(int progressInt, FileMsgView view) {
        // Zero or negative means not started; exactly 100 means ready to open; anything else, e.g.
        // 45, shows the transfer state with that progress value.
        if (progressInt <= 0) {
            view.updateFileStatus(FileMsgView.FILE_STATUS_WAIT_DOWNLOAD);
        } else if (progressInt == 100) {
            view.updateFileStatus(FileMsgView.FILE_STATUS_READY_TO_OPEN);
        } else {
            view.updateFileStatus(FileMsgView.FILE_STATUS_DOWNLOADING_OR_UPLOADING);
            view.updateProgress(progressInt);
        }
    }

    /**
     * Returns 0 when there is no usable extension or it matches none of the lists; lists are
     * tested in order and the first match wins.
     */
    private int getFileType(TransitFileJSON jsonObject, int lastDotIndex) {
        int fileType = 0;
        if (lastDotIndex > 0) {
            // For "report.DOCX" lastDotIndex is 6, the suffix is "DOCX", it matches "docx"
            // ignoring case, and the type is 2.
            String suffix = jsonObject.FileName.substring(lastDotIndex + 1);
            if (matchesSuffix(wordFile, suffix)) {
                fileType = 2;
            } else if (matchesSuffix(excelFile, suffix)) {
                fileType = 3;
            } else if (matchesSuffix(pptFile, suffix)) {
                fileType = 4;
            } else if (matchesSuffix(videoFile, suffix)) {
                fileType = 10;
            } else if (matchesSuffix(voiceFile, suffix)) {
                fileType = 9;
            } else if (matchesSuffix(zipFile, suffix)) {
                fileType = 12;
            } else if ("pdf".equalsIgnoreCase(suffix)) {
                fileType = 5;
            } else if (numFile.equalsIgnoreCase(suffix)) {
                fileType = 7;
            } else if (pagesFile.equalsIgnoreCase(suffix)) {
                fileType = 6;
            } else if (keynoteFile.equalsIgnoreCase(suffix)) {
                fileType = 8;
            } else if (sketchFile.equalsIgnoreCase(suffix)) {
                fileType = 11;
            }
        }
        return fileType;
    }

    /**
     * Splits on the literal pipe (escaped because split takes a regex) and returns true on the
     * first case-insensitive match.
     */
    private static boolean matchesSuffix(String types, String suffix) {
        for (String type : types.split("\\|")) {
            if (type.equalsIgnoreCase(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the downloaded copy when it exists under the MD5-derived name in savePath; otherwise
     * falls through to downloading it.
     */
    private void doOpenFile(Context mContext, TransitFileJSON jsonObject, IMMessage msg) {
        LogUtil.d(TAG, "doOpenFile()");
        // Reduced to a bare file name so it can be joined to savePath.
        String savedFileName = toLocalFileName(FileUtils.getFileNameByMd5(jsonObject.FILEMD5, savePath, jsonObject.FileName));
        //如果已存在，直接打开文件
        if (!TextUtils.isEmpty(savedFileName) && FileUtils.isFileExist(savePath, savedFileName)) {
            File file = new File(savePath + savedFileName);
            if (file.exists()) {
                try {
                    // Counts open actions before the preview is launched.
                    WmonitorUtils.counter("imchat.message.menu.open", 1.0, null, null);
                    getFilePreviewIntent(BtalkStringUtils.addFilePathDomain(jsonObject.HttpUrl), savePath + savedFileName);
                } catch (Exception e) {
                    LogUtil.e(TAG, "ERROR", e);
                    ShadowToast.show(Toast.makeText(mContext, "无法打开指定文件,请于系统浏览器中查看", Toast.LENGTH_LONG));
                }
            } else {
                doDownloadPreviewFile(BtalkStringUtils.addFilePathDomain(jsonObject.HttpUrl), savePath + savedFileName);
                doDownloadFile(mContext, jsonObject, msg);
            }
        } else {
            //下载文件
            doDownloadPreviewFile(BtalkStringUtils.addFilePathDomain(jsonObject.HttpUrl), savePath + savedFileName);
            doDownloadFile(mContext, jsonObject, msg);
        }
    }

    /**
     * Used for sent messages whose original file is still on the device, so no download is needed;
     * does nothing when the path is empty or the file is gone.
     */
    private void doOpenSourceFile(Context mContext, TransitFileJSON jsonObject) {
        String sourceFilePath = jsonObject.localFilePath;
        LogUtil.d(TAG, "doOpenSourceFile() sourceFilePath:" + sourceFilePath);
        if (TextUtils.isEmpty(sourceFilePath)) {
            return;
        }
        File file = new File(sourceFilePath);
        if (file.exists()) {
            try {
                getFilePreviewIntent(BtalkStringUtils.addFilePathDomain(jsonObject.HttpUrl), sourceFilePath);
            } catch (Exception e) {
                LogUtil.e(TAG, "ERROR", e);
                ShadowToast.show(Toast.makeText(mContext, "无法打开指定文件,请于系统浏览器中查看", Toast.LENGTH_LONG));
            }
        }
    }

    /**
     * Keeps only the last path segment, e.g. "/sdcard/Download/a.pdf" gives "a.pdf"; null or empty
     * input is returned unchanged.
     */
    private static String toLocalFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        return new File(fileName).getName();
    }

    /**
     * Despite the name, this launches the preview directly and returns nothing.
     */
    private static void getFilePreviewIntent(String httpUrl, String filePath) {
        // Extension is whatever follows the last dot, so "/x/report.pdf" yields "pdf"; with no dot
        // lastIndexOf is -1 and the whole path is passed.
        String extName = filePath.substring(filePath.lastIndexOf(".") + 1);
        FilePreviewUtil.startPreview(filePath, StringUtils.nullToEmpty(extName), FilePreviewUtil.createDefaultBean(httpUrl), null);
    }

    /**
     * 下载文件
     */
    private void doDownloadFile(Context context, TransitFileJSON jsonObject, IMMessage msg) {
        // Skips the network when the target file already exists; otherwise queues a download whose
        // listeners are tied to the message id.
        LogUtil.d(TAG, "doDownloadFile()");
        String fileSize = jsonObject.FileSize;
        String fileMd5 = jsonObject.FILEMD5;
        // When the JSON carries no MD5, it is derived from the URL so the local file name can
        // still be computed.
        if (TextUtils.isEmpty(fileMd5)) {
            LogUtil.d(TAG, "jsonObject.HttpUrl:" + jsonObject.HttpUrl);
            fileMd5 = FileUtils.getFileMd5FromUrl(jsonObject.HttpUrl);
            LogUtil.d(TAG, "subStr md5:" + fileMd5);
        }
        /**
         * 如果当前文件存在，则跳过下载
         * 根据文件MD5获取文件名，如果此文件名已存在，则跳过下载
         */
        String finalFileName = toLocalFileName(FileUtils.getFileNameByMd5(fileMd5, savePath, jsonObject.FileName));
        LogUtil.d(TAG, "finalFileName:" + finalFileName);
        File file = new File(savePath + finalFileName);
        // Existing file: the message is marked complete in place, re-serialised into its body and
        // the chat list refreshed, then doOpenFile opens it.
        if (file.exists()) {
            LogUtil.d(TAG, "after rename file has exists,msg:" + msg.hashCode() + ", " + msg);
            jsonObject.downloadProgress = 100;
            jsonObject.FileSize = fileSize;
            // Storing the resolved MD5 lets doOpenFile compute the same local name.
            jsonObject.FILEMD5 = fileMd5;
            msg.setBody(JsonUtils.getGson().toJson(jsonObject));
            EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
            doOpenFile(context, jsonObject, msg);
            return;
        }

        LogUtil.d(TAG, "start download file: " + finalFileName);
        // Saves under the same MD5-derived name that doOpenFile looks for, so a finished download
        // is found on the next click.
        DownloadRequest request = new DownloadRequest();
        request.savePath = savePath + finalFileName;
        request.url = BtalkStringUtils.addFilePathDomain(jsonObject.HttpUrl);
        // The manager returns a proxy keyed by message id and URL; processChatView later fetches
        // these listeners by id to rebind them.
        DownloadListenerProxy downloadCompleteProxy = UploadDownloadListenerManager.getInstance().getDownloadCompleteProxy(
                msg.getId(), request.url,
                new FileDownloadCompleteListener(msg, jsonObject, fileSize),
                new FileDownloadProgressListener(msg, jsonObject, fileSize));
        request.requestComplete = downloadCompleteProxy;
        // One proxy serves as both completion and progress callback.
        request.progressListener = downloadCompleteProxy;
        CommonDownloader.getInsatnce().setDownloadRequest(request);
        // Registering the request by message id is what lets a re-rendered row find and rebind it.
        FileMsgDownloadUploadHelper.addDownloadRequest(msg.getId(), request);
    }

    /**
     * Accepts only relative "file/" or "/file/" paths and absolute http or https URLs; empty input
     * is rejected.
     */
    private boolean isFileUrlCorrect(String httpFileUrl) {
        if (TextUtils.isEmpty(httpFileUrl)) {
            return false;
        }

        return httpFileUrl.startsWith("file/") || httpFileUrl.startsWith("/file/") || httpFileUrl.startsWith("http://") || httpFileUrl.startsWith("https://");
    }

    private void doDownloadPreviewFile(String remoteUrl, String toPath) {

    }

    /**
     * Holds the message captured at bind time; the JSON is taken from the clicked view's tag on
     * each click.
     */
    private class FileClickListener implements View.OnClickListener {
        private Context mContext;
        private IMMessage mMessage;

        public FileClickListener(Context mContext, IMMessage mMessage) {
            this.mContext = mContext;
            this.mMessage = mMessage;
        }

        @Override
        public void onClick(View v) {
            // A forbidden state blocks every file action.
            if (ForbidManager.getInstance().checkForbid()) {
                return;
            }
            TransitFileJSON jsonObject = (TransitFileJSON) v.getTag(R.integer.atom_ui_filetag);
            if (jsonObject == null) {
                return;
            }

            // Sent files whose original still exists on disk open directly, bypassing the URL
            // check and download.
            if (mMessage.getDirection() == IMMessage.DIRECTION_SEND) {
                String sourceFilePath = jsonObject.localFilePath;
                if (!TextUtils.isEmpty(sourceFilePath)) {
                    File sourceFile = new File(sourceFilePath);
                    if (sourceFile.exists()) {
                        doOpenSourceFile(mContext, jsonObject);
                        return;
                    }
                }
            }

            // The view's current status decides the action; a transfer still in progress falls
            // through and does nothing.
            int fileUploadStatus = ((FileMsgView) v).getCurrentStatus();
            LogUtil.d(TAG, "onClick file view FileUrl:" + jsonObject.HttpUrl);
            // An unusable URL shows a short toast and stops before any download is attempted.
            if (!isFileUrlCorrect(jsonObject.HttpUrl)) {
                ShadowToast.show(Toast.makeText(mContext, "文件已损坏，无法查看", Toast.LENGTH_SHORT));
                return;
            }
            if (fileUploadStatus == FileMsgView.FILE_STATUS_WAIT_DOWNLOAD) {
                //开始下载文件
                String savedFileName = toLocalFileName(FileUtils.getFileNameByMd5(jsonObject.FILEMD5, savePath, jsonObject.FileName));
                doDownloadPreviewFile(BtalkStringUtils.addFilePathDomain(jsonObject.HttpUrl), savePath + savedFileName);
                doDownloadFile(mContext, jsonObject, mMessage);
            } else if (fileUploadStatus == FileMsgView.FILE_STATUS_READY_TO_OPEN) {
                // Ready status means the transfer reached 100, so the file is opened, or
                // re-downloaded if the local copy is missing.
                doOpenFile(mContext, jsonObject, mMessage);
            }
        }
    }
}

/*
 * Draws the chat bubble for a video message and handles taps on it. The video details arrive as
 * JSON in the message's ext field. processChatView parses that JSON into a VideoMessageResult,
 * sizes and shows the first-frame thumbnail, and points any in-flight download or upload listeners
 * at the message object now being drawn. It then picks the view status from transfer progress and
 * whether the file exists. The parsed result is kept as a view tag so VideoClickListener can read
 * it back: a tap plays a local file, starts a download (asking first when not on Wi-Fi) or opens
 * the player on a downloaded copy. Downloads land under mSavePath and are registered with
 * FileMsgDownloadUploadHelper by message id, so later renders of the same message can find them.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garronix.im.base.common.CommonDownloader;
import com.garronix.im.base.jsonbean.VideoMessageResult;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.listener.VideoDownloadCompleteListener;
import com.garronix.im.base.presenter.listener.VideoDownloadProgressListener;
import com.garronix.im.base.presenter.listener.VideoUploadCompleteListener;
import com.garronix.im.base.presenter.listener.VideoUploadProgressListener;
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
import com.garronix.im.base.util.NetworkUtils;
import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.activity.VideoPlayerActivity;
import com.garronix.im.btalk.adapter.ChatViewAdapter;
import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.messageview.VideoMsgView;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class VideoMessageProcessor extends DefaultMessageProcessor {

    public static final String TAG = "VideoMessageProcessor";
    /**
     * Public movies directory with a trailing slash; file names are appended straight onto it when
     * files are saved, checked and played. It is static and not final, so every instance shares
     * it.
     */
    public static String mSavePath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MOVIES).getPath() + "/";

    @Override
    public void processProgressbar(ProgressBar progressBar, IMessageItem item) {
        // The item's shared progress bar is always hidden for video, because transfer progress is
        // drawn inside VideoMsgView by onProgressUpdate.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void processChatView(ViewGroup linearLayout, IMessageItem item) {
        IMMessage msg = item.getMessage();
        final Context context = item.getContext();
        Log.d(TAG, "processChatView msg:" + msg.hashCode() + ", " + msg);
        // The ext JSON is parsed again on every render; if parsing yields null, nothing is added
        // to the layout.
        VideoMessageResult videoMessageResult = JsonUtils.getGson().
                fromJson(msg.getExt(), VideoMessageResult.class);
        if (videoMessageResult == null) return;
        VideoMsgView videoMsgView = ViewPool.getView(VideoMsgView.class, context);
        Log.d(TAG, "thumbUrl:" + videoMessageResult.ThumbUrl);
        String firstFrameUri = BtalkStringUtils.addFilePathDomain(videoMessageResult.ThumbUrl);
        Log.d(TAG, "firstFrameUri:" + firstFrameUri);

        videoMsgView.setVideoInfo(videoMessageResult.FileSize, videoMessageResult.Duration);
        int width = 0, height = 0;
        // Height and Width are strings. Height is parsed first, so a bad Height leaves both values
        // at 0, while a bad Width keeps a parsed Height.
        try{
            height = Integer.parseInt(videoMessageResult.Height);
            width = Integer.parseInt(videoMessageResult.Width);
        }catch(Exception e){
            Log.e(TAG, "ERROR", e);
        }


        // Fallback is a 144dp-wide portrait frame. For example, at a density of 2.0 the width is
        // 288px and the height becomes 288 * 16 / 9 = 512px, using integer division.
        if(width == 0){
            width = Utils.dipToPixels(context, 144.0F);
        }
        if(height == 0){
            height = width * 16 / 9;
        }

        videoMsgView.showVideo(firstFrameUri, width, height);

        //set listener to current request
        DownloadRequest downloadRequest = FileMsgDownloadUploadHelper.getDownloadRequest(msg.getId());
        // A running download for this message id still holds the message object it was started
        // with. When the list is rebuilt with a different IMMessage instance (different hashCode),
        // the listeners are moved to the new msg and parsed result so their progress lands on the
        // object being shown. The casts expect the listener types that doDownloadVideo registers.
        if (null != downloadRequest) {
            DownloadListenerProxy downloadCompleteProxy = (DownloadListenerProxy) downloadRequest.requestComplete;
            VideoDownloadCompleteListener fileDownloadCompleteListener =
                    (VideoDownloadCompleteListener) downloadCompleteProxy.getRequestCompleteByMsgId(msg.getId());
            VideoDownloadProgressListener progressListener =
                    (VideoDownloadProgressListener) downloadCompleteProxy.getProgressListenerByMsgId(msg.getId());
            if (null != fileDownloadCompleteListener && null != progressListener &&
                    progressListener.getMessage().hashCode() != msg.hashCode()) {
                fileDownloadCompleteListener.setMessage(msg);
                fileDownloadCompleteListener.setVideoMessageResult(videoMessageResult);
                progressListener.setMessage(msg);
                progressListener.setVideoMessageResult(videoMessageResult);
            }
        }

        UploadImageRequest uploadImageRequest = FileMsgDownloadUploadHelper.getUploadRequest(msg.getId());
        // Same rebinding for a running upload of this message, through the upload proxy's
        // listeners.
        if (null != uploadImageRequest) {
            UploadListenerProxy uploadProxy = (UploadListenerProxy) uploadImageRequest.progressRequestListener;
            VideoUploadCompleteListener videoUploadCompleteListener =
                    (VideoUploadCompleteListener) uploadProxy.getRequestCompleteByMsgId(msg.getId());
            VideoUploadProgressListener videoUploadProgressListener =
                    (VideoUploadProgressListener) uploadProxy.getProgressListenerByMsgId(msg.getId());
            if (null != videoUploadCompleteListener && null != videoUploadProgressListener &&
                    videoUploadProgressListener.getMessage().hashCode() != msg.hashCode()) {
                videoUploadCompleteListener.setMessage(msg);
                videoUploadCompleteListener.setVideoInfo(videoMessageResult);
                videoUploadProgressListener.setMessage(msg);
                videoUploadProgressListener.setVideoInfo(videoMessageResult);
            }
        }

        if(msg.getDirection() == IMMessage.DIRECTION_SEND){
            Log.d(TAG, "videoMsgStatus:" + videoMsgView.getCurrentStatus() + "， uploadProgress:" + videoMessageResult.uploadProgress);
            // When getIsSuccess() returns 3, upload progress is forced to 100. The view then skips
            // the transferring state, and its status comes only from whether the file exists.
            if (msg.getIsSuccess() == 3) {
                videoMessageResult.uploadProgress = 100;
            }
            updateViewStatus(videoMessageResult.uploadProgress, videoMessageResult.FileName,
                    videoMessageResult.localFilePath, videoMsgView);
        }else if(msg.getDirection() == IMMessage.DIRECTION_RECV){
            Log.d(TAG, "videoMsgStatus:" + videoMsgView.getCurrentStatus() + ", downloadProgress:" + videoMessageResult.downloadProgress);
            // Received videos pass an empty local path, so only mSavePath plus FileName is checked
            // for existence.
            updateViewStatus(videoMessageResult.downloadProgress, videoMessageResult.FileName, "", videoMsgView);
        }

        // The tagged result is the same instance handed to any download started from a tap, so
        // listener updates to it stay visible through the tag.
        videoMsgView.setTag(R.integer.atom_ui_videotag, videoMessageResult);
        videoMsgView.setOnClickListener(new VideoClickListener(context, msg));
        linearLayout.setBackgroundColor(linearLayout.getContext().getResources().
                getColor(R.color.color_transparent));
        linearLayout.addView(videoMsgView);
    }

    @Override
    public void processCancelView(final ImageView cancelImage, IMessageItem item, final ChatViewAdapter.CancelImageClickHandler cancelImageClickHandler) {
        // The cancel button shows only while a transfer is in progress, and clicking it passes the
        // message's FileUrl to the adapter's handler.
        if (cancelImage != null) {
            IMMessage msg = item.getMessage();
            final VideoMessageResult imageMessageResult = JsonUtils.getGson().
                    fromJson(msg.getExt(), VideoMessageResult.class);
            if (imageMessageResult == null) {
                cancelImage.setVisibility(View.GONE);
                return;
            }
            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelImageClickHandler.onCancelImageClickEvent(imageMessageResult.FileUrl);
                }
            });
            if (msg.getDirection() == IMMessage.DIRECTION_SEND) {
                updateCancelViewVisibility(cancelImage, imageMessageResult.uploadProgress);
            } else if (msg.getDirection() == IMMessage.DIRECTION_RECV) {
                updateCancelViewVisibility(cancelImage, imageMessageResult.downloadProgress);
            } else {
                cancelImage.setVisibility(View.GONE);
            }
            // This check runs last, so an empty FileUrl hides the button even mid-transfer.
            if (TextUtils.isEmpty(imageMessageResult.FileUrl)) {
                cancelImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both 0 (not started) and 100 (done) hide the button. For example, progress 50 shows it and
     * progress 100 hides it.
     */
    private void updateCancelViewVisibility(ImageView cancelImage, int progress) {
        if (progress > 0 && progress < 100) {
            cancelImage.setVisibility(View.VISIBLE);
        } else {
            cancelImage.setVisibility(View.GONE);
        }
    }

    /**
     * Any progress above 0 other than 100 counts as transferring. Otherwise the status depends
     * only on the file being present: progress 0 with the file on disk gives READY, and progress
     * 100 with the file missing gives NOT_LOADED.
     */
    private void updateViewStatus(int progress, String fileName, String localFilePath, VideoMsgView videoMsgView) {
        if (progress > 0 && progress != 100) {
            //downloading or uploading.
            videoMsgView.updateVideoStatus(VideoMsgView.STATUS_TRANSFERRING);
            videoMsgView.onProgressUpdate(progress);
        } else if (checkFileExist(fileName, localFilePath)) {
            //file download or upload finished.
            videoMsgView.updateVideoStatus(VideoMsgView.STATUS_READY);
        } else {
            //not download or upload yet.
            videoMsgView.updateVideoStatus(VideoMsgView.STATUS_NOT_LOADED);
        }
    }

    /**
     * An existing local path wins. Otherwise the file name is looked up in mSavePath, and with
     * neither value set the result is false.
     */
    private boolean checkFileExist(String videoFileName, String localFilePath) {
        if (!TextUtils.isEmpty(localFilePath) && new File(localFilePath).exists()) {
            return true;
        } else if (!TextUtils.isEmpty(videoFileName)) {
            return new File(mSavePath + videoFileName).exists();
        }
        return false;
    }

    /**
     * With a local path, the player gets that file through the "source_file" extra. Without one,
     * the file name is derived from the URL's md5 within mSavePath; if no such file exists, a
     * download starts instead of playback. Otherwise the player gets the URL as data and the file
     * name as the "filename" extra.
     */
    private void startVideoPlayerActivity(Context context, IMMessage msg, VideoMessageResult videoMessageResult,
                                          String videoUrl, String videoLocalPath) {
        if (TextUtils.isEmpty(videoLocalPath)) {
            String completeVideoFileName = FileUtils.getFileNameByMd5(
                    FileUtils.getFileMd5FromUrl(videoUrl), mSavePath, videoMessageResult.FileName);
            if (TextUtils.isEmpty(completeVideoFileName) || !FileUtils.isFileExist(mSavePath, completeVideoFileName)) {
                downloadVideo(context, msg, videoMessageResult, Uri.parse(videoUrl));
                return;
            } else {
                Intent intent = new Intent();
                intent.setClass(context, VideoPlayerActivity.class);
                intent.setData(Uri.parse(videoUrl));
                intent.putExtra("filename", completeVideoFileName);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(context, VideoPlayerActivity.class);
            intent.putExtra("source_file", videoLocalPath);
            context.startActivity(intent);
        }
    }

    /**
     * On Wi-Fi the download starts at once. On other networks a confirmation dialog appears: its
     * positive button starts the download, and its cancel button only logs.
     */
    private void downloadVideo(final Context context, final IMMessage msg, final VideoMessageResult videoMessageResult,
                               final Uri videoUri) {
        Log.d(TAG, "downloadVideo()");
        if (NetworkUtils.isWifi(context)) {
            doDownloadVideo(msg, videoMessageResult, videoUri);
            return;
        }
        AlertDialog dlg = new AlertDialog.Builder(context).setMessage(R.string.atom_ui_wifi_prompt).setNegativeButton(R.string.atom_ui_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dlg, final int i) {
                        Log.d(TAG, "取消下载视频");
                    }
                }).setPositiveButton(R.string.atom_ui_go_on, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dlg, final int which) {
                doDownloadVideo(msg, videoMessageResult, videoUri);
            }
        }).create();
        dlg.show();
    }

    /**
     * Builds the target path, skips the download when the file is already there, and otherwise
     * queues a DownloadRequest whose listeners update msg and videoMessageResult.
     */
    private void doDownloadVideo(final IMMessage msg, final VideoMessageResult videoMessageResult, final Uri videoUri) {
        Log.d(TAG, "downloadVideo() videoFileName:" + videoMessageResult.FileName + ", videoUri:" + videoUri);
        //fall back to the last url segment when no file name is given.
        String videoFileName = videoMessageResult.FileName;
        if (TextUtils.isEmpty(videoFileName)) {
            // For example, a URL ending in "/file/abc.mp4" yields "abc.mp4".
            videoFileName = videoUri.toString().substring(videoUri.toString().lastIndexOf("/") + 1);
        }

        //get the final video file name
        String videoMd5 = FileUtils.getFileMd5FromUrl(videoUri.toString());
        Log.d(TAG, "video file md5:" + videoMd5);
        String completeVideoFileName = FileUtils.getFileNameByMd5(videoMd5, mSavePath, videoFileName);
        Log.d(TAG, "final video FileName:" + completeVideoFileName);
        // The name returned by getFileNameByMd5 is joined to mSavePath, and any result whose
        // canonical path leaves that directory (for example through "../") stops the download.
        if (!isInsideSaveDir(mSavePath + completeVideoFileName)) {
            Log.e(TAG, "doDownloadVideo invalid video file name:" + completeVideoFileName);
            return;
        }

        //check if the file already downloaded.
        if(new File(mSavePath + completeVideoFileName).exists()){
            Log.d(TAG, "doDownloadVideo file has exists,msg:" + msg.hashCode() + ", " + msg);
            // An existing file is marked done by writing progress 100 back into the message's ext
            // JSON. A refresh event then redraws the list, and updateViewStatus sees progress 100
            // and decides READY or NOT_LOADED from whether the file exists.
            videoMessageResult.downloadProgress = 100;
            msg.setExt(JsonUtils.getGson().toJson(videoMessageResult));
            EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
            return;
        }

        final DownloadRequest req = new DownloadRequest();
        req.savePath = mSavePath + completeVideoFileName;
        req.url = videoUri.toString();
        // The manager returns one proxy keyed by message id and URL; it serves as both the
        // completion and the progress listener. processChatView later casts it back to
        // DownloadListenerProxy to rebind these listeners.
        DownloadListenerProxy downloadCompleteProxy = UploadDownloadListenerManager.getInstance().getDownloadCompleteProxy(
                msg.getId(), req.url, new VideoDownloadCompleteListener(msg, videoMessageResult),
                new VideoDownloadProgressListener(msg, videoMessageResult));
        req.requestComplete = downloadCompleteProxy;
        req.progressListener = downloadCompleteProxy;

        // The request goes to the downloader first and is then registered by message id, which
        // lets processChatView find it on later renders.
        CommonDownloader.getInsatnce().setDownloadRequest(req);
        //set download request to DownloadUploadHelper
        FileMsgDownloadUploadHelper.addDownloadRequest(msg.getId(), req);
    }

    /**
     * The trailing separator keeps a sibling such as ".../Movies2/x" from matching the
     * ".../Movies" prefix. An IOException while resolving paths counts as outside.
     */
    private static boolean isInsideSaveDir(String path) {
        try {
            String base = new File(mSavePath).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Log.e(TAG, "ERROR", e);
            return false;
        }
    }

    /**
     * Tap handler bound to one message. It reads the current parsed result from the view tag
     * rather than holding its own copy.
     */
    private class VideoClickListener implements View.OnClickListener {

        private Context mContext;
        private IMMessage mMessage;

        public VideoClickListener(Context context, IMMessage message) {
            mContext = context;
            mMessage = message;
        }

        @Override
        public void onClick(View v) {
            VideoMessageResult ext = (VideoMessageResult) v.getTag(R.integer.atom_ui_videotag);
            // A view without the tag ignores the tap.
            if (ext == null) return;
            // A sent video whose local file still exists plays directly, skipping the URL checks
            // below.
            if(mMessage.getDirection() == IMMessage.DIRECTION_SEND){
                String localFilePath = ext.localFilePath;
                if(!TextUtils.isEmpty(localFilePath) && new File(localFilePath).exists()){
                    startVideoPlayerActivity(mContext, mMessage, ext, "", localFilePath);
                    return;
                }
            }

            VideoMsgView videoMsgView = (VideoMsgView) v;
            int status = videoMsgView.getCurrentStatus();
            Log.d(TAG, "onClick video view FileUrl:" + ext.FileUrl);
            // Only non-empty relative URLs starting with "file/" are accepted; anything else shows
            // an error toast and stops.
            if(TextUtils.isEmpty(ext.FileUrl) || !ext.FileUrl.startsWith("file/")){
                ShadowToast.show(Toast.makeText(mContext, "视频已损坏，无法播放", Toast.LENGTH_SHORT));
                return;
            }

            String videoUrl = BtalkStringUtils.addFilePathDomain(ext.FileUrl);
            // NOT_LOADED starts a download and READY opens the player. Any other status, such as
            // transferring, leaves the tap with no effect.
            if(status == VideoMsgView.STATUS_NOT_LOADED){
                downloadVideo(mContext, mMessage, ext, Uri.parse(videoUrl));
            } else if (status == VideoMsgView.STATUS_READY) {
                startVideoPlayerActivity(mContext, mMessage, ext, videoUrl, "");
            }
        }
    }
}

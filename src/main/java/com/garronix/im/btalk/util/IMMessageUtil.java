/*
 * Decides per message type whether a chat message may be forwarded or show an avatar, converts two
 * older structured card formats into the 10002 card format, and sends batches of messages through
 * the native SDK bridge. Text goes straight to BJniUtil.sendMessageBySdk. Images and files are
 * first prepared by the SDK and then queued as upload requests with CommonUploader and
 * FileMsgDownloadUploadHelper, keyed by the message id. Videos are uploaded first; then the
 * thumbnail is cached under the video URL, the message is prepared, and a thumbnail upload is
 * queued that reuses the video's token and UUID. sendMessage counts completions across the batch
 * and reports once, and the only shared state is the static type list read by canShare.
 */
package com.garronix.im.btalk.util;

import android.os.Environment;
import android.text.TextUtils;

import com.garronix.im.base.common.CommonUploader;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.UploadImageResult;
import com.garronix.im.base.jsonbean.VideoMessageResult;
import com.garronix.im.base.jsonbean.bean.CommonMessageExtend;
import com.garronix.im.base.jsonbean.bean.CustomMessageBean;
import com.garronix.im.base.jsonbean.bean.JobMessageBean;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.NewCustomMsgExt;
import com.garronix.im.base.presenter.listener.FileUploadCompleteListener;
import com.garronix.im.base.presenter.listener.FileUploadProgressListener;
import com.garronix.im.base.presenter.listener.ImageUploadCompleteListener;
import com.garronix.im.base.presenter.listener.VideoUploadCompleteListener;
import com.garronix.im.base.presenter.listener.VideoUploadProgressListener;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.structs.TransitFileJSON;
import com.garronix.im.base.transit.IUploadRequestComplete;
import com.garronix.im.base.transit.UploadDownloadListenerManager;
import com.garronix.im.base.transit.UploadImageRequest;
import com.garronix.im.base.transit.UploadListenerProxy;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.FileMsgDownloadUploadHelper;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.MessageUtils;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.FileUtil;
import com.evsafen.sdk.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMMessageUtil {
    private static final String TAG = "IMMessageUtil";

    /**
     * Message types that canShare refuses to forward. It is consulted only for types other than
     * 9999 and 10002, which decide from their ext JSON instead. It is filled once in the static
     * block below and never changed in this class.
     */
    private static List<Integer> doNotShareMsgs = new ArrayList<>();

    static {

        doNotShareMsgs.add(66);

        doNotShareMsgs.add(2);

        doNotShareMsgs.add(-321);

        doNotShareMsgs.add(10001);
    }

    /**
     * Created eagerly at class load; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final IMMessageUtil ourInstance = new IMMessageUtil();

    public static IMMessageUtil getInstance(){
        return ourInstance;
    };

    private IMMessageUtil(){

    }

    /**
     * Returns whether the message may be forwarded. For 9999 the ext is read as
     * CommonMessageExtend<CustomMessageBean> and its canTransmit flag decides. A parse exception,
     * or a null wrapper or bean that throws on the getter, is caught and yields false.
     */
    public boolean canShare(IMMessage message) {
        if (message.getMsgType() == 9999) {
            try {
                CommonMessageExtend commonMessageExtend = JsonUtils.getGson().fromJson(message.getExt(),
                        new TypeToken<CommonMessageExtend<CustomMessageBean>>() {
                        }.getType());
                CustomMessageBean customMessageBean = (CustomMessageBean) commonMessageExtend.getNewInfo();
                return customMessageBean.isCanTransmit();
            } catch (Exception e) {
                return false;
            }

        }

        // For 10002 the default leans the other way: a parse error or a null result falls through
        // to true, so only a parsed ext whose isCanTransmit() is false blocks forwarding.
        if (message.getMsgType() == 10002) {
            try {
                NewCustomMsgExt newCustomMsgExt = JsonUtils.getGson().fromJson(message.getExt(), NewCustomMsgExt.class);
                if (newCustomMsgExt != null)
                    return newCustomMsgExt.isCanTransmit();
            } catch (Exception e) {

            }
            return true;
        }

        return !doNotShareMsgs.contains(message.getMsgType());
    }


    /**
     * Returns whether the sender's avatar should be shown. A 10002 message uses its ext flag; if
     * that ext fails to parse or is null, control falls through to the checks below, which return
     * true for 10002. Type 66 never shows it, 9999 shows it only when its nested bean exists and
     * says so, and all other types do.
     */
    public boolean canShowHead(IMMessage message) {
        if (message.getMsgType() == 10002) {

            try {
                NewCustomMsgExt newCustomMsgExt = JsonUtils.getGson().fromJson(message.getExt(), NewCustomMsgExt.class);
                if (newCustomMsgExt != null)
                    return newCustomMsgExt.isShowHeadIcon();
            } catch (Exception e) {

            }
        }
        if (message.getMsgType() == 66) {
            return false;
        } else if (message.getMsgType() == 9999) {
            // Unlike in canShare, this parse is not inside a try/catch, so a Gson exception from
            // malformed 9999 ext reaches the caller.
            CommonMessageExtend commonMessageExtend = JsonUtils.getGson().fromJson(message.getExt(),
                    new TypeToken<CommonMessageExtend<CustomMessageBean>>() {
                    }.getType());
            if (commonMessageExtend != null && commonMessageExtend.getNewInfo() != null) {
                CustomMessageBean customMessageBean = (CustomMessageBean) commonMessageExtend.getNewInfo();
                return customMessageBean.isShowHeadIcon();
            }
            return false;
        }

        return true;
    }

    /**
     * Sets the avatar flag in a 10002 message's ext and writes the ext back onto the same message
     * object; other types are left untouched, and an exception while parsing leaves the ext as it
     * was.
     */
    public void forwaordChangeMessage(IMMessage message) {
        if (message.getMsgType() == 10002) {

            try {
                NewCustomMsgExt newCustomMsgExt = JsonUtils.getGson().fromJson(message.getExt(), NewCustomMsgExt.class);
                if (newCustomMsgExt != null) {
                    newCustomMsgExt.setShowHeadIcon(true);
                }
                message.setExt(JsonUtils.getGson().toJson(newCustomMsgExt));

            } catch (Exception e) {

            }
        }
    }

    /**
     * Converts a type 66 or 9999 message into a 10002 card, applying the new type and ext to a
     * clone and returning it. Any other type, a null parse result, or a null clone returns the
     * original message object. For 66 the card body joins the job user and code; for 9999 it joins
     * the text of each content block.
     */
    public IMMessage transformNewCustom(IMMessage message) {
        if (message.getMsgType() == 66) {
            JobMessageBean jobMessageBean = JsonUtils.getGson().fromJson(message.getExt(), JobMessageBean.class);
            if (jobMessageBean == null) {
                return message;
            }
            boolean idCodeEmpty = TextUtils.isEmpty(jobMessageBean.getJobUser());
            boolean jobIdEmpty = TextUtils.isEmpty(jobMessageBean.getJobCode());

            // content stays null when both jobUser and jobCode are empty. Example: jobUser "A" and
            // jobCode "B" give "A\nB"; jobUser "A" with an empty code gives just "A".
            String content = null;
            if (!idCodeEmpty && jobIdEmpty) {
                content = jobMessageBean.getJobUser();
            }

            if (idCodeEmpty && !jobIdEmpty) {
                content = jobMessageBean.getJobCode();
            }
            if (!idCodeEmpty && !jobIdEmpty) {
                content = jobMessageBean.getJobUser() + "\n" + jobMessageBean.getJobCode();
            }

            // The sixth and seventh arguments are false and the bean's isForward(), in the slots
            // where the 9999 branch passes its canTransmit and showHeadIcon flags.
            NewCustomMsgExt newCustomMsgExt = NewCustomMsgExt.of(jobMessageBean.getJobTitle(), jobMessageBean.getJobSubtitle(), content, jobMessageBean.getScheme(),
                    "详情", false, jobMessageBean.isForward());
            IMMessage clonedMessage = CopyUtil.clone(message);

            if (clonedMessage == null) {
                return message;
            }
            clonedMessage.setMsgType(10002);
            clonedMessage.setExt(JsonUtils.getGson().toJson(newCustomMsgExt));
            return clonedMessage;

        } else if (message.getMsgType() == 9999) {
            CommonMessageExtend commonMessageExtend = JsonUtils.getGson().fromJson(message.getExt(),
                    new TypeToken<CommonMessageExtend<CustomMessageBean>>() {
                    }.getType());
            if (commonMessageExtend != null && commonMessageExtend.getNewInfo() != null) {
                CustomMessageBean customMessageBean = (CustomMessageBean) commonMessageExtend.getNewInfo();

                // Block texts are joined with newlines and no trailing separator: blocks "a", "b",
                // "c" give "a\nb\nc". A null block list gives an empty string rather than null.
                StringBuilder stringBuilder = new StringBuilder();
                if (customMessageBean.getContentBlocks() != null) {
                    for (int i = 0; i < customMessageBean.getContentBlocks().size(); i++) {
                        stringBuilder.append(customMessageBean.getContentBlocks().get(i).getBlockText());
                        if (i < customMessageBean.getContentBlocks().size() - 1) {
                            stringBuilder.append("\n");
                        }

                    }
                }

                NewCustomMsgExt newCustomMsgExt = NewCustomMsgExt.of(customMessageBean.getTitle(), customMessageBean.getSubtitle(), stringBuilder.toString(), customMessageBean.getScheme(),
                        "详情", customMessageBean.isCanTransmit(), customMessageBean.isShowHeadIcon());

                IMMessage clonedMessage = CopyUtil.clone(message);
                if (clonedMessage == null) {
                    return message;
                }
                clonedMessage.setMsgType(10002);
                clonedMessage.setExt(JsonUtils.getGson().toJson(newCustomMsgExt));
                return clonedMessage;
            }
        }

        return message;
    }

    /**
     * Sends every message in the list, routing type 3 to sendImageMessage, 5 to sendFileMessage,
     * 32 to sendVideoMessage and anything else to sendTextMessge. requestCallback is called once,
     * with "succ" and code 0, after as many inner callbacks as the list had entries.
     */
    public void sendMessage(ArrayList<IMMessage> imMessages, final IRequestCallback requestCallback) {
        // Counter shared by all inner callbacks; AtomicInteger keeps increment-and-compare atomic
        // if they arrive concurrently. Each inner callback counts whatever its code, so failures
        // count toward completion too. With an empty list no send starts and requestCallback is
        // never called.
        final AtomicInteger number = new AtomicInteger(0);
        final int messageNumber = imMessages.size();
        for (IMMessage imMessage : imMessages) {
            int type = imMessage.getMsgType();
            switch (type) {
                case 3:
                    sendImageMessage(imMessage, new IRequestCallback() {
                        @Override
                        public void handleCallback(String pcRes, int code, String callBackArg) {
                            // addAndGet returns the new count, so with three messages only the
                            // third completion, in whatever order they arrive, sees 3 >= 3 and
                            // fires the outer callback.
                            if (number.addAndGet(1) >= messageNumber) {
                                requestCallback.handleCallback("succ", 0, "");
                            }
                        }
                    });
                    break;
                case 5:
                    sendFileMessage(imMessage, new IRequestCallback() {
                        @Override
                        public void handleCallback(String pcRes, int code, String callBackArg) {
                            if (number.addAndGet(1) >= messageNumber) {
                                requestCallback.handleCallback("succ", 0, "");
                            }
                        }
                    });
                    break;
                case 32:
                    sendVideoMessage(imMessage, new IRequestCallback() {
                        @Override
                        public void handleCallback(String pcRes, int code, String callBackArg) {
                            if (number.addAndGet(1) >= messageNumber) {
                                requestCallback.handleCallback("succ", 0, "");
                            }
                        }
                    });
                    break;
                default:
                    sendTextMessge(imMessage, new IRequestCallback() {
                        @Override
                        public void handleCallback(String pcRes, int code, String callBackArg) {
                            if (number.addAndGet(1) >= messageNumber) {
                                requestCallback.handleCallback("succ", 0, "");
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Text needs no upload, so the SDK call's own result goes straight back to the caller.
     */
    private void sendTextMessge(IMMessage imMessage, IRequestCallback requestCallback) {

        Log.d(TAG, "发送文本消息:" + imMessage);
        BJniUtil.sendMessageBySdk(imMessage, requestCallback);
    }

    /**
     * Prepares the message through the SDK, then queues the picture upload. requestCallback fires
     * as soon as the upload is queued, not when it finishes, and passes the SDK's result through
     * unchanged if preparation failed.
     */
    private void sendImageMessage(IMMessage imMessage, final IRequestCallback requestCallback) {

        Log.d(TAG, "发送图片消息:" + imMessage);
        BJniUtil.prepareToSendMsgBySdk(imMessage, new IRequestCallback() {
            @Override
            public void handleCallback(String pcRes, int code, String callBackArg) {

                if (code != 0) {
                    requestCallback.handleCallback(pcRes, code, callBackArg);
                    return;
                }


                // The body is parsed into element maps, and only the first element's "extra" and
                // "value" entries are used. With no elements the callback reports the prepare
                // result and no upload is queued.
                List<Map<String, String>> dataList = ChatTextHelper.getObjList(imMessage.getBody());
                if (dataList == null || dataList.isEmpty()) {
                    requestCallback.handleCallback(pcRes, code, callBackArg);
                    return;
                }
                int width = 0;
                int height = 0;

                // Size parsing expects whitespace-separated width and height tokens. Example:
                // "width=120.0 height=80" splits into two tokens; the text after "width=" is
                // "120.0", which Double.valueOf turns into 120, and height becomes 80. If either
                // word is missing or there is only one token, both stay 0.
                String extra = dataList.get(0).get("extra");
                if (extra != null && extra.contains("width") && extra.contains("height")) {
                    String[] strings = extra.trim().split("\\s+");
                    if (strings.length > 1) {

                        String widthStr = strings[0].substring(strings[0].indexOf("width") + "width=".length());
                        width = Double.valueOf(widthStr).intValue();
                        String heightStr = strings[1].substring(strings[1].indexOf("height") + "height=".length());
                        height = Double.valueOf(heightStr).intValue();
                    }
                }


                // value must be an absolute file: URI, because the File(URI) constructor throws
                // IllegalArgumentException for anything else, such as a bare path or an http URL.
                String value = dataList.get(0).get("value");
                URI uri = URI.create(value);
                File tempFileOriginal = new File(uri);
                UploadImageRequest uploadImageRequest = new UploadImageRequest();
                uploadImageRequest.filePath = tempFileOriginal.getPath();
                uploadImageRequest.FileType = 1;
                uploadImageRequest.id = imMessage.getId();
                uploadImageRequest.convId = imMessage.getConversationID();
                uploadImageRequest.convType = imMessage.getChatType();
                LogUtil.d(TAG, "--start send image--");
                // Only a completion listener is registered here, with a null progress listener,
                // and progressRequestListener is left unset, unlike the file and video paths. The
                // completion listener receives the decoded width and height.
                uploadImageRequest.requestComplete = UploadDownloadListenerManager.getInstance()
                        .getUploadCompleteProxy(imMessage.getId(), uploadImageRequest.filePath, new ImageUploadCompleteListener(imMessage, tempFileOriginal, width, height), null);
                // The request goes to the uploader and is also recorded in
                // FileMsgDownloadUploadHelper under the message id, the same key the video path
                // removes on failure.
                CommonUploader.getInstance().setUploadImageRequest(uploadImageRequest);
                FileMsgDownloadUploadHelper.addUploadRequest(imMessage.getId(), uploadImageRequest);

                requestCallback.handleCallback("send image", 0, "");
            }
        });
    }

    /**
     * Same shape as the image path, but the body is parsed as TransitFileJSON before anything is
     * sent, and a null parse result ends with code -1 without calling the SDK.
     */
    private void sendFileMessage(IMMessage imMessage, final IRequestCallback requestCallback) {
        Log.d(TAG, "发送文件消息:" + imMessage);
        final TransitFileJSON transitFileJson = JsonUtils.getGson().fromJson(imMessage.getBody(), TransitFileJSON.class);
        if (transitFileJson == null) {
            requestCallback.handleCallback("", -1, "message 解析异常");
            return;
        }

        BJniUtil.prepareToSendMsgBySdk(imMessage, new IRequestCallback() {
            @Override
            public void handleCallback(String pcRes, int code, String callBackArg) {
                if (code != 0) {
                    requestCallback.handleCallback(pcRes, code, callBackArg);
                    return;
                }

                final String localFilePath = transitFileJson.localFilePath;
                UploadImageRequest uploadImageRequest = new UploadImageRequest();
                uploadImageRequest.filePath = localFilePath;
                uploadImageRequest.id = imMessage.getId();
                uploadImageRequest.FileType = 2;
                uploadImageRequest.convId = imMessage.getConversationID();
                uploadImageRequest.convType = imMessage.getChatType();
                // One proxy serves as both completion and progress listener, wrapping listeners
                // that both get the FileSize from the parsed body.
                UploadListenerProxy uploadListenerProxy = UploadDownloadListenerManager.getInstance().getUploadCompleteProxy(imMessage.getId(), localFilePath, new FileUploadCompleteListener(imMessage, transitFileJson, transitFileJson.FileSize),
                        new FileUploadProgressListener(imMessage, transitFileJson, uploadImageRequest, transitFileJson.FileSize));
                uploadImageRequest.requestComplete = uploadListenerProxy;
                uploadImageRequest.progressRequestListener = uploadListenerProxy;
                CommonUploader.getInstance().setUploadImageRequest(uploadImageRequest);
                FileMsgDownloadUploadHelper.addUploadRequest(imMessage.getId(), uploadImageRequest);

                requestCallback.handleCallback("send file", 0, "");
            }
        });
    }

    /**
     * Unlike image and file, the video is uploaded before the SDK prepares the message, so
     * requestCallback fires only after the upload ends: with "send video" once the thumbnail
     * upload is queued, or with the SDK result from onError.
     */
    private void sendVideoMessage(IMMessage imMessage, final IRequestCallback requestCallback) {
        Log.d(TAG, "发送视频消息:" + imMessage);
        final VideoMessageResult videoMessageResult = JsonUtils.getGson().fromJson(imMessage.getExt(), VideoMessageResult.class);
        if (videoMessageResult == null) {
            requestCallback.handleCallback("", -1, "message 解析异常");
            return;
        }

        //将视频文件拷贝
        String srcVideoPath = videoMessageResult.localFilePath;
        // The copy lands in the public Movies directory, and the ext's FileName is replaced by
        // whatever name renameFileIfExist returned, so the stored name can differ from the
        // original.
        File destFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        //查询一下目的文件夹中是否有同名文件，如果有，修改新文件的名字
        String newDestFileName = FileUtils.renameFileIfExist(srcVideoPath, destFile.getPath(), videoMessageResult.FileName);
        LogUtil.d(TAG, "finalFileName:" + newDestFileName);
        String localVideoPath = destFile.getPath() + "/" + newDestFileName;
        videoMessageResult.FileName = newDestFileName;
        File sourceFile = new File(srcVideoPath);
        File targetFile = new File(localVideoPath);
        // The copy is skipped when a file already exists at the chosen path; the MD5 log below
        // then compares the source against that existing file.
        if (!targetFile.exists()) {
            FileUtils.copyFile(sourceFile, targetFile);
        }
        Log.d(TAG, "sourceMd5:" + FileUtils.fileToMD5(sourceFile) + ", targetMd5:" + FileUtils.fileToMD5(targetFile));

        Log.d(TAG, "videoInfo:" + videoMessageResult);
        imMessage.setExt(JsonUtils.getGson().toJson(videoMessageResult));
        // The upload reads the original source file, not the copy in Movies.
        final String localFilePath = srcVideoPath;
        final UploadImageRequest uploadImageRequest = new UploadImageRequest();
        uploadImageRequest.filePath = localFilePath;
        uploadImageRequest.FileType = 2;
        uploadImageRequest.id = imMessage.getId();
        uploadImageRequest.convId = imMessage.getConversationID();
        uploadImageRequest.convType = imMessage.getChatType();
        // The proxy wraps the video completion and progress listeners. It is attached here only as
        // progressRequestListener; completion of the video upload goes to the anonymous listener
        // below, and the proxy receives completion later through the thumbnail request.
        UploadListenerProxy uploadListenerProxy = UploadDownloadListenerManager.getInstance().getUploadCompleteProxy(imMessage.getId(), localFilePath, new VideoUploadCompleteListener(imMessage, videoMessageResult),
                new VideoUploadProgressListener(imMessage, videoMessageResult, uploadImageRequest));
        uploadImageRequest.requestComplete = new IUploadRequestComplete() {
            @Override
            public void onRequestComplete(String url, UploadImageResult videoRet) {// 上传完成后，以缩略图的url为外层url(缩略图的id就是视频的id)。
                // A null result or an empty httpUrl is treated as a failure and routed to onError.
                if (videoRet == null || TextUtils.isEmpty(videoRet.httpUrl)) {
                    FileMsgDownloadUploadHelper.removeUploadImageRequest(imMessage.getId());
                    onError("");
                    return;
                }
                videoMessageResult.FileUrl = videoRet.httpUrl;
                Log.d(TAG, "sendVideo 上传视频文件成功 httpUrl:" + videoRet.httpUrl);

                // The thumbnail is copied into the disk-cache file for the domain-qualified video
                // URL, so that URL resolves locally to the thumbnail image. ThumbUrl is read as a
                // local path here, and that source file is deleted after copying.
                String httpUrl = BtalkStringUtils.addFilePathDomain(videoRet.httpUrl);
                File diskCacheFile = MyDiskCache.getFile(httpUrl);
                //把缩略图复制到视频url对应的缓存文件
                File srcFile = new File(videoMessageResult.ThumbUrl);
                FileUtils.copyFile(srcFile, diskCacheFile);
                FileUtil.deleteFileSafely(srcFile);

                //将图片也放入fresco的缓存，以免每次都去读sd卡
                ImageRequest imageRequest = ImageRequest.fromUri(httpUrl);
                // The key comes from an ImageRequest built on the same URL, so later Fresco loads
                // of that URL find this entry.
                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, false);
                // The supplier opens a new stream on the cache file each time it is called; if the
                // file is missing it logs the stack and returns null.
                EncodedImage encodedImage = new EncodedImage(new com.facebook.common.internal.Supplier<FileInputStream>() {
                    @Override
                    public FileInputStream get() {
                        try {
                            return new FileInputStream(diskCacheFile);
                        } catch (FileNotFoundException e) {
                            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
                            return null;
                        }
                    }
                });

                Fresco.getImagePipelineFactory().getMainBufferedDiskCache().put(cacheKey, encodedImage);
                // The ext is serialized again so the SDK sees FileUrl set to the uploaded URL.
                imMessage.setExt(JsonUtils.getGson().toJson(videoMessageResult));
                //上传视频成功 准备发送消息
                BJniUtil.prepareToSendMsgBySdk(imMessage, new IRequestCallback() {
                    @Override
                    public void handleCallback(String pcRes, int code, String callBackArg) {
                        if (code != 0) {
                            requestCallback.handleCallback(pcRes, code, callBackArg);
                            return;
                        }

                        // The second upload sends the cached thumbnail with FileType 4 under the
                        // same message id, reusing the video request's fileToken and conversation
                        // and, when found, its fileUUID. Its completion goes to the proxy, which
                        // wraps VideoUploadCompleteListener.
                        UploadImageRequest thumbnailRequest = new UploadImageRequest();
                        thumbnailRequest.filePath = diskCacheFile.getPath();
                        thumbnailRequest.FileType = 4;
                        thumbnailRequest.id = imMessage.getId();
                        thumbnailRequest.requestComplete = uploadListenerProxy;
                        thumbnailRequest.fileToken = uploadImageRequest.fileToken;
                        thumbnailRequest.convId = uploadImageRequest.convId;
                        thumbnailRequest.convType = uploadImageRequest.convType;
                        // Takes the fileUUID query value up to the next ampersand. Example:
                        // "...?fileUUID=ab12&x=1" gives "ab12"; with no match fileUUID stays
                        // unset.
                        Pattern pattern = Pattern.compile("fileUUID=([^&]*)");
                        Matcher matcher = pattern.matcher(videoRet.httpUrl);
                        if (matcher.find()) {
                            thumbnailRequest.fileUUID = matcher.group(1);
                        }
                        CommonUploader.getInstance().setUploadImageRequest(thumbnailRequest);
                        requestCallback.handleCallback("send video", 0, "");
                    }
                });
            }

            // Failure path: drops the upload request, sets uploadProgress to 100 and isSuccess to
            // 3, removes the id from InternDatas.sendingLine, and still passes the message through
            // prepareToSendMsgBySdk, whose result goes straight to requestCallback.
            @Override
            public void onError(String msg) {
                Log.d(TAG, "sendVideo img onError msg:" + msg);
                FileMsgDownloadUploadHelper.removeUploadImageRequest(imMessage.getId());
                videoMessageResult.uploadProgress = 100;
                imMessage.setExt(JsonUtils.getGson().toJson(videoMessageResult));
                imMessage.setIsSuccess(3);
                InternDatas.sendingLine.remove(imMessage.getId());
                BJniUtil.prepareToSendMsgBySdk(imMessage, requestCallback);
            }
        };
        // Unlike the image and file paths, the request is queued here synchronously, before any
        // SDK call has been made for this message.
        uploadImageRequest.progressRequestListener = uploadListenerProxy;
        CommonUploader.getInstance().setUploadImageRequest(uploadImageRequest);
        FileMsgDownloadUploadHelper.addUploadRequest(imMessage.getId(), uploadImageRequest);
    }

    /**
     * Builds a merged-forward message with MessageUtils.generateMucIMMessage from the current user
     * id and a null second argument. It gets type 9998, the forwarded list and the body. Its ext
     * is the module CommonMessageExtend, not the jsonbean one used above, with oldInfo copied from
     * the body.
     */
    public IMMessage getMergeMessage(List<IMMessage> forwardMsgList, String body) {
        IMMessage imMessage = MessageUtils.generateMucIMMessage(CurrentPreference.getInstance().getUserId(), null);
        imMessage.setForwardMsgList(forwardMsgList);
        imMessage.setBody(body);
        imMessage.setDirection(IMMessage.DIRECTION_SEND);
        imMessage.setMsgType(9998);
        com.garronix.im.base.module.CommonMessageExtend extendInfo = new com.garronix.im.base.module.CommonMessageExtend<>();
        extendInfo.setOldInfo(imMessage.getBody());
        imMessage.setExt(new GsonBuilder().disableHtmlEscaping().create().toJson(extendInfo));
        return imMessage;
    }
}

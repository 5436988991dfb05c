/*
 * Drives a chat screen by turning user actions reported by IChatView into IMMessage objects,
 * showing them in the list and handing them to the native SDK through BJniUtil and BJniWrapper,
 * whose callbacks arrive asynchronously. Plain text and extension messages go straight to
 * sendMessageBySdk. Image, file and video sends first register the message with
 * prepareToSendMsgBySdk and only then queue an UploadImageRequest with CommonUploader, whose
 * completion listener finishes the send; voice does the same and calls sendMessageBySdk itself
 * once the upload returns a URL. Forwarding, merging, sharing, resend, revoke and delete read the
 * view's current selection, while schedule and audio/video room state feed the notice bar through
 * one AboveMessageCaculator. EventBus events reach the onEvent methods only between setView and
 * close, and curMsgNum tracks how many messages this presenter has added or removed.
 */
package com.garronix.im.base.presenter.impl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.common.CommonUploader;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.AtUserInfo;
import com.garronix.im.base.jsonbean.ExtendMessageEntity;
import com.garronix.im.base.jsonbean.NewCustomEnum;
import com.garronix.im.base.jsonbean.RemoteConfig;
import com.garronix.im.base.jsonbean.ShareMessageEntity;
import com.garronix.im.base.jsonbean.UploadImageResult;
import com.garronix.im.base.jsonbean.VideoMessageResult;
import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVMemberStatus;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.module.AVRoomStatus;
import com.garronix.im.base.module.AboveMessageBean;
import com.garronix.im.base.module.AboveType;
import com.garronix.im.base.module.CalendarScheduleBean;
import com.garronix.im.base.module.CommonMessageExtend;
import com.garronix.im.base.module.Dictionary;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.IAddEmojiconPresenter;
import com.garronix.im.base.presenter.IChatingPresenter;
import com.garronix.im.base.presenter.listener.FileUploadCompleteListener;
import com.garronix.im.base.presenter.listener.FileUploadProgressListener;
import com.garronix.im.base.presenter.listener.ImageUploadCompleteListener;
import com.garronix.im.base.presenter.listener.VideoUploadCompleteListener;
import com.garronix.im.base.presenter.listener.VideoUploadProgressListener;
import com.garronix.im.base.presenter.model.IDictionaryDataModel;
import com.garronix.im.base.presenter.views.IChatView;
import com.garronix.im.base.protocol.ConfigAPI;
import com.garronix.im.base.protocol.ProtocolCallback;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.BJniWrapper;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.structs.TransitFileJSON;
import com.garronix.im.base.structs.TransitSoundJSON;
import com.garronix.im.base.transit.IUploadRequestComplete;
import com.garronix.im.base.transit.UploadDownloadListenerManager;
import com.garronix.im.base.transit.UploadImageRequest;
import com.garronix.im.base.transit.UploadListenerProxy;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.CalendarUtils;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.ConfigCenterUtil;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.CopyUtil;
import com.garronix.im.base.util.EmotionUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileMsgDownloadUploadHelper;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.MessageUtils;
import com.garronix.im.base.util.NetworkUtils;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.base.util.graphics.ImageUtils;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.btalk.util.AboveMessageCaculator;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.MapBuilder;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.obdetro.react.modules.vcmanager.VCManager;
import com.obdetro.react.utils.BitmapUtils;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.StringUtils;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply generateIMMessage, and several upload paths check for SingleSessionPresenter
 * to pick the "chat" or "groupchat" conversation type, so any other subclass is treated as group
 * chat there.
 */
public abstract class ChatPresenter implements IChatingPresenter, IAddEmojiconPresenter {
    protected static final String TAG = ChatPresenter.class.getSimpleName();
    protected IDictionaryDataModel dictionaryDataModel;
    /**
     * Bound to the main looper so SDK callbacks on other threads can post toasts and view changes;
     * mainHandler is the null-checking wrapper over it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected IChatView chatView;
    /**
     * reset() sets this and curMsgNum back to 0.
     */
    protected long historyTime = 0;
    protected long latestTypingTime = 0;
    /**
     * Incremented by every path that adds an outgoing message to the view and decremented by the
     * delete paths, so it follows the net number of messages this presenter placed in the list.
     */
    protected int curMsgNum = 0;
    protected int numPerPage = 20;
    /**
     * Stored and returned by setEndTouch and getEndTouch; nothing else here reads it.
     */
    protected boolean endTouch = true;
    boolean noMsg = false;
    /**
     * Holds the notice bar state shared by the schedule path and both audio/video room paths; each
     * submit or remove returns the bean the view should render.
     */
    private AboveMessageCaculator aboveMessageCaculator = new AboveMessageCaculator();
    // 撤回时间设置默认 2分钟
    private long mRevokeDelayTime = 2 * 60 * 1000;
    /**
     * Shared callback for sends that need no per-message handling; it republishes the SDK result
     * on EventBus so onEvent(SendMessageCallback) handles it on the posting thread.
     */
    private IRequestCallback mRequestCallback = new IRequestCallback() {
        @Override
        public void handleCallback(String result, int errCode, String errMsg) {
            LogUtil.d(TAG, "send msg callback result:" + result + ", errCode:" + errCode + ", errMsg:" + errMsg);
            EventBus.getDefault().post(new EventBusEvent.SendMessageCallback(result, errCode, errMsg));
        }
    };
    /**
     * Registered by loadUelog and removed by unloadUelog; each app state change writes one
     * talk-state log entry through sendTalkUelog.
     */
    private AppStateUtil.AppState mAppState = new AppStateUtil.AppState() {
        @Override
        public boolean onBackground() {
            sendTalkUelog("background");
            return false;
        }

        @Override
        public boolean onForeground() {
            sendTalkUelog("foreground");
            return false;
        }
    };

    /**
     * Stays null until initScheudleInfo accepts a schedule; updateSchedule compares against it, so
     * schedule refreshes for any other id, or when none was bound, are ignored.
     */
    private Long scheduleId;
    private String conversationId;

    @Override
    public void initScheudleInfo(String conversationId, long scheduleId) {
        // The key joins conversation and schedule id, e.g. conversation "c1" and schedule 42 give
        // "closed-c1-42"; when that flag is true the method returns before storing the ids, so the
        // closed schedule never comes back for this conversation.
        boolean aboveClosed = ApplicationUtil.getApplication().getSharedPreferences("ChatAboveListView", Context.MODE_PRIVATE)
                .getBoolean("closed-" + conversationId + "-" + scheduleId, false);
        if (aboveClosed) {
            return;
        }
        this.scheduleId = scheduleId;
        this.conversationId = conversationId;
        updateSchedule(scheduleId);
    }

    @Override
    public void submitNoticeInfo(AboveMessageBean message) {
        // The calculator decides what the bar shows, and the bean it returns is passed to the view
        // as is.
        chatView.aboveUpdate(aboveMessageCaculator.submitNoticeInfo(message));
    }

    @Override
    public void removeNoticeInfo(AboveMessageBean message) {
        chatView.aboveUpdate(aboveMessageCaculator.removeNoticeInfo(message));
    }

    /**
     * Only refreshes the schedule bound by initScheudleInfo. The SDK callback may arrive off the
     * UI thread, so both the error toast and the bar update run through UiThreadUtil. The text is
     * the formatted date plus either the position or, when there is no position, the repeat
     * description; e.g. a schedule with position "Room 3" becomes "<date>，Room 3" and its repeat
     * text is dropped.
     */
    public void updateSchedule(long scheduleId) {
        if (this.scheduleId != null && this.scheduleId.longValue() == scheduleId) {
            BJniWrapper.fetchScheduleById(scheduleId, false, false, new IRequestCallback() {
                @Override
                public void handleCallback(final String result, final int errCode, final String errMsg) {
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errCode != 0) {
                                ShadowToast.show(Toast.makeText(ActivityStackUtil.getCurrentTopActivity(), errMsg, Toast.LENGTH_SHORT));
                            } else {
                                try {
                                    // A malformed result is caught below and only printed, leaving
                                    // the bar unchanged.
                                    CalendarScheduleBean calendarScheduleBean = JsonUtils.getGson().fromJson(result, CalendarScheduleBean.class);
                                    if (calendarScheduleBean != null) {
                                        String messageText = CalendarUtils.getCalendarDateStr(calendarScheduleBean, true);
                                        String flag = CalendarUtils.getLoopStr(calendarScheduleBean);
                                        if (!TextUtils.isEmpty(calendarScheduleBean.getPosition())) {
                                            messageText += "，" + calendarScheduleBean.getPosition();
                                        } else if (!TextUtils.isEmpty(flag)) {
                                            messageText += "，" + flag;
                                        }
                                        // Marked closeable and tagged with conversation and
                                        // schedule id, which match the parts of the preference key
                                        // checked in initScheudleInfo.
                                        AboveMessageBean bean = AboveMessageBean.getBean(AboveType.SCHEDULE);
                                        bean.setText(messageText);
                                        bean.setConversationId(conversationId);
                                        bean.setScheduleId(scheduleId);
                                        bean.setCloseable(true);
                                        chatView.aboveUpdate(aboveMessageCaculator.submitNoticeInfo(bean));
                                    }
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * EventBus handler: messages without an id are ignored; otherwise the SDK is told the voice
     * was played and its reply is only logged.
     */
    public void onEvent(EventBusEvent.UpdateVoiceMessage msgBean) {
        LogUtil.d(TAG, "on event UpdateVoiceMessage:" + msgBean);
        if (msgBean == null || msgBean.message == null || TextUtils.isEmpty(msgBean.message.getId())) {
            return;
        }
        BJniUtil.setVoicePlayed(msgBean.message.getId(), new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "UpdateVoiceMessage-errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
            }
        });
    }

    /**
     * EventBus handler fed by mRequestCallback. EventBus delivers it on the posting thread, which
     * is the SDK callback thread, so the failure toast goes through handler to reach the main
     * thread. A non-zero errCode or an empty message string both count as failure.
     */
    public void onEvent(EventBusEvent.SendMessageCallback sendMessageCallback) {
        LogUtil.d(TAG, "onMessageSendCallback-errCode:" + sendMessageCallback.mErrCode + ", errMsg:" + sendMessageCallback.mErrMsg);
        LogUtil.d(TAG, "onMessageSendCallback-msg:" + sendMessageCallback.msg);
        if (sendMessageCallback.mErrCode != 0 || TextUtils.isEmpty(sendMessageCallback.msg)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ShadowToast.show(Toast.makeText(BtalkIMApp.getContext(), "消息发送失败", Toast.LENGTH_SHORT));
                }
            });
            return;
        }

        //初始化一个消息，这里只取消息内的id
        IMMessage tmpMessage = JsonUtils.getGson().fromJson(sendMessageCallback.msg, IMMessage.class);
        // On success the returned JSON is read only for its id, which is then looked up in
        // InternDatas.sendingLine.
        if (tmpMessage != null && !TextUtils.isEmpty(tmpMessage.getId())) {
            boolean isSuccess = true;
            LogUtil.d(TAG, "onMessageSendCallback-isSuccess:" + isSuccess);
            IMMessage localMessage = InternDatas.sendingLine.get(tmpMessage.getId());
            if (localMessage == null) {
                return;
            }
        }

    }

    /**
     * EventBus handler; updateSchedule drops the event unless its id matches the schedule bound to
     * this chat.
     */
    public void onEvent(EventBusEvent.ScheduleChangeEvent event) {
        updateSchedule(event.scheduleId);
    }

    @Override
    public void checkForbid() {
        // Asks the SDK for the "kBanned" status of the current user through the generic
        // getStatusSync request.
        Map param = MapBuilder.of("uid", CurrentPreference.getInstance().getUserId(), "key", "kBanned");
        BJniUtil.BTSdkRequest(0l, "getStatusSync", JsonUtils.getGson().toJson(param), new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {

                // The reply nests JSON inside a string: the outer "value" is itself a JSON text
                // whose "value" is the flag, e.g. {"value":"{\"value\":true}"} gives true. A
                // non-zero errCode or any parse failure falls through and reports false.
                boolean isForbid = false;

                if (errCode == 0) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String value = json.getString("value");
                        JSONObject item = new JSONObject(value);
                        isForbid = item.getBoolean("value");
                        chatView.setForbid(isForbid);
                        return;
                    } catch (JSONException e) {
                        // Do nothing
                    }
                }
                chatView.setForbid(isForbid);
            }
        });
    }

    @Override
    public void setView(IChatView view) {
        // Must run before any other method, since almost all of them dereference chatView.
        // Registering here is what lets the onEvent methods receive events; close undoes it.
        this.chatView = view;
        LogUtil.d(TAG, "regist event bus ,class:" + getClass() + ", hashCode:" + hashCode());
        EventBus.getDefault().register(this);
    }

    @Override
    public void sendMsg() {
        // Text messages use type 1; the input is converted to HTML before being set as the body.
        LogUtil.d(TAG, "sendMsg:" + chatView.getInputMsg());
        String inputText = ChatTextHelper.textToHTML(chatView.getInputMsg());
        IMMessage e = this.generateIMMessage();
        e.setBody(inputText);
        e.setMsgType(1);

        // Must not return null because isEmpty is called on it; when someone is mentioned, user
        // ids and their positions in the text are stored as JSON in the message ext.
        List<String> atList = chatView.getAtUserIds();
        if (!atList.isEmpty()) {
            AtUserInfo atInfo = new AtUserInfo();
            atInfo.setAtUserList(atList);
            atInfo.setAtPositionList(chatView.getAtLocations());
            LogUtil.d(TAG, "set AtUserList to msg.ext:" + atInfo.atUserList);
            e.setExt(JsonUtils.getGson().toJson(atInfo));
        }
        // The message goes to the SDK before it is added to the list, the same order
        // sendExtendMessage uses.
        ++this.curMsgNum;
        //发送消息
        BJniUtil.sendMessageBySdk(e, mRequestCallback);
        //更新对话区域列表
        chatView.setNewMsg2DialogueRegion(e);
    }

    @Override
    public void close() {
        // The isRegistered check lets close run even when setView never registered or close
        // already ran.
        if (EventBus.getDefault().isRegistered(this)) {
            LogUtil.d(TAG, "close() unregister event bus, class:" + getClass() + ", hashCode:" + hashCode());
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void sendImage(String imageFilePath) {

        // An empty path shows an error toast and returns before any message is created.
        LogUtil.d(TAG, "sendImage() imageUrl:" + imageFilePath);
        if(TextUtils.isEmpty(imageFilePath)) {
            chatView.showToast("图片格式错误!", Toast.LENGTH_SHORT);
            return;
        }

        final IMMessage imMsg = this.generateIMMessage();
        final File file = new File(imageFilePath);

        // Dimensions come from the decoded image header. When the EXIF rotation is 90 or 270 they
        // are swapped, e.g. a 4000x3000 photo stored with rotation 90 is sent as 3000x4000, so the
        // receiver sizes it as displayed.
        BitmapFactory.Options options = ImageUtils.getImageSize(file.getPath());
        int width = options.outWidth;
        int height = options.outHeight;

        // 旋转90/270度的图片交换宽高
        int degree = BitmapUtils.readPictureDegree(file.getPath());
        if (degree == 90 || degree == 270) {
            int tmpWidth = options.outHeight;
            int tmpheight = options.outWidth;
            width = tmpWidth;
            height = tmpheight;
        }

        LogUtil.d(TAG, "send img width-height:" + width + "-" +height);
        imMsg.setBody(ChatTextHelper.textToImgHtml("file://" + file.getAbsolutePath(), width, height));
        imMsg.setMsgType(1);

        LogUtil.d(TAG, "send img message:" + imMsg.toString());
        //将消息显示到列表
        chatView.setNewMsg2DialogueRegion(imMsg);
        ++this.curMsgNum;

        // Final copies so the anonymous callback can capture the possibly swapped dimensions.
        final int finalWidth = width;
        final int finalHeight = height;
        // Upload starts only after the SDK accepts the message; on a non-zero errCode the callback
        // returns and the message stays in the list without an upload.
        BJniUtil.prepareToSendMsgBySdk(imMsg, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                if(errCode != 0) {
                    return;
                }
                // Images use FileType 1, and the message id ties the upload to the message in the
                // listener manager and in FileMsgDownloadUploadHelper.
                UploadImageRequest request = new UploadImageRequest();
                request.filePath = file.getPath();
                request.FileType = 1;
                request.id = imMsg.getId();
                request.convId = chatView.getToId();
                if(ChatPresenter.this instanceof SingleSessionPresenter){
                    request.convType = "chat";
                }else{
                    request.convType = "groupchat";
                }
                LogUtil.d(TAG, "--start send image--");
                // The proxy is keyed by message id and path, and ImageUploadCompleteListener gets
                // the file and final dimensions; no progress listener is passed for images.
                UploadListenerProxy listenerProxy = UploadDownloadListenerManager.getInstance().getUploadCompleteProxy(imMsg.getId(), request.filePath,
                        new ImageUploadCompleteListener(imMsg, file, finalWidth, finalHeight), null);

                request.requestComplete = listenerProxy;

                Log.u("com.ImageUpload.start", request.toString());
                // The request is queued with the uploader and also recorded under the message id
                // in FileMsgDownloadUploadHelper.
                CommonUploader.getInstance().setUploadImageRequest(request);
                FileMsgDownloadUploadHelper.addUploadRequest(imMsg.getId(), request);
            }
        });
    }



    @Override
    public void sendFile(final String file) {

        // Before sending, a separate React Native project is loaded through
        // VCManager.cacheJSEngine and asked over RnxBridgeManager whether the file may be sent;
        // realSendFile runs only when its reply has allowSend true. Otherwise the reply's errMsg,
        // or the failure message, is shown as a toast.
        LogUtil.d(TAG, "Launch project sharp-main-new");
        ReactHostManager.getInstance()
                .getReactInstanceManager(RnxInitHelper.mainProjectId)
                .getCurrentReactContext()
                .getNativeModule(VCManager.class)
                .cacheJSEngine("garronix-sharp-main-new", new PromiseImpl(new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        try {

                            // The check receives conversation type and id, the full path, the bare
                            // file name and the sender id.
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("convType", chatView.getChatType());

                            // Everything after the last slash, e.g. "/sdcard/docs/report.pdf"
                            // gives "report.pdf"; a path without a slash is kept whole because
                            // lastIndexOf returns -1.
                            String fileName = file.substring(file.lastIndexOf("/") + 1);
                            jsonObj.put("convId", chatView.getToId());
                            jsonObj.put("filePath", file);
                            jsonObj.put("fileName", fileName);
                            jsonObj.put("msgFromUid", chatView.getFromId());

                            LogUtil.e(TAG, "sharp.im.msg.file.research params: " + jsonObj.toString());

                            // The bridge request is issued on that project's JS queue thread, so
                            // its callbacks run there too.
                            ReactHostManager
                                    .getInstance()
                                    .getReactInstanceManager("garronix-sharp-main-new")
                                    .getCurrentReactContext()
                                    .runOnJSQueueThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RnxBridgeManager.getInstance().request("garronix-sharp-main-new", "sharp.im.msg.file.research", jsonObj, new RnxBridgeManager.RequestCallback() {
                                                @Override
                                                public void onSuccess(JSONObject res) throws JSONException {
                                                    LogUtil.d(TAG, "sharp.im.msg.file.research success");

                                                    // A reply without allowSend true shows its errMsg; a
                                                    // null reply does nothing.
                                                    if (res != null && res.getBoolean("allowSend")) {
                                                        realSendFile(file);
                                                    } else if (res != null) {
                                                        chatView.showToast(res.getString("errMsg"), Toast.LENGTH_SHORT);
                                                    }
                                                }

                                                @Override
                                                public void onFail(int code, String msg) {
                                                    LogUtil.e(TAG, "sharp.im.msg.file.research Failed: " + msg);
                                                    chatView.showToast("发送失败：" + msg, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        }
                                    });

                        } catch (Exception e) {
                            LogUtil.e(TAG, "sharp.im.msg.file.research Failed: " + e.getMessage());
                        }
                    }
                }, new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        LogUtil.e(TAG, "Launch project sharp-main-new failed!");
                    }
                }));

    }

    /**
     * Builds a type 5 file message, places a copy in the public Downloads folder under the name
     * chosen by renameFileIfExist, shows the message, then uploads the original path once the SDK
     * accepts it.
     */
    private void realSendFile(final String file) {
        LogUtil.d(TAG, "sendFile() file:" + file);

        // Both the rename check and the copy target this folder.
        final String downloadDir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        String filePath = file;
        String oldName = filePath.substring(filePath.lastIndexOf("/") + 1);
        String finalFileName = FileUtils.renameFileIfExist(filePath, downloadDir, oldName);
        LogUtil.d(TAG, "finalFileName:" + finalFileName);

        final IMMessage imMsg = this.generateIMMessage();
        final File sourceFile = new File(file);
        final String sourceMd5 = FileUtils.fileToMD5(sourceFile);
        final String fileLength = FileUtils.getFormatFileSize(filePath);
        // The URL field starts empty; the formatted size and the source MD5 travel with the
        // message id in the body JSON.
        final TransitFileJSON transitFileJSON = new TransitFileJSON("", finalFileName, fileLength, imMsg.getId(), sourceMd5);
        transitFileJSON.localFilePath = filePath;

        // The ext keeps "发送文件:" plus the local path; resendMessage checks that prefix and
        // deleteOldMsgAndResend takes the path after the first colon, e.g. "发送文件:/sdcard/a.pdf"
        // yields "/sdcard/a.pdf".
        imMsg.setBody(JsonUtils.getGson().toJson(transitFileJSON));
        imMsg.setMsgType(5);
        imMsg.setExt("发送文件:" + filePath);

        String filePathForSend = downloadDir + finalFileName;
        File targetFile = new File(filePathForSend);
        // The copy is skipped when the target already exists; both MD5s are only written to the
        // log.
        if (!targetFile.exists()) {
            FileUtils.copyFile(sourceFile, targetFile);
        }
        String targetMd5 = FileUtils.fileToMD5(targetFile);
        LogUtil.d(TAG, "sourceMd5:" + sourceMd5 + ", targetMd5:" + targetMd5);
        //将消息显示到列表

        chatView.setNewMsg2DialogueRegion(imMsg);
        ++this.curMsgNum;

        // As in sendImage, a non-zero errCode ends the callback and the message stays in the list
        // without an upload.
        BJniUtil.prepareToSendMsgBySdk(imMsg, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                if(errCode != 0) {
                    return;
                }
                // Files use FileType 2 and upload from the original path, not the copy in
                // Downloads.
                UploadImageRequest request = new UploadImageRequest();
                request.filePath = file;
                request.id = imMsg.getId();
                request.FileType = 2;
                request.convId = chatView.getToId();
                if(ChatPresenter.this instanceof SingleSessionPresenter){
                    request.convType = "chat";
                }else{
                    request.convType = "groupchat";
                }

                //  注册监听文件上传完成和进度的接口
                UploadListenerProxy proxy = UploadDownloadListenerManager.getInstance().getUploadCompleteProxy(imMsg.getId(), file, new FileUploadCompleteListener(imMsg, transitFileJSON, fileLength),
                        new FileUploadProgressListener(imMsg, transitFileJSON, request, fileLength));
                // The same proxy serves as completion and progress listener, forwarding to
                // FileUploadCompleteListener and FileUploadProgressListener.
                request.requestComplete = proxy;
                request.progressRequestListener = proxy;
                CommonUploader.getInstance().setUploadImageRequest(request);
                FileMsgDownloadUploadHelper.addUploadRequest(imMsg.getId(), request);
            }
        });

    }

    @Override
    public void sendVideo(String srcFilePath) {
        LogUtil.d(TAG, "sendVideo() file:" + srcFilePath);

        // The first frame is extracted up front; when that fails the method returns after the
        // toast and the generated message is never shown or sent.
        final String firstFramePath = FileUtils.getFristFrameOfFile(srcFilePath);
        final IMMessage imMsg = this.generateIMMessage();

        LogUtil.d(TAG, "firstFramePath:" + firstFramePath);
        if(TextUtils.isEmpty(firstFramePath)) {
            chatView.showToast("文件格式错误!", Toast.LENGTH_SHORT);
            return;
        }
        // Bare file name after the last slash, later replaced by the name chosen for the copy in
        // Movies.
        final String finalSbFilePath = srcFilePath.substring(srcFilePath.lastIndexOf("/")+1);
        imMsg.setMsgType(32);
        // Falls back to an empty VideoMessageResult so the fields below can still be set when
        // video info cannot be read.
        VideoMessageResult basicVideoInfo = MessageUtils.getBasicVideoInfo(srcFilePath);
        if (basicVideoInfo == null) {
            basicVideoInfo = new VideoMessageResult();
        }
        final VideoMessageResult finalVideoInfo = basicVideoInfo;
        // Thumbnail path, width and height all come from the extracted first-frame image, not the
        // video stream.
        finalVideoInfo.ThumbUrl = firstFramePath;
        final File sourceFile = new File(firstFramePath);
        BitmapFactory.Options options = ImageUtils.getImageSize(sourceFile.getPath());
        finalVideoInfo.localFilePath = srcFilePath;
        finalVideoInfo.Height = String.valueOf(options.outHeight);
        finalVideoInfo.Width = String.valueOf(options.outWidth);
        finalVideoInfo.FileName = finalSbFilePath;
        // 设置进度
        finalVideoInfo.uploadProgress = 1;
        LogUtil.d(TAG, "videoInfo:" + finalVideoInfo);
        // The body keeps "发送视频:" plus the source path; resendMessage checks that prefix and
        // deleteOldMsgAndResend takes the path after the first colon. The video details travel as
        // JSON in the ext.
        imMsg.setBody("发送视频:" + srcFilePath);
        imMsg.setExt(JsonUtils.getGson().toJson(finalVideoInfo));
        //将消息显示到列表

        chatView.setNewMsg2DialogueRegion(imMsg);
        ++this.curMsgNum;
        // Unlike image and file sends, a non-zero errCode here also shows a toast.
        BJniUtil.prepareToSendMsgBySdk(imMsg, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "prepareToSendMsg:" + result + ",errCode:" + errCode + ",errMsg:" + errMsg);
                if(errCode != 0) {
                    chatView.showToast("视频发送失败", Toast.LENGTH_SHORT);
                    return;
                }
                LogUtil.d(TAG, "sendVideoFile() sourceFilePath:" + srcFilePath + ", videoInfo:" + finalVideoInfo);
                //判断本地文件已经存在不再重复拷贝
                File targetFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                // The copy into the public Movies folder uses the name from renameFileIfExist, and
                // that name replaces FileName before the ext is written again.
                String finalFileName = FileUtils.renameFileIfExist(srcFilePath, targetFileDir.getPath(), finalVideoInfo.FileName);
                LogUtil.d(TAG, "finalFileName:" + finalFileName);
                String filePathForSend = targetFileDir.getPath() + "/" + finalFileName;
                //更新成最终文件名
                finalVideoInfo.FileName = finalFileName;

                // The copy is skipped when the target already exists; the two MD5s are only
                // logged.
                File videoFile = new File(srcFilePath);
                File targetFile = new File(filePathForSend);
                if (!targetFile.exists()) {
                    FileUtils.copyFile(videoFile, targetFile);
                }
                String sourceMd5 = FileUtils.fileToMD5(videoFile);
                String targetMd5 = FileUtils.fileToMD5(targetFile);
                LogUtil.d(TAG, "sourceMd5:" + sourceMd5 + ", targetMd5:" + targetMd5);
                LogUtil.d(TAG, "videoInfo:" + finalVideoInfo);
                imMsg.setExt(JsonUtils.getGson().toJson(finalVideoInfo));
                // The upload reads the original source path, with FileType 2.
                UploadImageRequest request = new UploadImageRequest();
                request.filePath = srcFilePath;
                request.FileType = 2;
                request.id = imMsg.getId();
                // Conversation id and type come from the message itself, not from the view or a
                // subclass check as in sendImage and realSendFile.
                request.convId = imMsg.getConversationID();
                request.convType = imMsg.getChatType();
                //更新的进度到主界面
                final VideoUploadCompleteListener uploadCompleteListener = new VideoUploadCompleteListener(imMsg, finalVideoInfo);
                final UploadListenerProxy uploadListenerProxy = UploadDownloadListenerManager.getInstance().getUploadCompleteProxy(imMsg.getId(), srcFilePath, uploadCompleteListener, new VideoUploadProgressListener(imMsg, finalVideoInfo, request));
                // Custom completion for the video upload, which chains the first-frame upload
                // instead of finishing the message.
                request.requestComplete = new IUploadRequestComplete() {
                    @Override
                    public void onRequestComplete(String requestTag, UploadImageResult result) {
                        // With no URL returned the request is only removed from
                        // FileMsgDownloadUploadHelper; the message status is not changed on this
                        // path.
                        if (result == null || TextUtils.isEmpty(result.httpUrl)) {
                            FileMsgDownloadUploadHelper.removeUploadImageRequest(imMsg.getId());
                            return;
                        }
                        LogUtil.d(TAG, "sendVideo 上传视频成功 httpUrl:" + result.httpUrl);
                        // The extracted first-frame image is copied into the disk cache file for
                        // the video URL, and the URL goes into the ext before the listener gets
                        // the updated info.
                        File cacheFile = MyDiskCache.getFile(BtalkStringUtils.addFilePathDomain(result.httpUrl));
                        FileUtils.copyFile(sourceFile, cacheFile);
                        finalVideoInfo.FileUrl = result.httpUrl;
                        imMsg.setExt(JsonUtils.getGson().toJson(finalVideoInfo));
                        uploadCompleteListener.setVideoInfo(finalVideoInfo);

                        // 视频上传完成后再上传首帧图片
                        UploadImageRequest imgRequest = new UploadImageRequest();
                        // FileType 4 with the same message id; the token, conversation type and id
                        // are copied from the video request as they stand after its upload.
                        imgRequest.filePath = firstFramePath;
                        imgRequest.FileType = 4;
                        imgRequest.id = imMsg.getId();
                        imgRequest.fileToken = request.fileToken;
                        imgRequest.convType = request.convType;
                        imgRequest.convId = request.convId;
                        // 从返回中匹配 fileUUID
                        Pattern p = Pattern.compile("fileUUID=([^&]*)");
                        // Pulls the fileUUID query value from the video URL, e.g.
                        // "...?fileUUID=ab12&x=1" gives "ab12"; without a match the field stays
                        // unset.
                        Matcher m = p.matcher(result.httpUrl);
                        if (m.find()) {
                            imgRequest.fileUUID = m.group(1);
                        }
                        imgRequest.requestComplete = uploadListenerProxy;
                        CommonUploader.getInstance().setUploadImageRequest(imgRequest);
                    }

                    // Video upload failure: progress goes to 100, status 3 is set in memory and
                    // stored through setMsgStatus, the list is refreshed through an event, and the
                    // message leaves sendingLine.
                    @Override
                    public void onError(String result) {
                        LogUtil.d(TAG, "sendVideo img onError msg:" + result);
                        FileMsgDownloadUploadHelper.removeUploadImageRequest(imMsg.getId());
                        finalVideoInfo.uploadProgress = 100;
                        imMsg.setExt(JsonUtils.getGson().toJson(finalVideoInfo));
                        imMsg.setIsSuccess(3);
                        EventBus.getDefault().post(new EventBusEvent.RefreshChatListEvent());
                        InternDatas.sendingLine.remove(imMsg.getId());
                        setMsgStatus(imMsg.getId(), 3);
                        chatView.showToast("视频发送失败，请检查网络连接", Toast.LENGTH_SHORT);
                    }
                };

                // Queued under the message id in FileMsgDownloadUploadHelper like the other
                // uploads.
                request.progressRequestListener = uploadListenerProxy;
                CommonUploader.getInstance().setUploadImageRequest(request);
                FileMsgDownloadUploadHelper.addUploadRequest(imMsg.getId(), request);
            }
        });
    }

    //单会话，群会话都要重置
    @Override
    public void reset() {
        // Meant to run for both single and group sessions, as noted above.
        curMsgNum = 0;
        historyTime = 0;
    }

    @Override
    public void transferMessage(boolean isGroup, boolean shouldReceive) {
        LogUtil.d(TAG, "transferMessage() isMuc:" + isGroup);
        // Forwards each selected message as its own new message; a null selection returns without
        // the confirmation toast.
        List<IMMessage> sendMessageList = chatView.getSelMessages();
            if (sendMessageList == null) {
                return;
            }

        IMMessage imMsg;
        for (IMMessage message : sendMessageList) {
            imMsg = generateIMMessage();
            // Read on every iteration; each copy is addressed to this id as both recipient and
            // conversation.
            String transferId = chatView.getTransferId();
            imMsg.setToID(transferId);
            imMsg.setBody(message.getBody());

            imMsg.setDirection(IMMessage.DIRECTION_SEND);
            imMsg.setConversationID(transferId);
            imMsg.setMsgType(message.getMsgType());
            imMsg.setExt(message.getExt());
            imMsg.setForwardMsgList(message.getForwardMsgList());
            // Only single-chat copies get an explicit sender, the current user.
            if (isGroup) {
                imMsg.setChatType("groupchat");
            } else {
                imMsg.setFromID(CurrentPreference.getInstance().getUserId());
                imMsg.setChatType("chat");
            }
            // When requested, each copy also goes through receiveMsg before being sent.
            if(shouldReceive) {
                receiveMsg(imMsg);
            }
            BJniUtil.sendMessageBySdk(imMsg, mRequestCallback);
        }

        // Posted to the main thread right after queuing the sends, so it appears before any SDK
        // result.
        mainHandler(new Runnable() {
            @Override
            public void run() {
                chatView.showToast("已转发", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void mergeTransferMessage(boolean isGroup,boolean groupTitle,boolean shouldReceive) {
        // Packs the whole selection into one type 9998 message whose forward list holds the copies
        // from getNewForwardMessages; a null result from that call ends the method with no send
        // and no toast.
        List<IMMessage> orgMsgList = chatView.getSelMessages();
        final String mySelfNickName = CurrentPreference.getInstance().getFullName();
        String fromName = chatView.getTitleName();
        List<IMMessage> forwardMsgList = getNewForwardMessages(orgMsgList, fromName, mySelfNickName);


        if (forwardMsgList == null) {
            return;
        }
        IMMessage imMsg = generateIMMessage();
        imMsg.setForwardMsgList(forwardMsgList);
        imMsg.setToID(chatView.getTransferId());

        // Default title "<my name>与<chat title>的聊天记录"; with groupTitle true the fixed group-chat
        // title is used instead.
        String titleString2 = mySelfNickName + "与" + fromName + "的聊天记录";


        imMsg.setBody(groupTitle?"群聊的聊天记录":titleString2);
        imMsg.setDirection(IMMessage.DIRECTION_SEND);

        imMsg.setConversationID(chatView.getTransferId());
        imMsg.setMsgType(9998);
        CommonMessageExtend<String> ext = new CommonMessageExtend<>();
        ext.setOldInfo(imMsg.getBody());
        String json = new GsonBuilder().disableHtmlEscaping().create().toJson(ext);
        imMsg.setExt(json);
        // Single-chat merges also set the current user as sender, matching transferMessage.
        if (isGroup) {
            imMsg.setChatType("groupchat");
        } else {
            imMsg.setChatType("chat");
            imMsg.setFromID(CurrentPreference.getInstance().getUserId());
        }

        if (shouldReceive) {
            receiveMsg(imMsg);
        }
        // Merged messages use a separate SDK send call from plain forwards but share
        // mRequestCallback.
        BJniUtil.sendMergeMessageBySdk(imMsg, mRequestCallback);

        // The multi-select mode is closed and the toast shown on the main thread, before the SDK
        // reply.
        mainHandler(new Runnable() {
            @Override
            public void run() {
                chatView.cancelMore();
                chatView.showToast("已转发", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public IMMessage getMergeMessage() {
        // Builds the same kind of merged message as mergeTransferMessage but returns it unsent,
        // with no recipient, conversation or chat type set.
        List<IMMessage> orgMsgList = chatView.getSelMessages();
        final String mySelfNickName = CurrentPreference.getInstance().getFullName();
        String fromName = chatView.getTitleName();
        List<IMMessage> forwardMsgList = getNewForwardMessages(orgMsgList, fromName, mySelfNickName);


        if (forwardMsgList == null) {
            return null;
        }
        IMMessage imMsg = generateIMMessage();
        imMsg.setForwardMsgList(forwardMsgList);
        String titleString = "";
        // Any talk type other than "chat" gets the group title built from the chat title.
        if (chatView.getTalkType().equals("chat")) {
            titleString = String.format("%s与%s的聊天记录", mySelfNickName, fromName);
        } else {
            titleString = String.format("群组\"%s\"的聊天记录", fromName);
        }
        imMsg.setBody(titleString);
        imMsg.setDirection(IMMessage.DIRECTION_SEND);
        imMsg.setMsgType(9998);
        CommonMessageExtend<String> ext = new CommonMessageExtend<>();
        ext.setOldInfo(imMsg.getBody());
        String json = new GsonBuilder().disableHtmlEscaping().create().toJson(ext);
        imMsg.setExt(json);

        // Passes the ext through setMessageExt, which adds isForward:true.
        setMessageExt(imMsg, imMsg.getExt());
        return imMsg;
    }

    @Override
    public List<IMMessage> getForwardMessage() {
        List<IMMessage> orgMsgList = chatView.getSelMessages();
        // Returns the selected messages as new outgoing copies sorted by time; a null selection
        // returns null.
        if (orgMsgList == null) {
            return null;
        }
        List<IMMessage> mMsgMsgList = new ArrayList<>();
        IMMessage imMsg;
        // Each copy keeps body, type, forward list and time, and its ext gets isForward through
        // setMessageExt.
        for (IMMessage message : orgMsgList) {
            imMsg = generateIMMessage();
            imMsg.setBody(message.getBody());
            imMsg.setDirection(IMMessage.DIRECTION_SEND);
            imMsg.setMsgType(message.getMsgType());
            imMsg.setForwardMsgList(message.getForwardMsgList());

            // 用作排序
            imMsg.setTime(message.getTime());
            // 消息ext
            setMessageExt(imMsg, message.getExt());

            mMsgMsgList.add(imMsg);
        }
        // Oldest first. The explicit three-way comparison avoids casting a long difference to int,
        // which can overflow for timestamps far apart.
        Collections.sort(mMsgMsgList, new Comparator<IMMessage>() {

            @Override
            public int compare(IMMessage o1, IMMessage o2) {
                long ts1 = o1.getTime().getTime();
                long ts2 = o2.getTime().getTime();
                return ts1 < ts2 ? -1 : ts1 == ts2 ? 0 : 1;
            }

        });
        return mMsgMsgList;
    }

    /**
     * The raw ext is set first so an empty or invalid ext is still carried. A valid JSON object
     * gains "isForward": true, e.g. {"a":1} becomes {"a":1,"isForward":true}; text that passes
     * isJSONValid but is not an object makes new JSONObject throw and keeps the raw ext, and both
     * failure cases are only logged.
     */
    private void setMessageExt(IMMessage imMsg, String ext) {
        imMsg.setExt(ext);
        if (TextUtils.isEmpty(ext)) {
            return;
        }
        // 先检查传进来的 ext 是否合法
        if (JsonUtils.isJSONValid(ext)) {
            try {
                final JSONObject oldJSONObject = new JSONObject(ext);
                oldJSONObject.put("isForward", true);

                imMsg.setExt(oldJSONObject.toString());
            } catch (JSONException e) {
                Log.u("com.error.message.errJson", imMsg.toString());
            }
        } else {
            Log.u("com.error.message.valJson", imMsg.toString());
        }
    }

    /**
     * 复制消息列表，补全缺失的发送者名称，并按时间排序
     */
    private List<IMMessage> getNewForwardMessages(List<IMMessage> orgMsgList, String otherName, String selfName) {
        // The cast requires the selection to be an ArrayList; a null result from CopyUtil.clone
        // returns null, which ends the merge callers.
        List<IMMessage> mList = CopyUtil.clone((ArrayList<IMMessage>) orgMsgList);
        if (mList == null) {
            return null;
        }
        for (IMMessage message : mList) {
            // Messages that already carry a sender name keep it.
            if (!StringUtils.nullToEmpty(message.getFromName()).equals("")) {
                continue;
            }
            // Lookup order: the cached name for the sender id, else the other party's name.
            // Outgoing messages always take the current user's name, e.g. a sent message with an
            // empty name and a cached name still becomes selfName.
            String fromID = StringUtils.nullToEmpty(message.getFromID());
            String sendName = InternDatas.getName(fromID);
            if (sendName == null) {
                sendName = otherName;
            }
            if (message.getDirection() == IMMessage.DIRECTION_SEND) {
                sendName = selfName;
            }
            message.setFromName(sendName);
        }
        // Same overflow-free ascending time order as getForwardMessage.
        Collections.sort(mList, new Comparator<IMMessage>() {
            public int compare(IMMessage msg1, IMMessage msg2) {
                long ts1 = msg1.getTime().getTime();
                long ts2 = msg2.getTime().getTime();
                return ts1 < ts2 ? -1 : ts1 == ts2 ? 0 : 1;
            }
        });
        return mList;
    }

    @Override
    public boolean isMessagesOverSize(List<IMMessage> mForwardMsgList) {
        // Only the ids go to the SDK, which reports the size of those messages.
        List<String> ids = new ArrayList<>(mForwardMsgList.size());
        for (IMMessage imMessage : mForwardMsgList){
            ids.add(imMessage.getId());
        }
        int messageSize = BJniUtil.ensureMessageSize(JsonUtils.getGson().toJson(ids));
        Log.d(TAG, "messageSize:" + messageSize);
        // The limit comes from the config center with a default of 1048576 bytes; e.g. a reported
        // 2000000 exceeds it, shows the alert on the main thread and returns true.
        if (messageSize > ConfigCenterUtil.getInt("messageForwardConfig", "maxMessageSizeCanForward", 1024 * 1024)) {
            mainHandler(new Runnable() {
                @Override
                public void run() {
                    chatView.showOneBtnAlert("消息内容过大", "知道啦", true, null);

                }
            });
            return true;
        }
        return false;
    }

    /**
     * Ignores null and posts to the main-looper handler.
     */
    private void mainHandler(Runnable runnable){
        if(runnable == null){
            return;
        }
        handler.post(runnable);
    }

    @Override
    public void resendMessage() {
        LogUtil.d(TAG, "resendMessage()");
        // Acts only on the first selected message, and only when its status is 3, the value the
        // upload failure paths here set.
        List<IMMessage> selMessageList = chatView.getSelMessages();
        if(selMessageList == null || selMessageList.size() == 0) {
            return;
        }
        final IMMessage messageForResend = selMessageList.get(0);

        if(messageForResend.getIsSuccess() == 3){
            int msgType = messageForResend.getMsgType();
            // Media messages need a connection before anything happens; other types go to
            // resendMsg, which checks the connection itself.
            if(isFileTypeMsg(msgType, messageForResend.getBody())){
                if(NetworkUtils.isConnection(BtalkIMApp.getContext()) != NetworkUtils.ConnectStatus.connected){
                    chatView.showToast("信息发送失败，请检查网络连接", Toast.LENGTH_SHORT);
                    return;
                }
                LogUtil.d(TAG, "resend msg:" + messageForResend);
                if(MessageUtils.isImageMsg(msgType, messageForResend.getBody())) {
                    String filePath = (String) ((Map) ChatTextHelper.getObjList(messageForResend.getBody()).get(0)).get("value");
                    LogUtil.d(TAG, "resendImg filePath:" + filePath);
                    if(TextUtils.isEmpty(filePath) || !filePath.startsWith("file://")) {
                        resendMsg(messageForResend);
                    } else {
                        deleteOldMsgAndResend(messageForResend);
                    }
                } else if(msgType == 32){
                    // The "发送视频:" body written by sendVideo marks a video that never got past
                    // upload.
                    String tempString = "发送视频:";
                    if(messageForResend.getBody().startsWith(tempString)) {
                        deleteOldMsgAndResend(messageForResend);
                    } else {
                        resendMsg(messageForResend);
                    }
                } else if(msgType == 2){
                    // sendVoiceMessage writes "发送语音:" into the ext and replaces it with the URL
                    // form once the upload succeeds, so only never-uploaded voices match.
                    String tempString = "发送语音:";
                    if(messageForResend.getExt().startsWith(tempString)) {
                        deleteOldMsgAndResend(messageForResend);
                    } else {
                        resendMsg(messageForResend);
                    }
                } else if(msgType == 5){
                    // Same rule for files, using the ext written by realSendFile.
                    String tempString = "发送文件:";
                    if(messageForResend.getExt().startsWith(tempString)) {
                        deleteOldMsgAndResend(messageForResend);
                    } else {
                        resendMsg(messageForResend);
                    }
                }
            } else {
                resendMsg(messageForResend);
            }
        }
    }

    private void deleteOldMsgAndResend(final IMMessage messageForResend) {
        // Deletes the stored message first; on failure a toast is shown and nothing is resent. On
        // success the old entry leaves the view and the count, then the original send path runs
        // again, which creates a new message with a new id.
        BJniUtil.deleteMessageById(messageForResend.getId(), new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "deleteMessageById callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                if(errCode != 0) {
                    chatView.showToast("消息重发失败", Toast.LENGTH_SHORT);
                    return;
                }
                -- curMsgNum;
                chatView.removeMsg(messageForResend);

                int msgType = messageForResend.getMsgType();
                if(MessageUtils.isImageMsg(msgType, messageForResend.getBody())) {
                    String filePath = (String) ((Map) ChatTextHelper.getObjList(messageForResend.getBody()).get(0)).get("value");
                    LogUtil.d(TAG, "resendImg filePath:" + filePath);
                    sendImage(filePath.substring(7));
                } else if(msgType == 32){
                    // Path after the first colon of the "发送视频:" body.
                    String filePath = messageForResend.getBody().substring(messageForResend.getBody().indexOf(":") + 1);
                    LogUtil.d(TAG, "resendVideo filePath:" + filePath);
                    sendVideo(filePath);
                } else if(msgType == 2){
                    // The ext holds the cached voice copy path; the duration is read back from the
                    // body JSON.
                    String ext = messageForResend.getExt();
                    String filePath = ext.substring(ext.indexOf(":") + 1);
                    TransitSoundJSON transitSoundJSON = JsonUtils.getGson().fromJson(messageForResend.getBody(), TransitSoundJSON.class);
                    LogUtil.d(TAG, "resendVoice filePath:" + filePath);
                    sendVoiceMessage(filePath, transitSoundJSON.Seconds);
                } else if(msgType == 5){
                    // The file path after the first colon of the ext; sendFile runs the
                    // send-permission check again before sending.
                    String filePath = messageForResend.getExt().substring(messageForResend.getExt().indexOf(":") + 1);
                    LogUtil.d(TAG, "resendFile filePath:" + filePath);
                    sendFile(filePath);
                }
            }
        });
    }

    private void resendMsg(IMMessage messageForResend){
        // Without a connection only the toast is shown. The message goes into sendingLine before
        // the SDK call so the callback can find it by id.
        if(NetworkUtils.isConnection(BtalkIMApp.getContext()) == NetworkUtils.ConnectStatus.connected) {
            InternDatas.sendingLine.put(messageForResend.getId(), messageForResend);
            BJniUtil.resendMessage(messageForResend.getId(), new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    LogUtil.d(TAG, "resendMessage callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                    if(errCode != 0) {
                        chatView.showToast("消息重发失败", Toast.LENGTH_SHORT);
                    } else {
                        // The SDK returns the updated message; its success state is copied onto
                        // the in-memory object found in sendingLine, then the list refreshes.
                        IMMessage imMessage = JsonUtils.getGson().fromJson(result, IMMessage.class);
                        if(imMessage == null || TextUtils.isEmpty(imMessage.getId())) {
                            return;
                        }
                        final IMMessage localMessage = InternDatas.sendingLine.get(imMessage.getId());
                        LogUtil.d(TAG, "onMessageResendCallback isSuccess:" + true + ", msg:" + imMessage);
                        if(localMessage == null) {
                            return;
                        }
                        localMessage.setIsSuccess(imMessage.getIsSuccess());
                        chatView.refreshDataSet();
                    }
                }
            });

        } else {
            chatView.showToast("信息发送失败，请检查网络连接", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Types 32, 2 and 5, plus whatever MessageUtils treats as an image.
     */
    private boolean isFileTypeMsg(int msgType, String body) {
        return msgType == 32 || msgType == 2 || msgType == 5 || MessageUtils.isImageMsg(msgType, body);
    }

    @Override
    public void deleteMessage() {
        LogUtil.d(TAG, "deleteMessage()");
        // Each selected message is deleted with its own SDK call. Every callback, whatever its
        // errCode, lowers curMsgNum by one and reloads, so deleting three messages reloads three
        // times.
        List<IMMessage> selMessageList = chatView.getSelMessages();
        if(selMessageList == null || selMessageList.size() == 0) {
            return;
        }
        for(IMMessage message : selMessageList) {
            LogUtil.d(TAG, "delete msg:" + message);
            BJniUtil.deleteMessageById(message.getId(), new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    LogUtil.d(TAG, "deleteMessageById callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                    --curMsgNum;
                    reloadMessages();
                }
            });
        }
    }

    @Override
    public void sendVoiceMessage(final String voicePath, final int seconds) {
        LogUtil.d(TAG, "sendVoiceMessage duration:" + seconds + "s, voicePath:"+ voicePath);
        // The recording is copied into the voice disk cache under a random UUID name with an
        // ".aar" extension before anything else.
        File filePath = new File(voicePath);
        String imageName = UUID.randomUUID().toString() + ".aar";
        final File cacheFile = MyDiskCache.getVoiceFile(imageName);
        FileUtils.copyFile(filePath, cacheFile);
        // The URL starts empty and is filled after upload; the ext records the cache path behind
        // "发送语音:", which resendMessage and deleteOldMsgAndResend read back.
        final TransitSoundJSON voice = new TransitSoundJSON("", imageName, seconds);
        final IMMessage imMessage = generateIMMessage();
        imMessage.setBody(JsonUtils.getGson().toJson(voice));
        imMessage.setMsgType(2);
        imMessage.setExt("发送语音:" + cacheFile);
        //将消息显示到列表
        LogUtil.d(TAG, voicePath);
        chatView.setNewMsg2DialogueRegion(imMessage);
        ++ curMsgNum;
        // Voice messages are sent only from the upload completion below; a non-zero errCode here
        // returns before uploading.
        BJniUtil.prepareToSendMsgBySdk(imMessage, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                if(errCode != 0) {
                    return;
                }
                // The upload reads the cached copy, FileType 2, and no conversation id or type is
                // set on this request.
                UploadImageRequest request = new UploadImageRequest();
                request.filePath = cacheFile.getAbsolutePath();
                request.FileType = 2;
                request.id = imMessage.getId();

                request.requestComplete = new IUploadRequestComplete() {
                    @Override
                    public void onRequestComplete(String requestTag, UploadImageResult result) {
                        LogUtil.d(TAG, "upload atom_ui_popup_voice_icon file complete. result:" + result);
                        // A missing URL and onError both mark status 3 in memory and through
                        // setMsgStatus, drop the message from sendingLine and refresh the list.
                        if (result == null || TextUtils.isEmpty(result.httpUrl)) {
                            imMessage.setIsSuccess(3);
                            InternDatas.sendingLine.remove(imMessage.getId());
                            setMsgStatus(imMessage.getId(), 3);
                            chatView.refreshDataSet();
                            return;
                        }

                        // The URL goes into the body, and the ext is rewritten to the URL form
                        // with the file domain added, which is why resendMessage no longer matches
                        // the "发送语音:" prefix.
                        voice.HttpUrl = result.httpUrl;
                        imMessage.setBody(JsonUtils.getGson().toJson(voice));
                        imMessage.setExt("发送了一条语音. [obj type=\"url\" value=\""
                                + BtalkStringUtils.addFilePathDomain(result.httpUrl) + "\"]");
                        BJniUtil.sendMessageBySdk(imMessage, mRequestCallback);
                    }

                    @Override
                    public void onError(String result) {
                        imMessage.setIsSuccess(3);
                        InternDatas.sendingLine.remove(imMessage.getId());
                        setMsgStatus(imMessage.getId(), 3);
                        chatView.refreshDataSet();
                    }
                };

                CommonUploader.getInstance().setUploadImageRequest(request);
            }
        });
    }

    @Override
    public void addEmojicon() {
        // Returns unless the view's chosen image is an existing regular file.
        String uploadImg = chatView.getUploadImg();
        if (TextUtils.isEmpty(uploadImg)) {
            return;
        }
        File file = new File(uploadImg);
        if (!file.exists() || !file.isFile()) {
            return;
        }

        List<String> stringList = new ArrayList<>(1);
        stringList.add(file.getAbsolutePath());
        // Saved to the local favorites folder before the upload, so it stays there even if the
        // upload fails.
        EmotionUtils.saveImgToFavoriteEmojiconDir(BtalkIMApp.getContext(), stringList);
        UploadImageRequest request = new UploadImageRequest();
        request.FileType = 1;
        request.filePath = file.getPath();
        // On success the favorites list kept in the dictionary under "kCollectionCacheKey",
        // category 1, is extended and pushed to remote config; onError does nothing.
        request.requestComplete = new IUploadRequestComplete() {
            @Override
            public void onRequestComplete(String requestTag, UploadImageResult result) {
                if (result == null || TextUtils.isEmpty(result.httpUrl)) {
                    return;
                }
                Dictionary dict = dictionaryDataModel.getDictOfCategoryByKey("kCollectionCacheKey", 1);
                List<RemoteConfig.EmotionItem> emotionItems = new ArrayList<>();
                // A value that fails to parse is logged and the list starts empty, so the pushed
                // value then holds only the new item.
                if (!TextUtils.isEmpty(dict.value)) {
                    try {
                        emotionItems = JsonUtils.getGson().fromJson(dict.value, new TypeToken<List<RemoteConfig.EmotionItem>>() {
                        }.getType());
                    } catch (Exception e) {
                        UELogHelper.getInstance(ApplicationUtil.getApplication()).saveLog(TAG, "addEmojicon" + e.getMessage());
                    }
                }
                List<RemoteConfig.ConfigItem> configs = new ArrayList<>();

                RemoteConfig.ConfigItem configItem = new RemoteConfig.ConfigItem();
                configItem.key = "kCollectionCacheKey";
                // The stored version is sent with the config item.
                configItem.version = String.valueOf(dict.version);
                configs.add(configItem);

                RemoteConfig.EmotionItem emotionItem = new RemoteConfig.EmotionItem();
                emotionItem.httpUrl = BtalkStringUtils.addFilePathDomain(result.httpUrl);

                emotionItems.add(emotionItem);
                configItem.value = JsonUtils.getGson().toJson(emotionItems);
                // The local dictionary value is changed before the server replies, but it is saved
                // only in onCompleted.
                dict.value = configItem.value;
                ConfigAPI.setRemoteConfig(configs, new ProtocolCallback.UnitCallback<RemoteConfig>() {
                    @Override
                    public void onCompleted(RemoteConfig response) {
                        // The first item of the reply supplies the new version; an unparsable
                        // version is logged and the dictionary is still saved with its old
                        // version.
                        if (response.data == null || response.data.size() <= 0) {
                            return;
                        }
                        try {
                            dict.version = Integer.parseInt(response.data.get(0).version);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "error", e);
                        }
                        dictionaryDataModel.insertOrUpdateDict(dict);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }

            @Override
            public void onError(String result) {
            }
        };
        CommonUploader.getInstance().setUploadImageRequest(request);
    }

    /**
     * 默认2分钟
     */
    @Override
    public void setRevokeTime(long delayTime) {
        // Milliseconds, compared in revoke with the time since the message was sent; the default
        // is 120000.
        this.mRevokeDelayTime = delayTime;
    }

    @Override
    public void revoke() {
        LogUtil.d(TAG, "revoke()");
        // Works on the first selected message only.
        List<IMMessage> selMessageList = chatView.getSelMessages();
        if(selMessageList == null || selMessageList.size() == 0) {
            return;
        }
        final IMMessage message = selMessageList.get(0);
        LogUtil.d(TAG, "撤销:" + message.toString());
        // Age is current time minus the message time; e.g. with the 120000 ms default a message
        // sent 121000 ms ago is too old.
        if(System.currentTimeMillis() - message.getTime().getTime() > mRevokeDelayTime) {
            // The refusal is a local notice with a random id, direction 2 and type 1; it is only
            // added to the view and never sent.
            IMMessage imMessage =  new IMMessage();
            imMessage.setId(UUID.randomUUID().toString());
            imMessage.setDirection(2);
            imMessage.setMsgType(1);
            imMessage.setBody("超过2分钟的消息不可以撤销");
            chatView.setNewMsg2DialogueRegion(imMessage);
        }else {
            if (TextUtils.isEmpty(message.getId())){
                return;
            }
            // A message without an id is silently skipped. On success the selected object is
            // changed in place to the server's body and ext, with type -1 and chat type "revoke",
            // then the list refreshes; an empty reply body leaves it unchanged.
            BJniUtil.recallMessage(message.getId(), new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    LogUtil.d(TAG, "recallMessage callback errCode:" + errCode + ", errMsg:" + errMsg);
                    LogUtil.d(TAG, "recallMessage callback result:" + result);
                    if (errCode == 0 && !TextUtils.isEmpty(result)) {
                        IMMessage message1 = JsonUtils.getGson().fromJson(result, IMMessage.class);
                        if (message1 != null && !TextUtils.isEmpty(message1.getBody())) {
                            LogUtil.d(TAG, "recall callback body:" + message1.getBody());
                            message.setBody(message1.getBody());
                            message.setMsgType(-1);
                            message.setChatType("revoke");
                            message.setExt(message1.getExt());
                            chatView.refreshDataSet();
                        }

                    } else {
                        chatView.showToast("撤销失败", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    @Override
    public void sendExtendMessage(ExtendMessageEntity extendMessageEntity) {

        //发送扩展信息,生成一条消息
        String activityUrl = extendMessageEntity.linkurl;
        // Does nothing without a link URL. The body is the link turned into URL text, type 666,
        // and the ext is the whole entity as JSON.
        if (!TextUtils.isEmpty(activityUrl)) {
            String extendMessageJson = JsonUtils.getGson().toJson(extendMessageEntity);

            String body = ChatTextHelper.textToUrl(activityUrl);
            final IMMessage iMessage = generateIMMessage();
            iMessage.setBody(body);
            iMessage.setMsgType(666);
            //设置扩展字段,扩展字段为json格式
            iMessage.setExt(extendMessageJson);
            ++curMsgNum;
            //发送消息
            BJniUtil.sendMessageBySdk(iMessage, mRequestCallback);
            //更新对话区域列表
            chatView.setNewMsg2DialogueRegion(iMessage);
        }
    }

    @Override
    public void shareMessage(List<IMMessage> shareWindowList) {
        //发送扩展信息,生成一条消息
        if(shareWindowList != null && shareWindowList.size() > 0) {
            // The message is created before the upload so its id keys the request, and it is not
            // added to the list here.
            final IMMessage iMessage = generateIMMessage();

            List<ShareMessageEntity> curShareMsg = new ArrayList<>();
            final String chatTo = chatView.getTransferId();
            for(IMMessage msg : shareWindowList) {
                // Each entry uses short fields: b content, t type, s time in milliseconds, d 1 for
                // sent and 2 otherwise, n the sender's nickname.
                ShareMessageEntity shareMessage = new ShareMessageEntity();
                int type = msg.getMsgType();
                // 部分类型的消息使用ext字段
                if (type == 1 || type == 2 || type == 5) {
                    shareMessage.b = msg.getBody();
                } else if (type == 16 || type == 32 || type == 666) {
                    // Only types 16, 32 and 666 share their ext as content; all others share the
                    // body.
                    shareMessage.b = msg.getExt();
                } else {
                    shareMessage.b = msg.getBody();
                }
                shareMessage.t = msg.getMsgType();
                shareMessage.s = msg.getTime().getTime();
                shareMessage.d = msg.getDirection() == IMMessage.DIRECTION_SEND ? 1 : 2;
                shareMessage.n = ProfileUtils.getNickByKey(BtalkStringUtils.parseResource(msg.getFromID()));
                curShareMsg.add(shareMessage);
            }

            // The entries are written as JSON to a fixed file in app storage, uploaded with
            // FileType 2, and the file is deleted in both completion and error.
            File file = new File(BtalkIMApp.getContext().getFilesDir(), "curr_share_msg.json");
            FileUtils.writeToFile(JsonUtils.getGson().toJson(curShareMsg), file, true);

            UploadImageRequest request = new UploadImageRequest();
            request.filePath = file.getPath();
            request.FileType = 2;
            request.id = iMessage.getId();
            request.convId = chatView.getToId();

            if(this instanceof SingleSessionPresenter){
                request.convType = "chat";
            }else{
                request.convType = "groupchat";
            }
            request.requestComplete = new IUploadRequestComplete() {

                @Override
                public void onRequestComplete(String requestTag, UploadImageResult result) {
                    file.delete();
                    if (result == null || TextUtils.isEmpty(result.httpUrl)) {
                        return;
                    }
                    ExtendMessageEntity entity = new ExtendMessageEntity();
                    // The uploaded URL with the file domain is Base64-encoded URL-safe without
                    // line breaks, so it sits in the jdata query parameter without "+", "/" or
                    // newlines.
                    String jdata = Base64.encodeToString(BtalkStringUtils.addFilePathDomain(result.httpUrl).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                    entity.auth = true;
                    entity.showbar = true;
                    entity.title = "分享消息";
                    entity.linkurl = Constants.HOST + "/sharemsg/index.php?jdata=" + jdata;

                    String extendMessageJson = JsonUtils.getGson().toJson(entity);

                    //接受方toid
                    iMessage.setToID(chatTo);
                    // The link becomes the body of a type 666 message with the entity in the ext,
                    // like sendExtendMessage.
                    iMessage.setBody(entity.linkurl);
                    iMessage.setDirection(IMMessage.DIRECTION_SEND);
                    iMessage.setConversationID(chatTo);
                    iMessage.setMsgType(666);
                    //设置扩展字段,扩展字段为json格式
                    iMessage.setExt(extendMessageJson);
                    // A recipient containing "@conference" is treated as group chat; single chats
                    // also get the current user as sender.
                    if(chatTo.contains("@conference")) {
                        iMessage.setChatType("groupchat");
                    } else {
                        iMessage.setChatType("chat");
                        iMessage.setFromID(CurrentPreference.getInstance().getUserId());
                    }

                    //发送消息
                    BJniUtil.sendMessageBySdk(iMessage, mRequestCallback);
                }

                @Override
                public void onError(String result) {
                    file.delete();
                }
            };
            CommonUploader.getInstance().setUploadImageRequest(request);
        }
    }

    /**
     * Every send path takes a fresh message from here, and its id then keys uploads, sendingLine
     * entries and SDK calls.
     */
    protected abstract IMMessage generateIMMessage();

    /**
     * Stores a status change in the SDK; empty ids are ignored and the result is only logged.
     */
    private void setMsgStatus(String msgId, int status) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        BJniUtil.setMsgStatus(msgId, status, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "setMsgStatus callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
            }
        });
    }

    @Override
    public void sendTalkUelog(String state) {
        try {
            // Builds {"entry_key": ..., "entry_detail": {state, uid, talkWith, type}} from the
            // current user and chat; a JSONException drops the entry silently.
            JSONObject json = new JSONObject();
            json.put("entry_key", "sharp.im.talkvc.state");
            JSONObject json1 = new JSONObject();
            json1.put("state", state);
            json1.put("uid", CurrentPreference.getInstance().getUserId());
            json1.put("talkWith", chatView.getChatJid());
            json1.put("type", chatView.getTalkType());
            json.put("entry_detail", json1);
            UELogHelper.getInstance().saveLog(json);
        } catch (JSONException e) {

        }
    }

    /**
     * Adds mAppState and unloadUelog removes the same instance, so the two calls should be made in
     * pairs.
     */
    @Override
    public void loadUelog() {
        // 监听进前后台
        AppStateUtil.addAppStateListener(mAppState);
    }

    @Override
    public void unloadUelog() {
        AppStateUtil.removeAppStateListener(mAppState);
    }

    @Override
    public boolean checkSharingMsg(List<IMMessage>shareWindowList) {
        // An empty or null selection shows a toast and returns false.
        if(shareWindowList == null || shareWindowList.size() == 0) {
            chatView.showToast("请选择消息", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
    /**
     * 收到的出席广播
     * @param availabilityStr
     */
    @Override
    public void receiveChangeAVRoomInfo(final String availabilityStr) {
        // Single chats never track room state.
        if (chatView.getTalkType().equals("chat")) {
            com.evsafen.sdk.utils.Log.d(TAG,"当前为单聊，不监控RoomInfo改变");
            return;
        }
        try {
            // Handles a list of rooms but only the first whose conversation id matches this chat,
            // then breaks; every exception, including a parse failure, is swallowed.
            List<AVRoomInfo> availabilityList= JsonUtils.getGson().fromJson(availabilityStr,new TypeToken<List<AVRoomInfo>>(){}.getType());
            if (availabilityList==null)
                return;
            for (final AVRoomInfo avRoomInfo : availabilityList) {
                if(avRoomInfo.getConversationToId().equals(chatView.getChatJid())) {
                    Iterator<AVChatMember> iterator = avRoomInfo.getMembers().iterator();
                    while (iterator.hasNext()){
                        // Members whose status is connect-failed are dropped before deciding
                        // whether the room is empty.
                        if (iterator.next().getStatus() == AVMemberStatus.AVMemberStatus_Connect_Failed.getType()){
                            iterator.remove();
                        }
                    }

                    // On the main thread: no remaining members or an idle room status removes the
                    // room notice and hides the room view, and the bar is updated only when
                    // something was removed.
                    mainHandler(new Runnable() {
                        @Override
                        public void run() {
                            //离开房间或者房间结束
                            if(avRoomInfo.getMembers().size() == 0 || avRoomInfo.getAvRoomStatus() == AVRoomStatus.AVRoomStatus_Nothing.getType()){
                                AboveMessageBean removedBean = aboveMessageCaculator.removeNoticeInfo(AboveMessageBean.getBean(AboveType.AVROOM));
                                chatView.dismissAVRoomInfo();
                                if(removedBean!=null){
                                    chatView.aboveUpdate(removedBean);
                                }
                            }else{
                                // Otherwise the room info is set on the bean for the room type and
                                // submitted, and the room view is shown only when the calculator
                                // returns a room-type bean.
                                AboveMessageBean.getBean(AboveType.AVROOM).setRoomInfo(avRoomInfo);
                                AboveMessageBean insertedBean = aboveMessageCaculator.submitNoticeInfo(AboveMessageBean.getBean(AboveType.AVROOM));
                                if(insertedBean!=null) {
                                    if(insertedBean.getType() == AboveType.AVROOM){
                                        chatView.showAVRoomInfo(avRoomInfo);
                                    }
                                }
                            }
                        }
                    });

                    break;
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public void queryAVRoomInfo() {
        // Same result handling as receiveChangeAVRoomInfo, but the SDK is asked for this chat's
        // room directly.
        if (chatView.getTalkType().equals("chat")) {
            com.evsafen.sdk.utils.Log.d(TAG,"当前为单聊，不监控RoomInfo改变");
            return;
        }
        Log.u("BJniUtil_AVRoom", "fetchAVRoomInfo:  conversationId:" + chatView.getChatJid());
        // The group flag is true only when the talk type is "group"; the remaining arguments go to
        // the SDK as is.
        BJniUtil.fetchAVRoomInfo(chatView.getChatJid(), chatView.getTalkType().equals("group"),true,10,new IRequestCallback(){
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.u("BJniUtil_AVRoom", "fetchAVRoomInfo-callback: result:" + result + " errCode:" + errCode + " errMsg:" +errMsg);
                // Errors and empty results are ignored; parse and other exceptions are logged.
                if (errCode != 0 || TextUtils.isEmpty(result))
                    return;
                try{
                    final AVRoomInfo avRoomInfo = JsonUtils.getGson().fromJson(result, AVRoomInfo.class);
                    if (avRoomInfo == null)
                        return;
                    Iterator<AVChatMember> iterator = avRoomInfo.getMembers().iterator();
                    while (iterator.hasNext()){
                        if (iterator.next().getStatus() == AVMemberStatus.AVMemberStatus_Connect_Failed.getType()){
                            iterator.remove();
                        }
                    }
                    mainHandler(new Runnable() {
                        @Override
                        public void run() {
                            //离开房间或者房间结束
                            if(avRoomInfo.getMembers().size() == 0 || avRoomInfo.getAvRoomStatus() == AVRoomStatus.AVRoomStatus_Nothing.getType()){
                                AboveMessageBean removedBean = aboveMessageCaculator.removeNoticeInfo(AboveMessageBean.getBean(AboveType.AVROOM));
                                chatView.dismissAVRoomInfo();
                                if(removedBean!=null){
                                    chatView.aboveUpdate(removedBean);
                                }
                            }else{
                                AboveMessageBean.getBean(AboveType.AVROOM).setRoomInfo(avRoomInfo);
                                AboveMessageBean insertedBean = aboveMessageCaculator.submitNoticeInfo(AboveMessageBean.getBean(AboveType.AVROOM));
                                if(insertedBean!=null) {
                                    if(insertedBean.getType() == AboveType.AVROOM) {
                                        chatView.showAVRoomInfo(avRoomInfo);
                                    }
                                }
                            }
                        }
                    });
                }catch (Exception e){
                    com.evsafen.sdk.utils.Log.d(TAG,e.toString());
                }
            }
        });
    }

    @Override
    public void startAVChat(final int mediaType) {
        // Group chats open the member search right away; other chats open the call with the
        // recipient id through the main-thread handler.
        if (chatView.getTalkType().equals("group")){
            chatView.goToAVChatSearch(mediaType);
        }else {
            mainHandler(new Runnable() {
                @Override
                public void run() {
                    chatView.gotoAVChat(chatView.getToId(),mediaType);
                }
            });
        }
    }

    @Override
    public void setEndTouch(boolean b) {
        endTouch = b;
    }

    @Override
    public boolean getEndTouch() {
        return endTouch;
    }

    @Override
    public void addProcessLater(IMMessage message) {
        // The SDK takes a JSON array of ids, here one, e.g. ["m1"]; the group flag is true only
        // for chat type "groupchat".
        List<String> list = Collections.singletonList(message.getId());
        String json = JsonUtils.getGson()
                .toJson(list);
        BJniUtil.addProcessLater(json, "groupchat".equals(message.getChatType()), new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                if (errCode == 0) {
                    // Success shows a confirmation dialog; failure shows errMsg, or an empty
                    // string when it is null, as a long toast.
                    chatView.showCustomDialog(NewCustomEnum.SUCC,"已添加到稍后处理");
                } else {
                    chatView.showToast(StringUtils.nullToEmpty(errMsg),Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * 查未读或at
     */
    public void searchUnReadOrAt(final int talkType) {
        // Talk type 0 looks only for unread messages; any other value first checks for mention
        // messages and falls back to unread when there are none. Every path ends in callback
        // exactly once, which marks the conversation read unless the view reports preview mode 1.
        final String convId = chatView.getChatJid();
        final IRequestCallback callback = new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                if (chatView.getPreview()!=1) {
                    markMsgsAsReadByConversationId(convId, talkType);
                }
            }
        };
        if (talkType == 0) {
            searchUnRead(convId, callback);
        } else {
            // at
            BJniUtil.getAtMessagesCount("[2,3]", 0, new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    if (!TextUtils.isEmpty(result) && errCode == 0) {
                        // The count arrives as a decimal string; only a positive count leads to
                        // the first mention, shown with jump type 1 and the count.
                        int count = Integer.parseInt(result);
                        if (count > 0) {
                            setAtMessage(convId, "[2,3]", 0, count, callback);
                            return;
                        }
                    }
                    searchUnRead(convId, callback);
                }
            });
        }
    }

    /**
     * 查未读
     */
    private void searchUnRead(final String convId, final IRequestCallback callback) {
        // A positive unread count leads to setUnRead; a zero count, error or empty result goes
        // straight to the final callback.
        BJniUtil.getUnreadMessagesCount(convId, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    int count = Integer.parseInt(result);
                    if (count > 0) {
                        setUnRead(convId, count, callback);
                        return;
                    }
                    callback.handleCallback("", 0, "");
                } else {
                    callback.handleCallback("", 0, "");
                }
            }
        });
    }

    private void setAtMessage(final String convId, final String talkType, final int talkId, final int count, final IRequestCallback callback) {
        // Whether the message is found or not, the final callback runs once afterwards.
        BJniUtil.getFirstAtMessage(convId, talkType, talkId, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    IMMessage message = JsonUtils.getGson().fromJson(result, IMMessage.class);
                    if (message == null) {
                        callback.handleCallback("", 0, "");
                        return;
                    }
                    // Jump type 1 is used on the mention path and 2 on the unread path.
                    chatView.showJumpMessage(1, message, count);
                    callback.handleCallback("", 0, "");
                } else {
                    callback.handleCallback("", 0, "");
                }
            }
        });
    }

    private void setUnRead(final String convId, final int count, final IRequestCallback callback) {
        // Same pattern as setAtMessage, for the first unread message.
        BJniUtil.getFirstUnreadMessage(convId, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    IMMessage message = JsonUtils.getGson().fromJson(result, IMMessage.class);
                    if (message == null) {
                        callback.handleCallback("", 0, "");
                        return;
                    }
                    chatView.showJumpMessage(2, message, count);
                    callback.handleCallback("", 0, "");
                } else {
                    callback.handleCallback("", 0, "");
                }
            }
        });
    }

    public void markMsgsAsReadByConversationId(String conversationId, int talkType) {
        // The SDK result is ignored.
        BJniUtil.markMsgsAsReadByConversationId(conversationId, talkType, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
            }
        });

    }
}

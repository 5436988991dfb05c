/*
 * Turns shared external content into chat messages and forwards them to conversations that are
 * picked on a React Native screen. getMessages converts each shared item into an IMMessage by its
 * type. share then sends the list, with a preview text, through a bridge request, and the bridge
 * result names the target conversations, an optional attachment text and a screen tag.
 * sendMessages copies the messages for each target, stamps sender, target, id and time, appends
 * the attachment, sends everything in one batch and asks the bridge to close the tagged screen.
 * The class keeps no per-share state; data travels only through arguments and callbacks.
 */
package com.garronix.im.btalk.util;

import android.app.Activity;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.VideoMessageResult;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.structs.TransitFileJSON;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.MessageUtils;
import com.garronix.im.base.util.ThreadPoolManager;
import com.garronix.im.base.util.graphics.ImageUtils;
import com.garronix.im.btalk.activity.ChatActivity;
import com.garronix.im.btalk.model.share.bean.LinkBean;
import com.garronix.im.btalk.model.share.bean.ShareBean;
import com.facebook.react.common.MapBuilder;
import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSendManager {
    private static final String TAG = "ShareSendManager";

    /**
     * Eagerly created singleton; apart from constants the class has no fields, so the one instance
     * carries nothing from one share to the next.
     */
    private static final ShareSendManager ourInstance = new ShareSendManager();

    public static ShareSendManager getInstance() {
        return ourInstance;
    }

    /**
     * Private, so getInstance is the only way to reach the instance.
     */
    private ShareSendManager() {

    }

    /**
     * Entry point of a share. A null or empty list returns without any bridge call; otherwise the
     * targets come back in the callback result under the key data.
     */
    public void share(final List<IMMessage> messageList) {
        Log.d(TAG, "start");

        if (messageList == null || messageList.isEmpty()) {

            return;
        }

        searchGroupOrPeople(messageList, new RnxBridgeManager.RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                if (result == null) {
                    Log.d(TAG, "searchGroupOrPeople:  data is null");
                    return;
                }
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    Log.d(TAG, "searchGroupOrPeople:  data is" + data.toString());
                    String attachment = data.optString("attachment", "");
                    String sendToUser = data.optString("sendTo", "");
                    // Integer.MIN_VALUE stands for a missing tag, and closeActivityByVCTag ignores
                    // every negative tag, so no screen is closed when the field is absent.
                    int rnNeedCloseVCTag = data.optInt("rnNeedCloseVCTag",Integer.MIN_VALUE);
                    // The cast needs the caller to pass an ArrayList; getMessages builds its
                    // result with Guava's Lists.newArrayList, which returns one.
                    sendMessages((ArrayList<IMMessage>) messageList,attachment,sendToUser,rnNeedCloseVCTag);
                }
            }

            @Override
            public void onFail(int errcode, String msg) {
                Log.d(TAG, "搜索失败");
            }
        });
    }

    /**
     * sendToUser is a JSON array of maps, and each map needs the keys type and conversationID.
     * Messages are only collected in sendList until the loop ends, so one invalid target stops the
     * whole send. For example, the targets [valid, missing conversationID] send nothing and only
     * close the screen.
     */
    private void sendMessages(ArrayList<IMMessage> list, String attachment, String sendToUser, int rnNeedCloseVCTag) {
        // Empty target text returns without sending anything and without closing the screen.
        if(TextUtils.isEmpty(sendToUser)){
            return;
        }
        final ArrayList<Map> sendToUserList = JsonUtils.getGson().fromJson(sendToUser, new TypeToken<ArrayList<Map>>() {
        }.getType());

        if (sendToUserList == null) {
            Log.d(TAG, "sendToUser is null");
            closeActivityByVCTag(rnNeedCloseVCTag,false);
            return;
        }

        ArrayList<IMMessage> sendList = new ArrayList<>();

        for (int i = 0; i < sendToUserList.size(); i++) {
            Map toUser = sendToUserList.get(i);
            // The loop below changes the fields of every item, so each target works on the list
            // returned by CopyUtil.clone and not on the input list; a null result stops the send.
            List<IMMessage> ls = CopyUtil.clone(list);
            if (ls == null) {
                closeActivityByVCTag(rnNeedCloseVCTag,false);
                return;
            }

            if (!toUser.containsKey("type") || !toUser.containsKey("conversationID")) {
                closeActivityByVCTag(rnNeedCloseVCTag,false);
                return;
            }

            // The type is lowercased before the checks, so "GroupChat" and "groupchat" are both
            // accepted.
            String type = ((String) toUser.get("type")).toLowerCase();
            final String conversationID = (String) toUser.get("conversationID");

            for (int j = 0; j < ls.size(); j++) {
                final IMMessage item = ls.get(j);
                // Only chat and groupchat with a non-empty conversationID pass; anything else
                // closes the screen and sends nothing.
                boolean hasError = conversationID.length() <= 0 || (!type.equals("groupchat") && !type.equals("chat"));
                if (hasError) {
                    closeActivityByVCTag(rnNeedCloseVCTag,false);
                    return;
                }

                // Each copy is addressed from the current user to the target conversation and gets
                // a fresh id from BJniUtil.generateMsgID.
                item.setFromID(CurrentPreference.getInstance().getUserId());
                item.setToID(conversationID);
                item.setId(BJniUtil.generateMsgID());
                item.setChatType(type);
                item.setConversationID(conversationID);
                item.setToID(conversationID);
                // Adding the index j to the current time gives the messages distinct timestamps
                // that rise in list order; three messages at time T get T, T+1 ms and T+2 ms.
                item.setTime(new Date(System.currentTimeMillis() + j));
            }
            // The optional attachment becomes one extra message of type 1, the type getMessage
            // gives plain text. It is built as a single-chat or group message depending on the
            // target type.
            if (!TextUtils.isEmpty(attachment)) {
                IMMessage attactment = type.equals("chat") ? MessageUtils.generateSingleIMMessage(CurrentPreference.getInstance().getUserId(), conversationID, "") : MessageUtils.generateMucIMMessage(CurrentPreference.getInstance().getUserId(), conversationID);
                attactment.setBody(attachment);
                attactment.setMsgType(1);
                // The offset ls.size() times the attachment just after the last shared message;
                // with three messages it gets the current time plus 3 ms.
                attactment.setTime(new Date(System.currentTimeMillis() + ls.size()));
                ls.add(attactment);
            }

            sendList.addAll(ls);
        }

        // The share is counted as successful before the send result is known.
        WmonitorUtils.counter("app_external_share_success",1.0,null,null);//外部分享成功数
        // All messages for all targets go out in one call. The callback posts a ReceivedHistory
        // event with 0 and the conversation id for each target, then shows the toast through the
        // main handler so that it runs on the UI thread whichever thread calls back.
        IMMessageUtil.getInstance().sendMessage(sendList, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.d(TAG, "所有消息发送成功");
                for (Map m : sendToUserList) {
                    final String c = (String) m.get("conversationID");
                    EventBus.getDefault().post(new EventBusEvent.ReceivedHistory(0, c));

                }
                HandlerProvider.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "发送成功", Toast.LENGTH_LONG));
                    }
                });
            }
        });

        // The close request goes out right after the batch is handed off and does not wait for the
        // send callback.
        closeActivityByVCTag(rnNeedCloseVCTag,false);
    }

    /**
     * Builds the bridge payload: the messages as Gson JSON, the preview text, shouldJump, and
     * extInfo with checkType multi, category [1, 2] and rnNeedAutoCloseVC false, all tagged with
     * type share-extension. An empty list fails the callback at once with code -1.
     */
    private void searchGroupOrPeople(final List<IMMessage> messageList, final RnxBridgeManager.RequestCallback callback) {
        if (messageList.isEmpty()) {
            callback.onFail(-1, "消息错误");
            return;
        }
        String intro = getIntro(messageList);

        final Map<String, Object> map = new HashMap<>();

        map.put("messageList", JsonUtils.getGson().toJson(messageList));
        map.put("intro", intro);
        map.put("shouldJump", true);
        final Map<String, Object> extInfo = new HashMap<>();
        extInfo.put("checkType", "multi");
        extInfo.put("category", Lists.newArrayList(1, 2));
        extInfo.put("rnNeedAutoCloseVC", false);
        map.put("extInfo", extInfo);
        map.put("type", "share-extension");

        // The bridge request is handed to ThreadPoolManager instead of being made on the caller's
        // thread.
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "start RNXSharpWillForwardMessageRequest");
                RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXSharpWillForwardMessageRequest", new JSONObject(map), callback);
            }
        });
    }

    /**
     * Builds the preview text for the share. Mixed types give the count plus the object label, so
     * an image and a file give "2个[对象]". Several messages of one type give the count plus that
     * type's label, so three images give "3个[图片]". A single message gets a type-specific text and
     * otherwise falls back to its body.
     */
    private String getIntro(List<IMMessage> messageList) {
        if (checkMultiple(messageList)) {
            return String.format(MORE_HINT, String.valueOf(messageList.size()), "[对象]");
        } else {
            IMMessage im = messageList.get(0);
            if (messageList.size() > 1) {
                String type;
                // These codes match the ones getMessage sets: 3 image, 32 video, 5 file, 10003
                // link. Any other code, text type 1 included, gets the text label.
                switch (im.getMsgType()) {
                    case 3:
                        type = "[图片]";
                        break;
                    case 32:
                        type = "[视频]";
                        break;
                    case 5:
                        type = "[文件]";
                        break;
                    case 10003:
                        type = "[链接]";
                        break;
                    default:
                        type = "[文本]";
                }
                return String.format(MORE_HINT, String.valueOf(messageList.size()), type);
            } else {
                switch (im.getMsgType()) {
                    case 3:
                        // A single image or video still uses the count format and gives "1个[图片]"
                        // or "1个[视频]".
                        return String.format(MORE_HINT, String.valueOf(messageList.size()), "[图片]");
                    case 5:
                        // For a file, ext holds the original file URI set in getMessage, so the
                        // label is followed by that file's name.
                        return "[文件]" + new File(URI.create(im.getExt())).getName();
                    case 10003:
                        String content = " ";
                        String ext = im.getExt();

                        // For a link, ext holds the LinkBean JSON written by getMessage; the title
                        // is added after a space, giving "[链接] title".
                        LinkBean bean = JsonUtils.getGson().fromJson(ext, LinkBean.class);
                        content += bean.getTitle();
                        return String.format("%s%s", "[链接]", content);
                    case 32:
                        return String.format(MORE_HINT, String.valueOf(messageList.size()), "[视频]");
                }
                return im.getBody();
            }
        }
    }

    /**
     * True when the messages span two or more distinct msgType values; repeats collapse in the
     * set, so five images give false.
     */
    private boolean checkMultiple(List<IMMessage> messageList) {
        Set<Integer> countSet = new HashSet<>(messageList.size());
        for (IMMessage im : messageList) {
            countSet.add(im.getMsgType());
        }
        return countSet.size() >= 2;
    }

    /**
     * Converts the shared items in order. If one item gives null (a video without a first frame),
     * the whole result becomes an empty list, and share ignores an empty list. An unsupported text
     * item throws from getMessage and ends the conversion.
     */
    public List<IMMessage> getMessages(List<ShareBean.ShareContentBean> messageList) throws Exception {
        List<IMMessage> list = Lists.newArrayList();
        for (ShareBean.ShareContentBean bean : messageList) {
            IMMessage im = getMessage(bean);
            if (im == null) {
                return Lists.newArrayList();
            }
            list.add(im);
        }
        return list;
    }

    ///根据对应类型转为IMMessage，视频取不到首帧时返回null，内容不支持时抛出异常
    private IMMessage getMessage(ShareBean.ShareContentBean bean) throws Exception {
        // Every message starts as a group message with no sender or target; sendMessages fills
        // those in for each target later.
        IMMessage emptyMessage = MessageUtils.generateMucIMMessage(null, null);
        switch (bean.getTypeEnum()) {
            case IMAGE: {
                // The value is a file URI: URI.create throws on a malformed string, and File(URI)
                // needs an absolute file-scheme URI.
                String filePath = bean.getValue();
                File imageFile = new File(URI.create(filePath));
                // Only the image bounds are read, so that the HTML body can carry the width and
                // height.
                BitmapFactory.Options reuslt = ImageUtils.getImageSize(imageFile.getPath());
                int width = reuslt.outWidth;
                int height = reuslt.outHeight;
                emptyMessage.setBody(ChatTextHelper.textToImgHtml("file://" + imageFile.getAbsolutePath(), width, height));
                emptyMessage.setMsgType(3);
                return emptyMessage;
            }
            case FILE: {
                File file = new File(URI.create(bean.getValue()));
                String fileSize = FileUtils.getFormatFileSize(file.getAbsolutePath());
                // The transfer descriptor takes the message id and the MD5 of the source file,
                // both computed before the file is moved.
                TransitFileJSON transitFileJSON = new TransitFileJSON("", bean.getName(), fileSize, emptyMessage.getId(), FileUtils.fileToMD5(file));

                // Only the last path segment of the given name is kept; for example,
                // "a/b/report.pdf" becomes "report.pdf".
                String filename = bean.getName();
                if (filename != null) {
                    filename = new File(filename).getName();
                }
                // The name returned by FileUtils.renameFileIfExist decides the target path inside
                // FILE_DIR.
                filename = FileUtils.renameFileIfExist(file.getAbsolutePath(), FILE_DIR, filename);
                String targetfilepath = FILE_DIR + filename;
                File targetFile = new File(targetfilepath);
                // If the target already exists, nothing moves and the message points at that
                // existing file. If the rename fails, for example across storage volumes, the
                // original file is used.
                if (!targetFile.exists()) {
                    // 移动文件只需rename操作
                    if (!file.renameTo(targetFile)) {
                        targetFile = file;
                    }
                }
                transitFileJSON.localFilePath = targetFile.getAbsolutePath();
                transitFileJSON.FileName = targetFile.getName();

                emptyMessage.setBody(JsonUtils.getGson().toJson(transitFileJSON));
                emptyMessage.setMsgType(5);
                // ext keeps the original URI, which getIntro reads to get the file name.
                emptyMessage.setExt(bean.getValue());
                return emptyMessage;
            }
            case LINK: {
                Object content = bean.getContent();
                // Only LinkBean content makes a link message; any other content falls through to
                // the plain-text path below.
                if (content instanceof LinkBean) {
                    LinkBean linkBean = (LinkBean) content;
                    emptyMessage.setBody("[链接] " + linkBean.getTitle());
                    emptyMessage.setMsgType(10003);
                    emptyMessage.setExt(JsonUtils.getGson().toJson(linkBean));
                    return emptyMessage;
                }
                break;
            }
            case VIDEO: {
                String filePath = bean.getValue();
                File videoFile = new File(URI.create(filePath));
                // Without a first-frame thumbnail the item cannot become a video message, so null
                // is returned, and getMessages then empties its whole result.
                String thumb = FileUtils.getFristFrameOfFile(videoFile.getAbsolutePath());
                if(TextUtils.isEmpty(thumb)){
                    return null;
                }
                emptyMessage.setMsgType(32);
                VideoMessageResult videoInfo = MessageUtils.getBasicVideoInfo(videoFile.getAbsolutePath());

                // Missing basic info is replaced by an empty result, so the fields below can still
                // be filled.
                if (videoInfo == null)
                    videoInfo = new VideoMessageResult();

                videoInfo.ThumbUrl = thumb;

                // The width and height recorded are those of the thumbnail image.
                BitmapFactory.Options op = ImageUtils.getImageSize(new File(thumb).getPath());

                videoInfo.localFilePath = videoFile.getAbsolutePath();
                videoInfo.Height = String.valueOf(op.outHeight);
                videoInfo.Width = String.valueOf(op.outWidth);
                videoInfo.FileName = bean.getName();
                videoInfo.uploadProgress = 1;

                Log.d(TAG, "videoInfo:" + videoInfo);

                // The body holds the original video URI and ext holds the video info as JSON.
                emptyMessage.setBody(bean.getValue());
                emptyMessage.setExt(JsonUtils.getGson().toJson(videoInfo));
                return emptyMessage;
            }
            default:
                break;
        }
        //消息纯文本
        String temp = bean.getValue();
        // The text falls back from the value to the title; when both are null the item is rejected
        // with an exception.
        if (temp == null) {
            temp = bean.getTitle();
        }

        if (temp == null) {
            throw new Exception("内容不支持分享");
        }

        // Converted to HTML before it is used as the body; type 1 is the same type sendMessages
        // uses for the attachment.
        temp = ChatTextHelper.textToHTML(temp);

        emptyMessage.setBody(temp);
        emptyMessage.setMsgType(1);

        return emptyMessage;
    }

    /**
     * Public downloads folder path ending in a separator, so a file name can be appended directly.
     */
    private static final String FILE_DIR = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;

    /**
     * Count followed by a label, e.g. "3个[图片]".
     */
    private static final String MORE_HINT = "%s个%s";

    /**
     * Negative tags are ignored, including the Integer.MIN_VALUE used when the bridge sends none.
     * When isLazy is true, the close waits for the next resumed activity through a lifecycle
     * callback; otherwise it is sent at once.
     */
    private void closeActivityByVCTag(final int vcTag,boolean isLazy){
        if(vcTag < 0){
            Log.d(TAG,"tag不存在");
            return;
        }

        if(isLazy){
            ApplicationUtil.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    sendVCTagCloseActivity(vcTag);
                    // Unregistering inside the callback makes the deferred close fire once only.
                    ApplicationUtil.getApplication().unregisterActivityLifecycleCallbacks(this);
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }else{
            sendVCTagCloseActivity(vcTag);
        }
    }

    /**
     * Sends RNXSharpShouldCloseVC with the tag from the thread pool; success and failure are only
     * logged.
     */
    private void sendVCTagCloseActivity(final int vcTagLocal){
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXSharpShouldCloseVC", new JSONObject(MapBuilder.of("vcTag", vcTagLocal)), new RnxBridgeManager.RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject data) throws JSONException {
                        Log.d(TAG, "RNXSharpShouldCloseVC:succ");
                    }

                    @Override
                    public void onFail(int errcode, String msg) {
                        Log.d(TAG, "RNXSharpShouldCloseVC:fail");
                    }
                });
            }
        });
    }

    /**
     * Posts to the main thread, closes any open chat room through CloseChatRoomEvent and opens the
     * conversation from the top activity. An empty type or id does nothing, and so does a missing
     * top activity.
     */
    private void gotoChatActivity(final String type, final String conversationID) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(conversationID)) {
            return;
        }
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventBusEvent.CloseChatRoomEvent("", true));
                if (ActivityStackUtil.getCurrentTopActivity() != null) {
                    ChatActivity.gotoChatAcitvity(ActivityStackUtil.getCurrentTopActivity(), conversationID, type);
                }
            }
        });
    }
}

/*
 * Contract for the main chat presenter: a view is attached through setView, and the rest declares
 * sending, forwarding, merging, sharing, revoking, deleting and reloading messages, plus notices,
 * audio/video room queries and touch control. Many actions, such as sendMsg, resendMessage,
 * deleteMessage and revoke, take no message argument. Whatever they act on must therefore come
 * from the implementation's own state rather than from the call.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.jsonbean.ExtendMessageEntity;
import com.garronix.im.base.module.AboveMessageBean;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.views.IChatView;

import java.util.List;

/**
 * Extends IVoiceMessagePresenter, so every implementer must also provide sendVoiceMessage(String,
 * int).
 */
public interface IChatingPresenter extends IVoiceMessagePresenter {
    void setView(IChatView chatView);

    void setRevokeTime(long time);

    void reset();

    void sendTypingStatus();

    void sendMsg();

    void propose();//将转发消息加入待发送队列

    /**
     * mergeTransferMessage takes the same isGroup and shouldReceive flags and adds groupTitle.
     */
    void transferMessage(boolean isGroup, boolean shouldReceive);

    void sendImage(String filePath);

    void sendFile(String file);

    void shareMessage(List<IMMessage> shareWindowList);

    void sendTalkUelog(String state);

    void sendVideo(String filePath);

    void sendJob(String filePath);

    void resendMessage();

    void deleteMessage();

    void revoke();

    void receiveMsg(IMMessage imMessage);

    void addProcessLater(IMMessage imMessage);

    void close();

    void startAVChat(int type);

    void checkForbid();

    void submitNoticeInfo(AboveMessageBean noticeInfo);

    void removeNoticeInfo(AboveMessageBean noticeInfo);

    void reloadMessages();

    void checkGroupInfoPending();

    void queryAVRoomInfo();

    void receiveChangeAVRoomInfo(String availabilityStr);

    void loadUelog();

    void unloadUelog();

    void sendExtendMessage(ExtendMessageEntity extendMessageEntity);

    /**
     * Takes the conversation id together with a long schedule id; the method name is spelled as it
     * stands.
     */
    void initScheudleInfo(String conversationId, long scheduleId);

    /**
     * Returns a whole list of messages, while getMergeMessage below returns a single IMMessage.
     */
    List<IMMessage> getForwardMessage();

    IMMessage getMergeMessage();

    void mergeTransferMessage(boolean isGroup, boolean groupTitle, boolean shouldReceive);

    /**
     * 调用方可根据该参数来决定是否拦截点击和触摸事件
     * @param endTouch
     */
    void setEndTouch(boolean endTouch);

    boolean getEndTouch();

    boolean isMessagesOverSize(List<IMMessage> messageList);

    /**
     * 判断选中的消息是否能够进入分享
     * @param messageList 分享选中后的消息列表
     * @return true-能够进入；false-不能进入
     */
    boolean checkSharingMsg(List<IMMessage> messageList);
}

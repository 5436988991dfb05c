/*
 * Builds a playback queue for one conversation and hands it out one message at a time. start
 * fetches type-2 messages, queues received ones whose body field s is not 1, and then runs the
 * caller's runnable on the background executor, which is expected to pull messages with next.
 * While the presenter is registered, new type-2 messages from HasNewMessageEvent are added to the
 * queue. shutdown empties the queue and unregisters.
 */
package com.garronix.im.base.presenter.impl;

import android.text.TextUtils;

import com.garronix.im.base.common.BackgroundExecutor;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.IHandleVoiceMsgPresenter;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.structs.TransitSoundJSON;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HandleVoiceMsgPresenter implements IHandleVoiceMsgPresenter {
    public static final String TAG = "HandleVoiceMsgPresenter";
    /**
     * This is the read position in messageList for next; start resets it to 0 but does not clear
     * the list.
     */
    private int pointer = 0;
    private List<IMMessage> messageList = new ArrayList<>();

    @Override
    public void start(long createTime, String conversationId, final Runnable playRunnable) {
        pointer = 0;
        //  获取消息列表
        BJniUtil.getMessagesByType(2, createTime, 20, conversationId, 1, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "getMessagesByType callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                if (errCode != 0 || TextUtils.isEmpty(result)) {
                    LogUtil.d(TAG, "获取语音列表失败！errMsg:" + errMsg);
                } else {
                    List<IMMessage> msgList = JsonUtils.getGson().fromJson(result, new TypeToken<List<IMMessage>>() {
                    }.getType());
                    LogUtil.d(TAG, "msgList:" + msgList);
                    if (msgList != null && msgList.size() > 0) {
                        LogUtil.d(TAG, "msgList.size:" + msgList.size());
                        for (IMMessage message : msgList) {
                            // Sent messages are skipped; received ones are queued only if the s
                            // field parsed from the body is not 1.
                            if (message.getDirection() == IMMessage.DIRECTION_SEND) {
                                continue;
                            }
                            TransitSoundJSON json = JsonUtils.getGson().fromJson(message.getBody(), TransitSoundJSON.class);
                            LogUtil.d(TAG, "is sound played:" + (json.s == 1));
                            if (json.s != 1) {
                                messageList.add(message);
                            }
                        }
                    }
                    // The playback task starts once the queue is built, even when nothing was
                    // queued; on an error it never starts.
                    BackgroundExecutor.execute(playRunnable, "playvoice_playlist", "");
                }
            }
        });
        // Registration happens after the request is sent; from then on onEvent adds to the same
        // queue until shutdown unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void shutdown() {
        messageList.clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IMMessage next() {
        if (pointer < messageList.size()) {
            // The post-increment hands out each message once; messages added later are still
            // returned by later calls, even after one call returned null.
            return messageList.get(pointer++);
        }
        return null;
    }

    public void onEvent(EventBusEvent.HasNewMessageEvent event) {
        // Only type 2 is kept, the same type requested in start; events with a null message, such
        // as those posted after deletions, are ignored.
        if (event != null && event.mMessage != null && event.mMessage.getMsgType() == 2) {
            messageList.add(event.mMessage);
        }
    }
}

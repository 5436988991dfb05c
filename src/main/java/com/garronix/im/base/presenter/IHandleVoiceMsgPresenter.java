package com.garronix.im.base.presenter;

import com.garronix.im.base.module.IMMessage;

public interface IHandleVoiceMsgPresenter {
    /**
     * createTime is a primitive long, so it cannot be null. next returns one IMMessage per call.
     */
    void start(long createTime, String conversationId, Runnable playRunnable);

    void shutdown();

    IMMessage next();
}

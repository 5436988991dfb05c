package com.garronix.im.base.presenter;

import com.garronix.im.base.module.IMMessage;

public interface IHandleVoiceMsgPresenter {
    /**
     * usearId is a primitive long, so it cannot be null. next returns one IMMessage per call.
     */
    void start(long usearId, String conversationToId, Runnable r);

    void shutdown();

    IMMessage next();
}

/*
 * Handler that forwards each message to the listener given at construction, or drops it when that
 * listener is null; the implicit no-argument Handler constructor binds it to the constructing
 * thread's looper.
 */
package com.jallerex.attendance.sdk.handle;

import android.os.Handler;
import android.os.Message;

/**
 * 基类Handler
 */
public class BaseHandler extends Handler {
    private HandleMessageListener handleMessageListener;

    public BaseHandler(HandleMessageListener handleMessageListener) {
        this.handleMessageListener = handleMessageListener;
    }


    @Override
    public void handleMessage(Message msg) {
        if (this.handleMessageListener != null) {
            this.handleMessageListener.handleMessage(msg);
        }
    }
}

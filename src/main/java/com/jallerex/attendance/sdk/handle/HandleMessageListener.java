package com.jallerex.attendance.sdk.handle;

import android.os.Message;

/**
 * Receives the messages of a BaseHandler.
 */
public interface HandleMessageListener {
    void handleMessage(Message msg);
}

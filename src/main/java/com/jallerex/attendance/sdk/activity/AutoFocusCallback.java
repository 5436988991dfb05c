package com.jallerex.attendance.sdk.activity;

import android.hardware.Camera;
import android.os.Handler;

/**
 * After each autofocus pass, sends the message set by setHandler to its handler a moment later
 * (once), so CameraActivity can ask for the next pass while the preview runs.
 */
class AutoFocusCallback implements Camera.AutoFocusCallback {
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private Handler autoFocusHandler;
    private int autoFocusMessage;

    void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
        this.autoFocusHandler = autoFocusHandler;
        this.autoFocusMessage = autoFocusMessage;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (autoFocusHandler != null) {
            autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
            autoFocusHandler = null;
        }
    }
}

package com.garronix.toolkit.smartlock;

import java.util.TimerTask;

/**
 * Result of one command sent to a door or lock: perFormSuccess and perFormFail hand the outcome
 * on to onSuccess and onFail.
 */
public abstract class CmdCallback {
    public void perFormSuccess(Object... obj) {
        onSuccess(obj);
    }

    public void perFormFail(int reason) {
        onFail(reason);
    }

    public abstract void onSuccess(Object... obj);

    public abstract void onFail(int reason);

    /**
     * Hands the result on to callback. A success also cancels the connect timeout, which would
     * otherwise report failure 1 after it.
     */
    public static CmdCallback cancelOnSuccess(final TimerTask timeout, final CmdCallback callback) {
        return new CmdCallback() {
            @Override
            public void onSuccess(Object... obj) {
                timeout.cancel();
                callback.perFormSuccess(obj);
            }

            @Override
            public void onFail(int reason) {
                callback.perFormFail(reason);
            }
        };
    }
}

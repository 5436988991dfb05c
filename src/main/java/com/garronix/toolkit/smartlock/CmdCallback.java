package com.garronix.toolkit.smartlock;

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
}

/*
 * Adds progress reporting to CmdCallback by forwarding each upgrade percentage to onProgress.
 */
package com.garronix.toolkit.smartlock;

public abstract class UpgradeCallback extends CmdCallback {
    public void perFormProgress(float percent) {
        onProgress(percent);
    }

    public abstract void onProgress(Object... args);
}

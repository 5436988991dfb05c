package com.obdetro.reswizard.core;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The single thread on which offline packages are requested, downloaded and replaced.
 */
public class QPIOUtils {
    private static Handler sIOHandler;

    public static synchronized Handler getIOHandler() {
        if (sIOHandler == null) {
            HandlerThread thread = new HandlerThread("qp-io");
            thread.start();
            sIOHandler = new Handler(thread.getLooper());
        }
        return sIOHandler;
    }
}

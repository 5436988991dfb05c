package com.obdetro.react.modules.roughlocation;

/**
 * Switch of the beacon log: once started, every beacon parsed from a scan is logged.
 */
public class BCNLog {
    private static volatile boolean sStarted;

    public static void start() {
        sStarted = true;
    }

    static boolean isStarted() {
        return sStarted;
    }
}

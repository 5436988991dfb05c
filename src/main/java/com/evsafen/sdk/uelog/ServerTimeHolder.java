package com.evsafen.sdk.uelog;

/**
 * The server's clock as learned from HTTP answers: the offset to the local clock is kept, so the
 * server time can be given at any moment. Before any answer it is the local time.
 */
public class ServerTimeHolder {
    private static volatile long sOffset;

    /**
     * serverTime in ms, as the server gave it when the answer came in at localTime.
     */
    static void update(long serverTime, long localTime) {
        sOffset = serverTime - localTime;
    }

    public static long getServerTime() {
        return System.currentTimeMillis() + sOffset;
    }
}

package com.evsafen.sdk.cutandroll;

/**
 * Types of the cut-and-roll log store: logs are written to a current file that is cut when full;
 * cut files wait in their directory until sent.
 */
public class CRHelper {
    /**
     * What the store does when its directory is over the size limit: STRIP drops the oldest cut
     * files, SIZE refuses new logs until files have been sent.
     */
    public enum CRType {
        STRIP, SIZE
    }

    public interface OnCheckHasSendListener {
        /**
         * A file of the named directory is ready to send.
         */
        void onHasSendFile(String fileName);
    }
}

package com.evsafen.rnx.ownerdevice.zebra;

/**
 * Both callbacks receive the EMDK status and extended status codes as strings.
 */
public interface OnProfileApplied {
    /**
     * callback when register symbol profile success
     *
     * @param statusCode
     * @param extendedStatusCode
     */
    void profileApplied(String statusCode, String extendedStatusCode);

    /**
     * callback when register symbol profile fail
     * @param statusCode
     * @param extendedStatusCode
     */
    void profileError(String statusCode, String extendedStatusCode);

}

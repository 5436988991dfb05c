/*
 * Shared constants: the SDK mode and version strings, the http and https prefixes that tell
 * absolute URLs from relative ones, and distinct integer codes for image pick, camera and crop
 * actions.
 */
package com.jallerex.attendance.sdk;

public class WoquConst {


    public static final String APP_MODE="SDK";

    /**
     * token失效
     */
    public static final String SDK_TOKEN_INVALID="skd-token-invalid";

    /**
     * 程序版本
     */
    public static final String SDK_VERSION ="1.0.0";


    public static final String HTTPS_PROTOCOL ="https://";
    public static final String HTTP_PROTOCOL ="http://";

    public final static int pickImage = 600;
    public final static int cameraImage = 601;
    public final static int cameraCropImage = 603;
}

/*
 * Constants for the client resource tag and the upload and download queue lengths, plus a
 * device-type tag that switches to the PDA one on shop PDA devices.
 */
package com.garronix.im.base.common;

import com.garronix.im.base.util.ShopDeviceUtil;

/**
 * Common config
 *
 */
public class CommonConfig {

    public static final String XMPP_Resource = "P[Android_BTALK]";

    /**
     * UPLOAD MAX LENGTH
     */
    public static final int UPLOAD_LINE_MAX = 10;


    /**
     * DOWNLOAD MAX LENGTH
     */
    public static final int DOWNLOAD_LINE_MAX = 100;

    /**
     * 如果是巴枪上，则返回PDA客户端渠道
     */
    public static String getUserDeviceType() {
        if (ShopDeviceUtil.isShopPDADevice()) {
            return "P[PDA_BTALK]";
        } else {
            return "P[Android_BTALK]";
        }
    }
}

package com.jallerex.attendance.sdk.utils;

import android.text.TextUtils;

import com.jallerex.attendance.sdk.WoquConst;
import com.jallerex.attendance.sdk.WoquSdk;

/**
 * Image addresses sent by pages.
 */
public class ImageUtils {

    /**
     * Full http(s) URLs are kept; a host-relative path such as "/img/a.png" is put under the SDK
     * host. Empty stays empty.
     */
    public static String getUrlWithHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith(WoquConst.HTTP_PROTOCOL) || url.startsWith(WoquConst.HTTPS_PROTOCOL)) {
            return url;
        }
        return WoquSdk.getHost() + url;
    }
}

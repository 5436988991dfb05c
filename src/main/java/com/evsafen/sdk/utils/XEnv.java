package com.evsafen.sdk.utils;

import android.text.TextUtils;

/**
 * Turns an API host into its base url: https, the host, then the optional path, ending in "/".
 */
public class XEnv {
    public static String transformApi(String host, String path) {
        StringBuilder sb = new StringBuilder("https://").append(host).append('/');
        if (!TextUtils.isEmpty(path)) {
            sb.append(path.startsWith("/") ? path.substring(1) : path);
            if (!path.endsWith("/")) {
                sb.append('/');
            }
        }
        return sb.toString();
    }
}

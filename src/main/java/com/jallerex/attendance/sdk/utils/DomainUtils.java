package com.jallerex.attendance.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Domains for cookie sharing between the WebView and the HTTP client.
 */
public class DomainUtils {

    /**
     * The last two labels of the host of url: "https://a.b.example.com/x" gives "example.com". A
     * host of two labels or fewer, or an IP address, is returned whole; text that is no URL is
     * taken as the host itself.
     */
    public static String getTopDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            host = url;
        }
        if (host.matches("[0-9.]+") || host.contains(":")) {
            return host;
        }
        String[] labels = host.split("\\.");
        if (labels.length <= 2) {
            return host;
        }
        return labels[labels.length - 2] + "." + labels[labels.length - 1];
    }
}

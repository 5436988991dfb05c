package com.jallerex.attendance.sdk;

/**
 * What the host hands to WoquSdk.init: the SDK code (sent as sdkCode and the SDK-Code header),
 * the service host every relative URL is put under, and the path of the sign-in page.
 */
public class WoquConfig {
    private String key;
    private String host;
    private String authUrl;

    public WoquConfig(String key, String host, String authUrl) {
        this.key = key;
        this.host = host;
        this.authUrl = authUrl;
    }

    public String getKey() {
        return key;
    }

    public String getHost() {
        return host;
    }

    public String getAuthUrl() {
        return authUrl;
    }
}

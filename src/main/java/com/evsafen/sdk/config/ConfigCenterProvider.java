package com.evsafen.sdk.config;

import com.evsafen.sdk.SdkInitHelper;

import org.json.JSONArray;

/**
 * Values of the config center that the SDK's own set-up reads.
 */
public class ConfigCenterProvider {
    /**
     * Server certificate SHA-256 fingerprints: the config's "SSLSHA256Trust" list when it holds
     * one, else the fingerprints built into the SDK.
     */
    public static String[] getSSLSHA256Trust() {
        JSONArray array = ConfigCenter.getInstance().getJsonArrayConfig("SSLSHA256Trust");
        if (array == null || array.length() == 0) {
            return SdkInitHelper.SERVER_CRTS;
        }
        String[] shas = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            shas[i] = array.optString(i);
        }
        return shas;
    }
}

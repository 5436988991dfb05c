package com.garronix.im.base.util;

import com.evsafen.sdk.config.ConfigCenter;

import org.json.JSONObject;

/**
 * Reads one key of a JSON-object config of the config center, with a default when the config or
 * the key is missing.
 */
public class ConfigCenterUtil {

    public static int getInt(String configKey, String key, int defValue) {
        JSONObject config = ConfigCenter.getInstance().getJsonObjectConfig(configKey);
        return config == null ? defValue : config.optInt(key, defValue);
    }

    public static String getString(String configKey, String key, String defValue) {
        JSONObject config = ConfigCenter.getInstance().getJsonObjectConfig(configKey);
        if (config == null || !config.has(key) || config.isNull(key)) return defValue;
        return config.optString(key, defValue);
    }
}

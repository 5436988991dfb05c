package com.evsafen.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsafen.sdk.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Remote config values of the app, kept as one JSON object in the app's private storage and read
 * by key. Before init, or for a key that is absent or of another type, the getters answer the
 * default (or null). Listeners hear each change of the stored config.
 */
public class ConfigCenter {
    private static final String TAG = "ConfigCenter";
    private static final String SP_NAME = "evsafen_config_center";
    private static final String KEY_CONFIG = "config";
    private static final ConfigCenter INSTANCE = new ConfigCenter();

    private final List<ConfigChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile JSONObject mConfig = new JSONObject();
    private SharedPreferences mPreferences;
    private long mRepeatRequestTime;

    public interface ConfigChangeListener {
        void onConfigChange();
    }

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the stored config. repeatRequestTime is the refresh interval (ms) of the config source.
     */
    public synchronized void init(Context context, long repeatRequestTime) {
        mRepeatRequestTime = repeatRequestTime;
        mPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String stored = mPreferences.getString(KEY_CONFIG, null);
        if (stored != null) {
            try {
                mConfig = new JSONObject(stored);
            } catch (JSONException e) {
                Log.e(TAG, "stored config unreadable", e);
            }
        }
    }

    public void registConfigChangeListener(ConfigChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public String getStringConfig(String key, String defValue) {
        Object value = mConfig.opt(key);
        return value == null || value == JSONObject.NULL ? defValue : value.toString();
    }

    public boolean getBooleanConfig(String key, boolean defValue) {
        Object value = mConfig.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) return true;
            if ("false".equalsIgnoreCase((String) value)) return false;
        }
        return defValue;
    }

    public int getIntConfig(String key, int defValue) {
        Object value = mConfig.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defValue;
    }

    /**
     * An object value, or a string holding one; null otherwise.
     */
    public JSONObject getJsonObjectConfig(String key) {
        Object value = mConfig.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

    public JSONArray getJsonArrayConfig(String key) {
        Object value = mConfig.opt(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

    /**
     * The config of one module: its object value.
     */
    public JSONObject getModuleConfig(String moduleKey) {
        return getJsonObjectConfig(moduleKey);
    }
}

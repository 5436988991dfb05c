package com.obdetro.react.modules.globalheader;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers (token, device id) that every request of the React layer carries, set at login.
 */
public class GlobalHeaderManager {
    private static final GlobalHeaderManager INSTANCE = new GlobalHeaderManager();

    private final Map<String, Object> mHeaders = new HashMap<>();

    public static GlobalHeaderManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addHeaders(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            mHeaders.remove(key);
        } else {
            mHeaders.put(key, value);
        }
    }

    /** A copy of the headers. */
    public synchronized Map<String, Object> getHeaders() {
        return new HashMap<>(mHeaders);
    }
}

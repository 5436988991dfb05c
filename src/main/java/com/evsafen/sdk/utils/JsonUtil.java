/*
 * Null-tolerant helpers around org.json: writes report success as a boolean instead of throwing,
 * and reads follow dotted key paths, returning a default when the path or the type does not match.
 */
package com.evsafen.sdk.utils;

import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = "JsonUtil";

    /**
     * Returns false for a null object or when JSONObject.put throws, for example on a NaN number;
     * the failure is logged with its key and value.
     */
    public static boolean put(JSONObject obj, String key, Object value) {
        if (obj == null) {
            return false;
        }
        try {
            obj.put(key, value);
            return true;
        } catch (Exception e) {
            Log.u(TAG, "put_error key:" + key + " value:" + value, e);
            return false;
        }
    }

    /**
     * Takes alternating keys and values; an odd count writes nothing and returns false. Null
     * values are skipped, keys go through toString, and later pairs are still written after a
     * failed one. Example: ("a", 1, "b", null) stores only a and returns true.
     */
    public static boolean putKVsIgnoreNull(JSONObject obj, Object... keyValues) {
        if (obj == null) {
            return false;
        }

        if (keyValues == null || (keyValues.length & 1) != 0) {
            return false;
        }

        boolean result = true;
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            String name = keyValues[i].toString();

            if (value != null) {
                boolean ret = put(obj, name, value);
                result &= ret;
            }
        }
        return result;
    }

    /**
     * The value at a key path such as "data.access": each dot steps into a nested object. A missing
     * key, a null object or a value of another type gives the default.
     */
    public static boolean getBooleanWithKeys(JSONObject obj, String keys, boolean defaultValue) {
        Object value = getWithKeys(obj, keys);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static String getStringWithKeys(JSONObject obj, String keys, String defaultValue) {
        Object value = getWithKeys(obj, keys);
        return value instanceof String ? (String) value : defaultValue;
    }

    /**
     * Takes one step per dot segment. opt gives null for a missing key, and a non-object met
     * before a remaining segment ends the walk with null. For {"d":{"x":1}}, "d.x" gives 1 and
     * "d.x.y" gives null.
     */
    private static Object getWithKeys(JSONObject obj, String keys) {
        Object current = obj;
        for (String key : keys.split("\\.")) {
            if (!(current instanceof JSONObject)) {
                return null;
            }
            current = ((JSONObject) current).opt(key);
        }
        return current;
    }
}

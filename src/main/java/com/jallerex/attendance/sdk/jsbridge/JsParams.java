package com.jallerex.attendance.sdk.jsbridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data object of one bridge call, as parsed from the page's JSON (numbers arrive as Double).
 * Typed getters convert what they can and give the default (null unless given) for a missing or
 * unconvertible value.
 */
public class JsParams {
    private final Map<String, Object> params;

    public JsParams(Map<String, Object> params) {
        this.params = params != null ? params : new HashMap<String, Object>();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Object get(String key) {
        return params.get(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = params.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public Boolean getBoolean(String key) {
        return getBoolean(key, null);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = params.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) {
                return true;
            }
            if ("false".equalsIgnoreCase((String) value)) {
                return false;
            }
        }
        return defaultValue;
    }

    public Integer getInteger(String key) {
        Number number = getNumber(key);
        return number == null ? null : number.intValue();
    }

    public int getInteger(String key, int defaultValue) {
        Number number = getNumber(key);
        return number == null ? defaultValue : number.intValue();
    }

    public Long getLong(String key) {
        Number number = getNumber(key);
        return number == null ? null : number.longValue();
    }

    public Float getFloat(String key, Float defaultValue) {
        Number number = getNumber(key);
        return number == null ? defaultValue : number.floatValue();
    }

    /**
     * A JSON array of strings; other entries are turned into text, null entries are left out.
     */
    public List<String> getStringArrayList(String key) {
        Object value = params.get(key);
        if (!(value instanceof List)) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (Object item : (List<?>) value) {
            if (item != null) {
                list.add(item.toString());
            }
        }
        return list;
    }

    private Number getNumber(String key) {
        Object value = params.get(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}

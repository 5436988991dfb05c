// Stand-in for React Native's Arguments: makes WritableMap/WritableArray values and converts Java collections and Bundles to them.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** A Java value (Map, List, array, Bundle, number, ...) as the value a map or array holds. */
    @SuppressWarnings("unchecked")
    static Object fromJava(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String
                || value instanceof ReadableMap || value instanceof ReadableArray) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            return fromList((List) value);
        }
        if (value instanceof Bundle) {
            return fromBundle((Bundle) value);
        }
        if (value.getClass().isArray()) {
            WritableArray array = createArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                ((WritableNativeArray) array).mList.add(fromJava(Array.get(value, i)));
            }
            return array;
        }
        throw new IllegalArgumentException("Could not convert " + value.getClass());
    }

    /** A map or array value as plain Java (HashMap, ArrayList, Double, ...). */
    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    public static WritableMap makeNativeMap(Map<String, Object> map) {
        WritableNativeMap result = new WritableNativeMap();
        if (map != null) {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                result.mMap.put(e.getKey(), fromJava(e.getValue()));
            }
        }
        return result;
    }

    public static WritableArray fromList(List list) {
        WritableNativeArray result = new WritableNativeArray();
        for (Object o : list) {
            result.mList.add(fromJava(o));
        }
        return result;
    }

    public static WritableArray fromArray(Object array) {
        return (WritableArray) fromJava(array);
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableNativeMap result = new WritableNativeMap();
        for (String key : bundle.keySet()) {
            result.mMap.put(key, fromJava(bundle.get(key)));
        }
        return result;
    }

    public static Bundle toBundle(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        HashMap<String, Object> map = readableMap.toHashMap();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            if (v == null) {
                bundle.putString(e.getKey(), null);
            } else if (v instanceof Boolean) {
                bundle.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Double) {
                bundle.putDouble(e.getKey(), (Double) v);
            } else if (v instanceof String) {
                bundle.putString(e.getKey(), (String) v);
            } else if (v instanceof Map) {
                bundle.putBundle(e.getKey(), toBundle(readableMap.getMap(e.getKey())));
            } else if (v instanceof ArrayList) {
                bundle.putSerializable(e.getKey(), (ArrayList) v);
            }
        }
        return bundle;
    }
}

// Stand-in for React Native's ReadableNativeMap: a ReadableMap kept in a Java LinkedHashMap
// (numbers as Double, objects as ReadableNativeMap, arrays as ReadableNativeArray).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {
    protected final Map<String, Object> mMap = new LinkedHashMap<>();

    protected ReadableNativeMap() {
    }

    private Object value(String name) {
        if (!mMap.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return mMap.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return mMap.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return value(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) value(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) value(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) value(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) value(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) value(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) value(name);
    }

    @Override
    public Dynamic getDynamic(String name) {
        return new DynamicFromObject(mMap.get(name));
    }

    @Override
    public ReadableType getType(String name) {
        return ReadableType.of(value(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = mMap.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> e : mMap.entrySet()) {
            result.put(e.getKey(), Arguments.toJava(e.getValue()));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReadableNativeMap && mMap.equals(((ReadableNativeMap) o).mMap);
    }

    @Override
    public int hashCode() {
        return mMap.hashCode();
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}

// Stand-in for React Native's ReadableNativeArray: a ReadableArray kept in a Java ArrayList
// (numbers as Double, objects as ReadableNativeMap, arrays as ReadableNativeArray).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableNativeArray implements ReadableArray {
    protected final List<Object> mList = new ArrayList<>();

    protected ReadableNativeArray() {
    }

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public boolean isNull(int index) {
        return mList.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) mList.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) mList.get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return ((Number) mList.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) mList.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) mList.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mList.get(index);
    }

    @Override
    public Dynamic getDynamic(int index) {
        return new DynamicFromObject(mList.get(index));
    }

    @Override
    public ReadableType getType(int index) {
        return ReadableType.of(mList.get(index));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object o : mList) {
            result.add(Arguments.toJava(o));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReadableNativeArray && mList.equals(((ReadableNativeArray) o).mList);
    }

    @Override
    public int hashCode() {
        return mList.hashCode();
    }

    @Override
    public String toString() {
        return mList.toString();
    }
}

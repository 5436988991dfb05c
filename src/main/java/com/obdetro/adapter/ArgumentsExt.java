/*
 * Converts between React Native bridge structures (ReadableMap, ReadableArray, WritableMap,
 * WritableArray), org.json objects, plain Java collections and Android Bundles, all through static
 * methods that share no state. Each converter walks its input once, switches on the element type,
 * and handles nesting by recursing into a paired sibling: fromReadableMap with fromReadableArray,
 * fromJsonObject with fromJsonArray, the two toJsonObject overloads with each other, and toHashMap
 * with toArrayList. Types a converter does not handle either throw IllegalArgumentException or, in
 * the JSON-to-bridge pair, are left out without error. toHashMap output can be passed straight to
 * toBundle.
 */
package com.obdetro.adapter;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.evsafen.sdk.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ReadableMap 和 WritableMap 操作工具类
 */

public class ArgumentsExt {

    public static final String TAG = "ArgumentsExt";

    /**
     * 把Java的Map转为RN的数据结构 WritableMap
     */
    public static WritableMap fromMap(Map src) {
        // Only String, Boolean, Double, Integer, Map and List values are accepted, and the Double
        // and Integer checks match those exact boxed types. A Long or Float value, such as 5L,
        // reaches the final else and throws. A null src fails on entrySet().
        WritableMap dstMap = Arguments.createMap();

        for (Object entryObj : src.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            // Keys of any type are turned into strings, so an Integer key 1 becomes "1"; two keys
            // with the same toString() leave only the later entry.
            String key = entry.getKey().toString();
            Object objVal = entry.getValue();
            if (objVal == null) {
                dstMap.putNull(key);
            } else if (objVal instanceof String) {
                dstMap.putString(key, (String) objVal);
            } else if (objVal instanceof Boolean) {
                dstMap.putBoolean(key, (Boolean) objVal);
            } else if (objVal instanceof Double) {
                dstMap.putDouble(key, (Double) objVal);
            } else if (objVal instanceof Integer) {
                dstMap.putInt(key, (Integer) objVal);
            } else if (objVal instanceof Map) {
                // Nested maps recurse through this method, while nested lists are handed to
                // Arguments.fromList and follow that library's own type rules.
                dstMap.putMap(key, fromMap((Map) objVal));
            } else if (objVal instanceof List) {
                dstMap.putArray(key, Arguments.fromList((List) objVal));
            } else {
                throw new IllegalArgumentException("Unknown array type " + objVal.getClass() + ": " + objVal.toString());
            }
        }

        return dstMap;
    }

    /**
     * 把RN的数据结构ReadableMap转为WritableMap
     */
    public static WritableMap fromReadableMap(ReadableMap map) {
        // Builds a new WritableMap with the same keys and types, descending into nested maps and
        // arrays. A Readable value cannot be put back into a Writable structure directly, so a
        // copy like this is needed.
        WritableMap dstMap = Arguments.createMap();

        ReadableMapKeySetIterator iterator = map.keySetIterator();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();

            ReadableType type = map.getType(key);

            switch (type) {
                case Null:
                    dstMap.putString(key, null);
                    break;
                case Boolean:
                    dstMap.putBoolean(key, map.getBoolean(key));
                    break;
                // Every number is read back as a double, so an integer 3 from JavaScript comes out
                // as 3.0.
                case Number:
                    dstMap.putDouble(key, map.getDouble(key));
                    break;
                case String:
                    dstMap.putString(key, map.getString(key));
                    break;
                case Map:
                    dstMap.putMap(key, fromReadableMap(map.getMap(key)));
                    break;
                case Array:
                    dstMap.putArray(key, fromReadableArray(map.getArray(key)));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
            }

        }

        return dstMap;
    }

    /**
     * 把RN的数据结构ReadableArray转为WritableArray
     */
    public static WritableArray fromReadableArray(ReadableArray array) {
        // Copies element by element in index order, so the result keeps the source's order and
        // length, including null entries.
        WritableArray dstArray = Arguments.createArray();

        for (int i = 0; i < array.size(); i++) {
            ReadableType type = array.getType(i);

            switch (type) {
                case Null:
                    dstArray.pushNull();
                    break;
                case Boolean:
                    dstArray.pushBoolean(array.getBoolean(i));
                    break;
                case Number:
                    dstArray.pushDouble(array.getDouble(i));
                    break;
                case String:
                    dstArray.pushString(array.getString(i));
                    break;
                case Map:
                    dstArray.pushMap(fromReadableMap(array.getMap(i)));
                    break;
                case Array:
                    dstArray.pushArray(fromReadableArray(array.getArray(i)));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object with index: " + i + ".");
            }
        }

        return dstArray;
    }

    /**
     * 把JSONObject转为RN数据结构 WritableMap
     */
    public static WritableMap fromJsonObject(JSONObject json) {
        // A null or empty object gives an empty map, not null. Null is returned only when a
        // JSONException is caught below, which can also come from a nested fromJsonArray call.
        WritableMap map = Arguments.createMap();
        if (json != null && json.keys() != null && json.length() > 0) {
            try {
                for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    // Types are matched by exact class with ==, so a subclass of any listed type
                    // matches no branch. A value whose class is not listed, such as a Float or
                    // BigDecimal, is skipped and its key is missing from the result.
                    Object value = json.get(key);
                    // JSONObject.NULL is the org.json marker for an explicit JSON null and is
                    // compared by identity.
                    if (value == JSONObject.NULL) {
                        map.putNull(key);
                    } else if (value.getClass() == Boolean.class || value.getClass() == boolean.class) {
                        map.putBoolean(key, (Boolean) value);
                    } else if (value.getClass() == Integer.class || value.getClass() == int.class) {
                        map.putInt(key, (Integer) value);
                    } else if (value.getClass() == Double.class || value.getClass() == double.class) {
                        map.putDouble(key, (Double) value);
                    } else if (value.getClass() == String.class) {
                        map.putString(key, (String) value);
                    } else if (value.getClass() == Long.class || value.getClass() == long.class) {
                        map.putString(key, String.valueOf(value));
                    } else if (value.getClass() == JSONObject.class) {
                        map.putMap(key, fromJsonObject((JSONObject) value));
                    } else if (value.getClass() == JSONArray.class) {
                        map.putArray(key, fromJsonArray((JSONArray) value));
                    }

                }
            } catch (JSONException e) {
                // The whole conversion is abandoned, so the caller gets null rather than a partly
                // filled map.
                Log.e(TAG, "Error wile from json object: " + json.toString());
                return null;
            }
        }
        return map;
    }

    /**
     * 把JSONArray转为RN数据结构WritableArray
     */
    public static WritableArray fromJsonArray(JSONArray array) throws JSONException {
        // Unlike fromJsonObject, this lets JSONException propagate to its caller. A null or empty
        // array gives an empty WritableArray. The type checks and the Long-to-string rule mirror
        // fromJsonObject.
        WritableArray writableArray = Arguments.createArray();
        if (array != null && array.length() > 0) {

            final int length = array.length();

            for (int i = 0; i < length; ++i) {
                final Object value = array.get(i);

                if (value == JSONObject.NULL) {
                    writableArray.pushNull();
                } else if (value.getClass() == Boolean.class || value.getClass() == boolean.class) {
                    writableArray.pushBoolean((Boolean) value);
                } else if (value.getClass() == Integer.class || value.getClass() == int.class) {
                    writableArray.pushInt((Integer) value);
                } else if (value.getClass() == Double.class || value.getClass() == double.class) {
                    writableArray.pushDouble((Double) value);
                } else if (value.getClass() == String.class) {
                    writableArray.pushString((String) value);
                } else if (value.getClass() == Long.class || value.getClass() == long.class) {
                    writableArray.pushString(String.valueOf(value));
                } else if (value.getClass() == JSONObject.class) {
                    // A nested object that fails to convert is pushed as the null returned by
                    // fromJsonObject, because fromJsonObject catches its own JSONException.
                    writableArray.pushMap(fromJsonObject((JSONObject) value));
                } else if (value.getClass() == JSONArray.class) {
                    writableArray.pushArray(fromJsonArray((JSONArray) value));
                }
            }
        }
        return writableArray;
    }

    /**
     * 使用自定义的方式,把ReadableMap转为JSONObject
     */
    public static JSONObject toJsonObject(ReadableMap map) {
        // A null map gives null, and that null is then stored for a nested key by the Map case
        // below.
        if (map == null) {
            return null;
        }
        ReadableMapKeySetIterator iterator = map.keySetIterator();
        try {
            JSONObject json = new JSONObject();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                ReadableType type = map.getType(key);
                switch (type) {
                    case Null:
                        json.put(key, JSONObject.NULL);
                        break;
                    case Boolean:
                        json.put(key, map.getBoolean(key));
                        break;
                    case Number:
                        // Numbers are stored as doubles. JSONObject.put rejects NaN and infinite
                        // doubles with JSONException, which the catch below turns into a null
                        // result.
                        json.put(key, map.getDouble(key));
                        break;
                    case String:
                        json.put(key, map.getString(key));
                        break;
                    case Map:
                        json.put(key, toJsonObject(map.getMap(key)));
                        break;
                    case Array:
                        // This calls the ReadableArray overload, which returns a JSONArray despite
                        // its name; Java picks the overload from the static argument type.
                        json.put(key, toJsonObject(map.getArray(key)));
                        break;
                    default:
                        throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
                }
            }
            return json;
        } catch (JSONException e) {
            // Any JSONException drops the whole result, so no partial JSONObject is returned.
            Log.e(TAG, "Cannot convert readable map to JSONObject");
            return null;
        }
    }

    /**
     * 使用自定义的方式,把ReadableArray转为JSONArray
     */
    public static JSONArray toJsonObject(ReadableArray array) {
        // Same walk as the map overload, but appends in index order to a JSONArray; a nested
        // failure that returns null is put as a null element.
        if (array == null) {
            return null;
        }
        try {
            JSONArray json = new JSONArray();
            for (int i = 0; i < array.size(); i++) {
                switch (array.getType(i)) {
                    case Null:
                        json.put(JSONObject.NULL);
                        break;
                    case Boolean:
                        json.put(array.getBoolean(i));
                        break;
                    case Number:
                        // JSONArray.put(double) also throws JSONException for NaN or infinite
                        // values, giving a null result for the whole array.
                        json.put(array.getDouble(i));
                        break;
                    case String:
                        json.put(array.getString(i));
                        break;
                    case Map:
                        json.put(toJsonObject(array.getMap(i)));
                        break;
                    case Array:
                        json.put(toJsonObject(array.getArray(i)));
                        break;
                    default:
                        throw new IllegalArgumentException("Could not convert object with key: " + array.getType(i) + ".");
                }
            }
            return json;
        } catch (JSONException e) {
            Log.e(TAG, "Cannot convert readable map to JSONArray");
            return null;
        }
    }

    /**
     * 把ReadableMap转为HashMap
     */
    public static HashMap<String, Serializable> toHashMap(@Nullable ReadableMap map) {
        // The values stay Serializable so the result can go through Bundle.putSerializable in
        // toBundle. A null input gives null, and an explicit null value is kept as a key mapped to
        // null.
        if (map == null) {
            return null;
        }
        ReadableMapKeySetIterator iterator = map.keySetIterator();
        HashMap<String, Serializable> hashMap = new HashMap<>();
        ReadableType type;
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            type = map.getType(key);
            switch (type) {
                case Null:
                    hashMap.put(key, null);
                    break;
                case Boolean:
                    hashMap.put(key, map.getBoolean(key));
                    break;
                case Number:
                    // Numbers become Double; an integer 7 from JavaScript is stored as 7.0.
                    hashMap.put(key, map.getDouble(key));
                    break;
                case String:
                    hashMap.put(key, map.getString(key));
                    break;
                case Map:
                    // Nested maps become HashMap and nested arrays become ArrayList, both
                    // Serializable, so they fit the declared value type.
                    hashMap.put(key, toHashMap(map.getMap(key)));
                    break;
                case Array:
                    hashMap.put(key, toArrayList(map.getArray(key)));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
            }
        }
        return hashMap;
    }

    /**
     * 把ReadableArray转为ArrayList
     */
    public static ArrayList<Serializable> toArrayList(@Nullable ReadableArray array) {
        if (array == null) {
            return null;
        }
        // The list is presized to the source length; each index adds exactly one element,
        // including nulls, so positions match the source.
        ArrayList<Serializable> arrayList = new ArrayList<>(array.size());
        ReadableType type;
        for (int i = 0; i < array.size(); i++) {
            type = array.getType(i);
            switch (type) {
                case Null:
                    arrayList.add(null);
                    break;
                case Boolean:
                    arrayList.add(array.getBoolean(i));
                    break;
                case Number:
                    arrayList.add(array.getDouble(i));
                    break;
                case String:
                    arrayList.add(array.getString(i));
                    break;
                case Map:
                    arrayList.add(toHashMap(array.getMap(i)));
                    break;
                case Array:
                    arrayList.add(toArrayList(array.getArray(i)));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object with key: " + array.getType(i) + ".");
            }
        }
        return arrayList;
    }

    /**
     * 把HashMap转为Bundle
     */
    public static Bundle toBundle(HashMap<String, Serializable> hashMap) {
        // A null input gives an empty Bundle, not null.
        Bundle bundle = new Bundle();
        if (hashMap == null) {
            return bundle;
        }
        Set<Map.Entry<String, Serializable>> entrySet = hashMap.entrySet();
        for (Map.Entry<String, Serializable> entry : entrySet) {
            // Nested maps become nested Bundles through recursion. The cast requires each nested
            // map to be a HashMap, which holds for output from toHashMap; any other Map
            // implementation throws ClassCastException.
            if (entry.getValue() instanceof Map) {
                bundle.putBundle(entry.getKey(), toBundle((HashMap<String, Serializable>) entry.getValue()));
            } else {
                // Everything else, including ArrayList values and nulls, is stored as a
                // Serializable, so lists are not converted into Bundles.
                bundle.putSerializable(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }


}

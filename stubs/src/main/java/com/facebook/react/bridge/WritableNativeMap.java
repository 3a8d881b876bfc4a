// Stand-in for React Native's WritableNativeMap (its native JS engine can't load on a desktop JVM):
// a map backed by Java maps and lists, as JavaScript values arrive; toString() gives its JSON.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WritableNativeMap implements WritableMap {

    private final Map<String, Object> values;

    public WritableNativeMap() {
        this(new LinkedHashMap<String, Object>());
    }

    /**
     * A map over JavaScript-like values: String, Number, Boolean, null, Map (an object) and List
     * (an array).
     */
    @SuppressWarnings("unchecked")
    public WritableNativeMap(Map<String, ?> values) {
        // React Native's WritableNativeMap offers only an empty constructor. This stub can also
        // wrap a given map, and it keeps that map itself rather than a copy, so later changes
        // through either reference show in both.
        this.values = (Map<String, Object>) values;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return values.get(name) == null;
    }

    @Override
    public String getString(String name) {
        // A value of another type gives a ClassCastException in this stub, unlike React Native,
        // which throws UnexpectedNativeTypeException.
        return (String) value(name);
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
    @SuppressWarnings("unchecked")
    public ReadableMap getMap(String name) {
        Object value = value(name);
        return value == null ? null : new WritableNativeMap((Map<String, Object>) value);
    }

    @Override
    public ReadableArray getArray(String name) {
        final Object value = value(name);
        if (value == null) {
            return null;
        }
        return new ReadableArray() {
            @Override
            public String toString() {
                return new JSONArray((List<?>) value).toString();
            }
        };
    }

    @Override
    public ReadableType getType(String name) {
        Object value = value(name);
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof Map) {
            return ReadableType.Map;
        }
        return ReadableType.Array;
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        values.put(key, value == null ? null : ((WritableNativeMap) value).values);
    }

    @Override
    public String toString() {
        return new JSONObject(values).toString();
    }

    // As in React Native, reading a key JavaScript did not send is an error.
    private Object value(String name) {
        if (!values.containsKey(name)) {
            // A missing key gives IllegalArgumentException in this stub, unlike React Native,
            // whose maps throw NoSuchKeyException.
            throw new IllegalArgumentException("No such key: " + name);
        }
        return values.get(name);
    }
}

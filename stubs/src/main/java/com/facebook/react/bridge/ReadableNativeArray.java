// Stand-in for React Native's ReadableNativeArray, backed by a Java list. toString gives its JSON.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReadableNativeArray implements ReadableArray {
    protected final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean isNull(int index) {
        return values.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        // Any Number is accepted here and truncated by intValue, whereas numbers that cross the
        // public bridge arrive as doubles.
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(toJava(value));
        }
        return list;
    }

    @Override
    public String toString() {
        return String.valueOf(toJson(this));
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    /**
     * The JSON form of a bridge value: maps and arrays become JSON objects and arrays.
     */
    static Object toJson(Object value) {
        if (value instanceof ReadableNativeMap) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : ((ReadableNativeMap) value).values.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : toJson(entry.getValue()));
                } catch (org.json.JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return json;
        }
        if (value instanceof ReadableNativeArray) {
            JSONArray json = new JSONArray();
            for (Object item : ((ReadableNativeArray) value).values) {
                json.put(item == null ? JSONObject.NULL : toJson(item));
            }
            return json;
        }
        return value;
    }
}

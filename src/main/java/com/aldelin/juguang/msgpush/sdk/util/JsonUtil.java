/*
 * Null-tolerant helpers over org.json. The getters turn a JSONException into a default value, the
 * put helpers swallow it, and newJsonObject and newJsonArray return null for unparsable text.
 * put(JSONObject) also flattens an object into a string map.
 */
package com.aldelin.juguang.msgpush.sdk.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Only JSONException is caught, so the JSONObject or JSONArray argument must not be null. A
     * missing key or an unconvertible value gives false here, 0 from the numeric getters, and null
     * from the object, array and string getters.
     */
    public static final boolean getBoolean(JSONObject array, String name) {
        try {
            return array.getBoolean(name);
        } catch (JSONException e) {
            return false;
        }
    }

    public static final double getDouble(JSONObject array, String name) {
        try {
            return array.getDouble(name);
        } catch (JSONException e) {
            return 0;
        }
    }

    public static final int getInt(JSONObject array, String name) {
        try {
            // org.json coerces where it can, so a double 3.9 reads as 3 and a string "7" as 7; a
            // string like "abc" gives 0.
            return array.getInt(name);
        } catch (JSONException e) {
            return 0;
        }
    }

    public static final JSONArray getJSONArray(JSONObject array, String name) {
        try {
            return array.getJSONArray(name);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * An index outside the array, or an element that is not an object, lands in the empty catch
     * and falls through to return null.
     */
    public static final JSONObject getJSONObject(JSONArray array, int position) {
        try {
            return array.getJSONObject(position);
        } catch (JSONException e) {
        }

        return null;
    }

    public static final JSONObject getJSONObject(JSONObject array, String name) {
        try {
            return array.getJSONObject(name);
        } catch (JSONException e) {
        }

        return null;
    }

    public static final long getLong(JSONArray array, int position) {
        try {
            return array.getLong(position);
        } catch (JSONException e) {
        }

        return 0;
    }

    public static final long getLong(JSONObject array, String name) {
        try {
            return array.getLong(name);
        } catch (JSONException e) {
            return 0;
        }
    }

    public static final String getString(JSONArray array, int position) {
        try {
            return array.getString(position);
        } catch (JSONException e) {
        }

        return null;
    }

    public static final String getString(JSONObject array, String name) {
        try {
            return array.getString(name);
        } catch (JSONException e) {
            return null;
        }
    }

    public static final JSONArray newJsonArray(String jsonStr) {
        try {
            return new JSONArray(jsonStr);
        } catch (JSONException e) {
            return null;
        }
    }

    public static final JSONObject newJsonObject(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Unlike the getters, opt and optJSONArray accept a null container, returning null for it as
     * well as for a missing entry.
     */
    public static Object opt(JSONObject json, String name) {
        return (json == null ? null : json.opt(name));
    }

    public static JSONArray optJSONArray(JSONArray json, int index) {
        return json == null ? null : json.optJSONArray(index);
    }

    public static final void put(JSONObject jsonObject, String name, String value) {
        try {
            jsonObject.put(name, value);
        } catch (JSONException e) {
        }
    }

    public static final void put(JSONObject jsonObject, String name, int value) {
        try {
            jsonObject.put(name, value);
        } catch (JSONException e) {
        }
    }

    public static final void put(JSONObject jsonObject, String name, long value) {
        try {
            jsonObject.put(name, value);
        } catch (JSONException e) {
        }
    }

    /**
     * This overload and put(JSONArray, Object) catch any Exception, not only JSONException. A null
     * container or a rejected value, such as a non-finite Double, is therefore ignored silently.
     */
    public static void put(JSONObject jsonObject, String name, Object value) {
        try {
            jsonObject.put(name, value);
        } catch (Exception e) {
        }
    }

    public static final void put(JSONObject jsonObject, String name, JSONObject value){
        try {
            jsonObject.put(name, value);
        } catch (JSONException e) {
        }
    }

    public static final void put(JSONObject jsonObject, String name, JSONArray value){
        try {
            jsonObject.put(name, value);
        } catch (JSONException e) {
        }
    }

    public static final void put(JSONObject jsonObject, String name, boolean value) {
        try {
            jsonObject.put(name, value);
        } catch (JSONException e) {
        }
    }

    public static void put(JSONArray array, Object o) {
        try {
            array.put(o);
        } catch (Exception e) {
        }
    }

    /**
     * Each value is stored through getString, which turns numbers, booleans and nested objects
     * into their text form. The map is created before the loop, so an exception partway through
     * returns the entries copied so far rather than null. Only a null input returns null.
     */
    public static Map<String, String> put(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = null;

        try {
            map = new HashMap<String, String>(16);
            Iterator<String> iterator = json.keys();

            while (iterator.hasNext()) {
                String i = iterator.next();
                map.put(i, json.getString(i));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return map;
    }
}

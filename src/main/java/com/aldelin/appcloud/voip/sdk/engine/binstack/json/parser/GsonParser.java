/*
 * Static helpers that turn JSON strings into objects and back through Gson, building a new Gson
 * for each call so no state is shared.
 */
package com.aldelin.appcloud.voip.sdk.engine.binstack.json.parser;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class GsonParser {
    /**
     * Gson fills an array of the given array class, and Arrays.asList wraps it as a fixed-size
     * list backed by that array.
     */
    public static <T> List<T> jsonToArrayList(String json, Class<T[]> model) {
        return Arrays.asList(new Gson().fromJson(json, model));
    }

    public static Object jsonToModule(Class<?> model, String json) {
        return new Gson().fromJson(json, model);
    }

    public static String moduleTojson(Object object) {
        return new Gson().toJson(object);
    }

    public static String moduleTojson(Object[] obj) {
        return new Gson().toJson(obj);
    }
}

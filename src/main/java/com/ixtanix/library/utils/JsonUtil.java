/*
 * Thin wrappers around a new Gson per call, turning JSON text into one object or a list of
 * strings.
 */
package com.ixtanix.library.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtil {

    public static <T> T getJsonObject(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }

    public static List<String> getList(String jsonArray) {
        // The anonymous TypeToken subclass keeps the List<String> type that erasure would
        // otherwise lose.
        return new Gson().fromJson(jsonArray, new TypeToken<List<String>>() {
        }.getType());
    }
}

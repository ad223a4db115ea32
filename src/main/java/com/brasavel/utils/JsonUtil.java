package com.brasavel.utils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson conversions between beans, JSON text and org.json values.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T toBean(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static JSONArray objectToArray(Object o) throws JSONException {
        return new JSONArray(GSON.toJson(o));
    }

    public static JSONObject fromObject(Object o) throws JSONException {
        return new JSONObject(GSON.toJson(o));
    }
}

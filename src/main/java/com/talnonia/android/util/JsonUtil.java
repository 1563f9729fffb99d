/*
 * Static JSON helpers that share one Gson instance; the Class overload forwards to the Type
 * overload, so both handle parse failures the same way.
 */
package com.talnonia.android.util;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson 封装：解析失败时返回 null，不抛异常
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * null 返回 ""，不会得到 "null"
     */
    public static String toJson(Object obj) {
        return obj == null ? "" : GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            // Any exception, such as malformed JSON or a type mismatch, is logged through L.v, so
            // it only shows in debug mode, and becomes null; callers must null-check.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            L.v("JsonUtil", "fromJson failed: " + e.getMessage());
            return null;
        }
    }

    public static Bundle reactMap2Bundle(ReadableMap map) {
        return Arguments.toBundle(map);
    }
}

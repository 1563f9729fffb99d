/*
 * Uses Gson to parse a successful body into the type argument that an anonymous subclass declares,
 * read once by reflection at construction.
 */
package com.talnonia.android.api;

import com.talnonia.android.api.base.BaseResponseHandler;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 把 200 的响应体按匿名子类声明的泛型 T 解析（响应体就是 T 的 JSON），解析失败走 onFailure
 */
public class JsonResponseHandler<T> extends BaseResponseHandler {
    private final Type mType;

    /**
     * Only a direct subclass naming T, as in new JsonResponseHandler<Foo>() {}, yields Foo;
     * otherwise Object is used.
     */
    public JsonResponseHandler() {
        Type superclass = getClass().getGenericSuperclass();
        mType = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
    }

    @Override
    protected void parseSuccess(int statusCode, String responseStr, Map<String, List<String>> headers) {
        onSuccess(statusCode, responseStr, headers);
        T data;
        try {
            data = new Gson().fromJson(responseStr, mType);
        } catch (Exception e) {
            // A body that cannot be parsed goes to parseError, and the typed onSuccess is skipped.
            parseError(statusCode, responseStr, e);
            return;
        }
        onSuccess(statusCode, data, headers);
    }

    public void onSuccess(int statusCode, T data, Map<String, List<String>> headers) {
    }
}

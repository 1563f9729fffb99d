/*
 * Exposes a single `fetch` method to JavaScript under the bridge name "gaHttp" and hands each
 * request to the `statistic` call on the shared `HttpUtil` instance. The option object may carry a
 * string body and a header map. A form-urlencoded media type is chosen only when the Content-Type
 * header matches exactly. The promise gets only the HTTP status code on success, or the code,
 * error text and throwable on failure.
 */
package com.talnonia.android.module;

import android.text.TextUtils;

import com.talnonia.android.api.base.BaseResponseHandler;
import com.talnonia.android.api.base.HttpUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RNGAHttpModule extends ReactContextBaseJavaModule {

    private static final String TAG = "gaHttp=====>";

    public RNGAHttpModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private static final String REACT_NAME = "gaHttp";

    /**
     * 统计
     */
    @ReactMethod
    public void fetch(String url, ReadableMap option, final Promise promise) {

        // An empty URL or a missing promise returns before any request, and nothing is resolved or
        // rejected.
        if (TextUtils.isEmpty(url) || promise == null) {
            return;
        }

        HashMap<String, Object> params = null;
        if (option != null) {
            params = option.toHashMap();
        }

        String body = null;
        if (params != null) {
            // The body must already be a string in the JS option, because a map here fails this
            // cast with ClassCastException.
            body = (String) params.get("body");
        }

        HashMap<String, String> headers = null;
        if (params != null) {
            headers = (HashMap) params.get("headers");
        }

        String contentType = headers != null ? headers.get("Content-Type") : null;
        // The comparison is exact, so "application/x-www-form-urlencoded; charset=utf-8" does not
        // match and mediaType stays null.
        boolean isUrlencode = TextUtils.equals("application/x-www-form-urlencoded", contentType);

        String mediaType = null;
        if (isUrlencode) {
            mediaType = "application/x-www-form-urlencoded; charset=";
        }

        HttpUtil.getInstance().statistic(url, body, mediaType, headers, new BaseResponseHandler() {

            @Override
            public void onSuccess(int httpCode, String response, Map<String, List<String>> headers) {
                if (promise != null) {
                    // The response body is dropped, so JS receives only the number, for example
                    // 200.
                    promise.resolve(httpCode);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorResponse, Throwable throwable) {
                if (promise != null) {
                    // The status code is turned into a string because the promise's error code
                    // parameter is a String.
                    promise.reject(httpCode + "", errorResponse, throwable);
                }
            }
        });
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }
}

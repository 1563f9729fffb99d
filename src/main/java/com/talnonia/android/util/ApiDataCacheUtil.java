/*
 * Fires three network requests and keeps their results in static fields and preferences for other
 * screens to read. reqSwimlanesLabel stores a label in both SPUtils and Config. reqHomeData
 * fetches the home payload at most once while a persisted flag allows it. reqCommonInitInfo
 * fetches init data only when no country code is stored, then always calls back. Results arrive
 * asynchronously through JsonResponseHandler, so each static field stays null until the matching
 * onSuccess runs.
 */
package com.talnonia.android.util;

import android.text.TextUtils;

import com.talnonia.android.api.BusinessApi;
import com.talnonia.android.api.JsonResponseHandler;
import com.talnonia.android.base.Config;
import com.talnonia.android.base.Project;
import com.talnonia.android.listener.CallbackListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiDataCacheUtil {
    // 首页 活动
    public static Object homeDataInfo;

    // 常用初始化接口
    public static Object commonInitInfo;

    public static void reqSwimlanesLabel() {
        if (!Project.isBL) return;
        new BusinessApi().reqSwimlanesLabel(new JsonResponseHandler<HashMap<String, Object>>() {
            @Override
            public void onSuccess(int statusCode, HashMap<String, Object> data, Map<String, List<String>> headers) {
                super.onSuccess(statusCode, data, headers);
                // A null or empty body leaves both the stored preference and Config.swimlanesLabel
                // unchanged; a map without "label" writes null to both.
                if (data != null && !data.isEmpty()) {
                    String label = (String) data.get("label");
                    SPUtils.putString("sp_swimlanesLabel", label);

                    Config.swimlanesLabel = label;
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
            }
        });
    }

    public static void reqHomeData() {
        // The flag defaults to true and is cleared before the request starts, so every later call
        // returns here even if this request fails. The flag persists through SPUtils while
        // homeDataInfo lives only in memory.
        if (!SPUtils.getBoolean("sp_needHomeDataCache_v2", true)) return;
        SPUtils.putBoolean("sp_needHomeDataCache_v2", false);

        new BusinessApi().reqHomeData(new JsonResponseHandler<Object>() {
            @Override
            public void onSuccess(int statusCode, Object data, Map<String, List<String>> headers) {
                super.onSuccess(statusCode, data, headers);
                homeDataInfo = data;
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
            }
        });
    }

    // 已有国家码时直接回调，否则先请求初始化信息再回调
    public static void reqCommonInitInfo(final CallbackListener listener) {
        // The listener runs once on each path: here, or in onSuccess or onFailure. It always
        // receives null, so callers read commonInitInfo to see whether data came back.
        if (!TextUtils.isEmpty(CountryUtil.getCountryCode())) {
            if (listener != null) listener.onCallback(null);
            return;
        }
        new BusinessApi().reqCommonInitInfo(new JsonResponseHandler<Object>() {
            @Override
            public void onSuccess(int statusCode, Object data, Map<String, List<String>> headers) {
                super.onSuccess(statusCode, data, headers);
                commonInitInfo = data;
                if (listener != null) listener.onCallback(null);
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                if (listener != null) listener.onCallback(null);
            }
        });
    }
}

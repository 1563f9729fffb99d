/*
 * Thin helpers that give a URL and a BaseResponseHandler to the HttpUtil singleton; post first
 * turns the bean into a JSON string.
 */
package com.talnonia.android.api.base;

import com.talnonia.android.util.JsonUtil;

public class BaseApi {
    public void post(String url, Object bean, BaseResponseHandler handler) {
        String json = JsonUtil.toJson(bean);

        HttpUtil.getInstance().post(url, json, null, null, handler);
    }

    public void get(String url, BaseResponseHandler handler) {
        HttpUtil.getInstance().get(url, null , handler);
    }
}

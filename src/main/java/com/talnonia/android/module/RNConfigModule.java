package com.talnonia.android.module;

import com.talnonia.android.bean.UserInfo;
import com.talnonia.android.util.ApiUrlUtil;
import com.talnonia.android.util.CookieUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.SPUtils;
import com.talnonia.android.util.UserUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * App settings for JS: the API and web hosts, the install channel, the signed-in user and the
 * cookies.
 */
public class RNConfigModule extends ReactContextBaseJavaModule {

    private static final String REACT_NAME = "config";

    public RNConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    @ReactMethod
    public void getApiBaseUrl(Promise promise) {
        promise.resolve(ApiUrlUtil.getApiBaseUrl());
    }

    @ReactMethod
    public void getWebBaseUrl(Promise promise) {
        promise.resolve(ApiUrlUtil.getWebBaseUrl());
    }

    /**
     * The channel AppsFlyer's conversion callback stored during this run; "" until then.
     */
    @ReactMethod
    public void getChannel(Promise promise) {
        promise.resolve(SPUtils.getString("sp_channel"));
    }

    /**
     * User info JSON {token, userId, info}; an empty string signs the user out.
     */
    @ReactMethod
    public void setUserInfo(String userInfo) {
        UserUtil.setUserInfo(JsonUtil.fromJson(userInfo, UserInfo.class));
    }

    @ReactMethod
    public void getUserInfo(Promise promise) {
        promise.resolve(JsonUtil.toJson(UserUtil.getUserInfo()));
    }

    @ReactMethod
    public void getCookie(Promise promise) {
        promise.resolve(CookieUtil.getCookie());
    }
}

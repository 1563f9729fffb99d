package com.talnonia.android.module;

import com.talnonia.android.base.Constant;
import com.talnonia.android.bean.CountryInfo;
import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.util.ApiDataCacheUtil;
import com.talnonia.android.util.CountryUtil;
import com.talnonia.android.util.JsonUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Shop settings for JS: the selected country (site, currency, locale), the location country, the
 * common init info prefetched on the splash and the swimlane label.
 */
public class RNBusinessConfigureModule extends ReactContextBaseJavaModule {

    private static final String REACT_NAME = "businessConfigure";

    public RNBusinessConfigureModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    /**
     * CountryInfo JSON {siteId, countryCode, currencyCode, currencyRate, currencySymbol, localeCode}.
     */
    @ReactMethod
    public void setCountryInfo(String countryInfo) {
        CountryUtil.setCountryInfo(JsonUtil.fromJson(countryInfo, CountryInfo.class));
    }

    @ReactMethod
    public void getCountryInfo(Promise promise) {
        promise.resolve(JsonUtil.toJson(CountryUtil.getCountryInfo()));
    }

    /**
     * Stores the code and tells every JS listener through AZLocationDidChangeEvent {countryCode}.
     */
    @ReactMethod
    public void setLocationCountryCode(String countryCode) {
        CountryUtil.setLocationCountryCode(countryCode);
        Map<String, Object> params = new HashMap<>();
        params.put("countryCode", countryCode);
        RNEventManager.sendEvent(Constant.RNEvent.EVENT_LOCATION_CHANGE, params);
    }

    /**
     * JSON of the common init info, or "" while none was fetched.
     */
    @ReactMethod
    public void getCommonInitInfo(Promise promise) {
        String data = JsonUtil.toJson(ApiDataCacheUtil.commonInitInfo);
        promise.resolve(data == null ? "" : data);
    }

    @ReactMethod
    public void reqSwimlanesLabel() {
        ApiDataCacheUtil.reqSwimlanesLabel();
    }
}

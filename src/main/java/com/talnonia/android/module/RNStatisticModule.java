/*
 * Routes JavaScript analytics events by numeric type: 0 goes to StatisticUtil.trackAppsFlyer and 1
 * goes to StatisticUtil.trackGoogle, each receiving the key and value strings.
 */
package com.talnonia.android.module;

import android.text.TextUtils;

import com.talnonia.android.util.L;
import com.talnonia.android.util.StatisticUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class RNStatisticModule extends ReactContextBaseJavaModule {

    private static final String REACT_NAME = "statistics";

    public RNStatisticModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 事件统计
     */
    @ReactMethod
    public void track(ReadableMap readableMap) {
        if (readableMap == null) {
            return;
        }
        // A missing type defaults to 0, so untyped events take the trackAppsFlyer branch.
        int type = readableMap.hasKey("type") ? readableMap.getInt("type") : 0;
        String key = readableMap.hasKey("key") ? readableMap.getString("key") : null;
        String value = readableMap.hasKey("value") ? readableMap.getString("value") : null;
        L.v("statistics track=====> type:" + type + "  key:" + key + "  value:" + value);
        // Events without a key are dropped, while a null value is still forwarded.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Types other than 0 or 1 are read and logged but sent to neither tracker.
        if (type == 0) {
            StatisticUtil.trackAppsFlyer(key, value);
        } else if (type == 1) {
            StatisticUtil.trackGoogle(key, value);
        }
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }
}

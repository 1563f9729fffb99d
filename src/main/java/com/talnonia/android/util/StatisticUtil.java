/*
 * Sends analytics events to several services. track sends one event both to AppsFlyer and to a
 * Google Analytics collect endpoint, while trackFirebase and trackScreen log to Firebase
 * Analytics. sendPushEvent turns push notification events into a server tracking call and forwards
 * notification clicks to React Native. Event values arrive as JSON strings, React Native maps or
 * bundles, and each method converts them to what its service takes. Every entry point returns
 * quietly when the event name or payload is missing.
 */
package com.talnonia.android.util;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.talnonia.android.api.StatisticApi;
import com.talnonia.android.api.base.BaseResponseHandler;
import com.talnonia.android.api.base.HttpUtil;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.Config;
import com.talnonia.android.base.Constant;
import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.third.appsflyer.AppsFlyerManager;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.urbanairship.push.PushMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticUtil {

    private static final String TAG = "StatisticUtil=====>";

    /**
     * The debug flag chooses between two tracking IDs, so debug builds report under a different ID
     * from release builds.
     */
    public static final String GA_TID = Config.isDebug ? "UA-XXXXXXXXX-2" : "UA-XXXXXXXXX-1";
    private static String GA_URL = "https://www.google-analytics.com/collect";

    public static void track(String eventName, String value) {
        trackAppsFlyer(eventName, value);
        trackGoogle(eventName, value);
    }

    public static void trackAppsFlyer(String eventName, String value) {
        if (TextUtils.isEmpty(eventName)) return;

        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("deviceId", Constant.Device.androidId);
        if (!TextUtils.isEmpty(value)) {
            // A JSON object value is merged key by key, so its keys can overwrite deviceId. If
            // fromJson returns null, the raw string is sent whole under value.
            Map map = JsonUtil.fromJson(value, HashMap.class);
            if (map != null) {
                eventValues.putAll(map);
            } else {
                eventValues.put("value", value);
            }
        }

        AppsFlyerManager.trackEvent(eventName, eventValues);
    }

    public static void trackFirebase(String eventName, ReadableMap value) {
        if (TextUtils.isEmpty(eventName) || value == null) return;
        // Converted to a Bundle so that both overloads end in the same Firebase call.
        Bundle bundle = JsonUtil.reactMap2Bundle(value);
        trackFirebase(eventName, bundle);
    }

    public static void trackFirebase(String eventName, Bundle bundle) {
        if (TextUtils.isEmpty(eventName) || bundle == null) return;
        try {
            // Any failure in getting or using the Firebase instance is printed, and the event is
            // dropped.
            FirebaseAnalytics firebaseAnalytics = BMApplication.getInstance().getFirebaseAnalytics();
            if (firebaseAnalytics != null)
                firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackScreen(String name) {
        if (TextUtils.isEmpty(name)) return;

        // Cut to at most 100 characters; a 130-character name keeps its first 100.
        String screenName = name.substring(0, name.length() > 100 ? 100 : name.length());

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        trackFirebase(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static void trackGoogle(String eventName, String value) {
        if (TextUtils.isEmpty(eventName)) return;

        // Measurement protocol fields, sent URL-encoded. Every event has category android_events
        // and action click, the event name becomes the label, and the optional value goes in ev.
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("v", "1");  // 协议版本
        eventValues.put("ds", "client");  // 资源来源
        eventValues.put("dh", ApiUrlUtil.getApiBaseUrl());  // 文档主机名
        eventValues.put("geoid", CountryUtil.getLocationCountryCode());  // 地理位置
        eventValues.put("uid", UserUtil.getUserId());  // 用户id
        // The resolution string puts height before width, and each is passed through dp2px from
        // the stored device sizes.
        eventValues.put("sr", CommonUtil.dp2px(Constant.Device.sHeight) + "x" + CommonUtil.dp2px(Constant.Device.sWidth)); //屏幕分辨率
        eventValues.put("tid", GA_TID);  // 跟踪 ID
        eventValues.put("cid", Constant.Device.androidId);  // ClientID
        eventValues.put("cd8", "android");  // 自定义参数
        eventValues.put("t", "event");  // 事件
        eventValues.put("ec", "android_events");  // 事件类别
        eventValues.put("ea", "click");  // 事件操作
        eventValues.put("el", eventName);  //事件标签
        if (!TextUtils.isEmpty(value)) {
            try {
                eventValues.put("ev", value);  //事件值
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        String formBody = HttpUtil.urlAppendParams(null, eventValues);

        // Both response callbacks are empty, so success and failure of this POST are not acted on.
        HttpUtil.getInstance().statistic(GA_URL, formBody, "application/x-www-form-urlencoded; charset=",
                null, new BaseResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response, Map<String, List<String>> headers) {
                    }

                    @Override
                    public void onFailure(int statusCode, String response, Throwable throwable) {
                    }
                });
    }

    public static void sendPushEvent(PushMessage message, String name, int eventType) {
        if (message == null) return;

        // Only a click, meaning type 1 with the name click, forwards the raw push JSON. It goes to
        // React Native when that is initialized; otherwise it is stored under sp_push_event.
        if (eventType == 1
                && "click".equals(name)) { //通知点击
            String json = null;
            if (message.toJsonValue() != null && message.toJsonValue().getValue() != null) {
                json = message.toJsonValue().getValue().toString();
            }
            if (RNInstanceManager.isRNInitialized()) {
                RNEventManager.sendEvent("NotificationDidClickEvent", json);
            } else {
                SPUtils.putString("sp_push_event", json);
            }
        }

        // Type 2 is always tracked; any other type is tracked only while notifications are enabled
        // for the app.
        boolean isAllowed = false;
        if (eventType == 2) {
            isAllowed = true;
        } else if (NotificationManagerCompat.from(BMApplication.getInstance()).areNotificationsEnabled()) {
            isAllowed = true;
        }

        Map<String, Object> params = new HashMap<>();
        // The three ids come from the push extras; Bundle.getString gives null for a missing key,
        // and that null is sent.
        params.put("eventScenes", message.getPushBundle().getString("event_scenes"));
        params.put("biPushType", message.getPushBundle().getString("biPushType"));
        params.put("pushConfigId", message.getPushBundle().getString("push_config_id"));
        // The alert text is used when the title is empty.
        params.put("messageTitle", !TextUtils.isEmpty(message.getTitle()) ? message.getTitle() :
                message.getAlert());

        L.v(TAG + "sendPushEvent: " + message);

        if (isAllowed) StatisticApi.trackPush(eventType, name, params);

    }

}

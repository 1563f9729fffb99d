/*
 * Sets up AppsFlyer attribution, and also exposes event logging and invite-link generation.
 * initAppsFlyerLib, called with the application, configures the shared AppsFlyerLib instance and
 * clears the stored channel record. It then registers a conversion listener that stores
 * first-launch data, routes deep links and rebuilds the "sp_channel" record of download and open
 * sources through SPUtils. transformChannel renames attribution keys for that record. buildOneLink
 * reports its asynchronous outcome through OneLinkResponseListener.
 */
package com.talnonia.android.third.appsflyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.Project;
import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.SPUtils;
import com.talnonia.android.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerManager {
    private static final String TAG = "AppsFlyerManager=====>";

    /**
     * init registers the key and the listener before start is called, so tracking begins with the
     * listener already attached.
     */
    public static void initAppsFlyerLib(Application app) {
        String androidId = SystemUtil.getAndroidId(app);
        // The Android ID is passed to the SDK only when one could be read; an empty value leaves
        // Android ID collection unconfigured.
        if (!TextUtils.isEmpty(androidId)) {
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            AppsFlyerLib.getInstance().setAndroidIdData(androidId);
        }
        AppsFlyerLib.getInstance().setAppInviteOneLink((String) Project.keys.get("ONELINK_KEY"));

        // Cleared on every start so a record from an earlier run is not left in place. It is
        // refilled only in onConversionDataSuccess, and only once first-launch data has been
        // stored.
        SPUtils.putString("sp_channel", "");

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                L.v(TAG + "onConversionDataSuccess： " + JsonUtil.toJson(conversionData));

                // The value is unboxed directly, so the payload is expected to carry
                // is_first_launch.
                if (((boolean) conversionData.get("is_first_launch"))) {
                    // The first-launch payload is kept as JSON across later launches, where it
                    // becomes the "download" side of the channel record.
                    SPUtils.putString("sp_is_first_launch", JsonUtil.toJson(conversionData));
                    // appRouterUrl takes priority, and af_sub1 is used only when it is null or
                    // empty; when both are empty no navigation happens.
                    String routerUrl = (String) conversionData.get("appRouterUrl");
                    if (TextUtils.isEmpty(routerUrl)) {
                        routerUrl = (String) conversionData.get("af_sub1");
                    }
                    if (!TextUtils.isEmpty(routerUrl)) {
                        RouterUtil.routerDeepLink(RouterUtil.getCurActivity(), routerUrl);
                    }
                }
                // Read back after the possible write above. On the first launch, "open" and
                // "download" therefore come from the same payload. On later launches, "open" is
                // the current payload and "download" is the stored first one. If nothing was ever
                // stored, sp_channel stays empty from the reset in init.
                String firstLaunchJson = SPUtils.getString("sp_is_first_launch");
                if (!TextUtils.isEmpty(firstLaunchJson)) {
                    L.v(TAG + "onConversionDataSuccess：-oldMap " + firstLaunchJson);
                    L.v(TAG + "onConversionDataSuccess：-newMap " + JsonUtil.toJson(conversionData));
                    Map<String, Map<String, Object>> channelMap = new HashMap<>();
                    channelMap.put("open", AppsFlyerManager.transformChannel(conversionData));
                    channelMap.put("download", AppsFlyerManager.transformChannel(JsonUtil.fromJson(firstLaunchJson, Map.class)));
                    L.v(TAG + "onConversionDataSuccess：-channel " + JsonUtil.toJson(channelMap));
                    SPUtils.putString("sp_channel", JsonUtil.toJson(channelMap));
                }

                // Sent on every success, first launch or not, with the original key names; the
                // renamed keys exist only in sp_channel.
                RNEventManager.sendEvent("AppsFlyerChannelEvent", conversionData);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                L.v(TAG + "onConversionDataFail： " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                L.v(TAG + "onAppOpenAttribution： " + JsonUtil.toJson(attributionData));
                // A null or empty payload is ignored. Otherwise the same routing rule as for
                // conversion data applies: appRouterUrl first, then af_sub1.
                if (attributionData == null || attributionData.isEmpty()) return;
                String routerUrl = attributionData.get("appRouterUrl");
                if (TextUtils.isEmpty(routerUrl)) {
                    routerUrl = attributionData.get("af_sub1");
                }
                if (!TextUtils.isEmpty(routerUrl)) {
                    RouterUtil.routerDeepLink(RouterUtil.getCurActivity(), routerUrl);
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                L.v(TAG + "onAttributionFailure： " + errorMessage);
            }
        };
        AppsFlyerLib.getInstance().setDebugLog(false);
        String key = (String) Project.keys.get("APPSFLYER_KEY");
        AppsFlyerLib.getInstance().init(key, conversionListener, app);
        AppsFlyerLib.getInstance().start(app);
    }

    /**
     * Copies the map, renaming six attribution keys and keeping every other key and every value
     * unchanged. For example, {"campaign_id":"42","foo":1} becomes {"campaignId":"42","foo":1}.
     * Null input gives null. If the input holds both a source key and its target name, whichever
     * is iterated last wins.
     */
    public static Map<String, Object> transformChannel(Map<String, Object> map) {
        if (map == null) return null;
        Map<String, Object> channel = new HashMap<>();
        for (String key : map.keySet()) {
            Object value = map.get(key);
            switch (key) {
                case "adgroup_id": {
                    key = "adGroupId";
                    break;
                }
                case "campaign_id": {
                    key = "campaignId";
                    break;
                }
                case "af_ad_id": {
                    key = "advertisingId";
                    break;
                }
                case "af_channel": {
                    key = "channel";
                    break;
                }
                case "is_first_launch": {
                    key = "isFirstLaunch";
                    break;
                }
                case "media_source": {
                    key = "mediaSource";
                    break;
                }
            }
            channel.put(key, value);
        }
        return channel;
    }

    /**
     * Uses the application context from BMApplication, so it can be called without an Activity.
     */
    public static void trackEvent(String eventName, Map<String, Object> params) {
        Context context = BMApplication.getInstance();
        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
    }

    public interface OneLinkResponseListener {
        void onResult(String state, String message);
    }

    /**
     * Builds an invite link from the OneLink id set in initAppsFlyerLib plus the given deep link.
     * The result arrives asynchronously: state "1" with the link, or "-1" with the error text. A
     * null listener simply drops it.
     */
    public static void buildOneLink(String baseDeeplink, OneLinkResponseListener listener) {
        Context context = BMApplication.getInstance();
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(context);
        linkGenerator.setBaseDeeplink(baseDeeplink);
        linkGenerator.generateLink(context, new CreateOneLinkHttpTask.ResponseListener() {
            @Override
            public void onResponse(String s) {
                L.v(TAG + "generateLink: " + s);
                if (listener != null) {
                    listener.onResult("1", s);
                }
            }

            @Override
            public void onResponseError(String s) {
                L.v(TAG + "generateLink: onResponseError" + s);
                if (listener != null) {
                    listener.onResult("-1", s);
                }
            }
        });
    }
}

/*
 * Groups string constants by use: stored sp_ keys (Config reads sp_swimlanesLabel through
 * SPUtils), bundle keys for React Native modules, event names sent to React Native, and device
 * values filled at startup.
 */
package com.talnonia.android.base;

public class Constant {
    /**
     * The values are the stored key names, so changing one leaves data saved under the old name
     * unread. Some values differ from their constant names, e.g. sp_first_channel is
     * "sp_is_first_launch" and sp_country is "sp_country_v1".
     */
    public static class Key {
        public static final String sp_channel = "sp_channel";    //渠道
        public static final String sp_first_channel = "sp_is_first_launch";
        public static final String sp_token = "sp_token";
        public static final String sp_country = "sp_country_v1";
        public static final String sp_location_country = "sp_location_country";
        public static final String sp_apiHost = "sp_apiHost";    //api域名
        public static final String sp_webHost = "sp_webHost_v1";    //web域名
        public static final String sp_videoInfo = "sp_videoinfo";
        public static final String sp_firstOpen = "sp_fistOpen";
        public static final String sp_swimlanesLabel = "sp_swimlanesLabel";    //泳道
        public static final String sp_downloadInfo = "key_downloadinfos";    //已下载的bundle
        public static final String sp_bundleInfo = "key_bundleinfos";    //已下载的bundle
        public static final String sp_clickHomeTime = "sp_clickHomeTime";
        public static final String sp_first_start_time = "sp_first_start_time";  // 第一次启动时间
        public static final String sp_needHomeDataCache = "sp_needHomeDataCache_v2";  // 是否需要首页缓存
        public static final String sp_push_event = "sp_push_event";  // 推送定位到的event

        public static final String EXTRA_TYPE = "type";
    }

    /**
     * MODULE and MODULE_ID are the bundle keys under which createReactActivityDelegate writes the
     * module name and the per-instance id.
     */
    public static class RN {
        public static final String MODULE = "module";
        public static final String MODULE_ID = "moduleId";
        public static final String MODULE_NAME = "rn_module_name";
        public static final String METHOD = "method";
        public static final String LAUNCH_OPTIONS = "rn_launch_options";
    }

    /**
     * Names passed to RNEventManager.sendEvent; EVENT_SCREEN_SHOT is sent by Config's screenshot
     * listener with an imagePath field.
     */
    public static class RNEvent {

        public static final String EVENT_SEND_PUSH_ERROR = "sendPushError";
        public static final String EVENT_SCREEN_SHOT = "ScreenShotEvent";
        public static final String EVENT_PUSH_INFO_CHANGE = "PushInfoChangeEvent";
        public static final String NOTIFICATION_DIDCLICK_EVENT = "NotificationDidClickEvent";
        public static final String NOTIFICATION_DID_PUSH_VIEW_EVENT = "NotificationDidPushViewEvent";
        public static final String EVENT_TIMER_CHANGE = "AZTimerSecondChangeEvent";
        public static final String EVENT_LOCATION_CHANGE = "AZLocationDidChangeEvent";
        public static final String EVENT_API_HOST_CHANGE = "AZAPIHostDidChangeEvent";
        public static final String EVENT_MAIN_DOUBLE_CLICK = "MainPageDoubleClickEvent";
        public static final String EVENT_MAIN_SHOW = "MainWindowDidAppearEvent";
        public static final String MAIN_CENTERBTN_CLICK = "mainCenterBtnClick";
        public static final String EVENT_GET_JSON_FROM_IMAGE_EDIT = "getJsonFromImageEdit"; // 图片编辑返回json
        public static final String EVENT_DEEP_LINK = "RouterWillOpenEvent";
        public static final String EVENT_IMAGE_VIEWER_SELECTED = "ImageViewerSelectedEvent"; // imageviewer选中图片
        public static final String EVENT_APPSFLYER_CHANGED = "AppsFlyerChannelEvent";
        public static final String EVENT_APPSTATE_CHANGED = "appStateChanged";
    }

    /**
     * Mutable globals written by Config.initDeviceInfo at startup. UUID is also replaced when the
     * app returns after more than 30 minutes in the background, so read it each time rather than
     * keeping a copy.
     */
    public static class Device {
        /**
         * 0 until startup fills them with pixel sizes.
         */
        public static int sWidth; // 屏幕宽度
        public static int sHeight; // 屏幕高度
        /**
         * Empty strings until initDeviceInfo runs, so reads before startup see empty values, not
         * null.
         */
        public static String UUID = "";
        public static String androidId = "";
        public static String timeZoneId = "";
    }
}

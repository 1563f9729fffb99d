/*
 * Runs the app's startup setup as static calls: initInApplication at application start,
 * initInActivity with the main activity, and resetAppData on account switches. initInApplication
 * runs device info, language, swimlane label, refresh views, Fresco, crash reporting, React
 * Native's OkHttp client and several SDKs in a fixed order. Device info comes first and fills
 * Constant.Device. isDebug is read by many steps at call time, so it must be set before
 * initInApplication. lastAppFrontTime is shared with the foreground listener to decide when the
 * UUID is renewed.
 */
package com.talnonia.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talnonia.android.api.base.Api;
import com.talnonia.android.api.base.HttpUtil;
import com.talnonia.android.bean.CountryInfo;
import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.third.appsflyer.AppsFlyerManager;
import com.talnonia.android.third.db.DBManager;
import com.talnonia.android.third.push.LBPushManager;
import com.talnonia.android.third.share.FacebookSDK;
import com.talnonia.android.util.AppFrontBackHelper;
import com.talnonia.android.util.CountryUtil;
import com.talnonia.android.util.FontManager;
import com.talnonia.android.util.L;
import com.talnonia.android.util.LanguageUtil;
import com.talnonia.android.util.LeakingFix;
import com.talnonia.android.util.SPUtils;
import com.talnonia.android.util.ScreenShotManager;
import com.talnonia.android.util.SystemUtil;
import com.talnonia.android.util.UserUtil;
import com.talnonia.android.widget.recyclerview.footer.LoadingFooter;
import com.talnonia.android.widget.recyclerview.header.RefreshingHeader;
import com.facebook.common.logging.FLog;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.bugly.crashreport.CrashReport;
import com.urbanairship.push.fcm.AirshipFirebaseIntegration;
import com.selrotia.androidsdk.Selrotia;
import com.selrotia.androidsdk.SelrotiaConfig;
import com.selrotia.androidsdk.SelrotiaException;
import com.zendesk.logger.Logger;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.OkHttpClient;

import zendesk.chat.Chat;

/**
 * 完成APP初始化配置
 */
public class Config {

    private static final String TAG = "Config=====>";
    /**
     * Starting label, replaced at startup by what SPUtils returns for the sp_swimlanesLabel key,
     * with this value passed as the default.
     */
    public static String swimlanesLabel = "gray-1";  // 泳道
    /**
     * Time the app last went to the background; -1 until the first background switch, which keeps
     * the UUID renewal from running on the first foreground.
     */
    private static long lastAppFrontTime = -1;
    /**
     * Set only when crash reporting is initialised, which happens only when isDebug is true.
     */
    public static boolean isBuglyInit;
    public static boolean isDebug = false;

    /**
     * Call once at application start; the registry is passed to Fresco so its caches can be
     * trimmed under memory pressure.
     */
    public static void initInApplication(Application application, MemoryTrimmableRegistry registry) {
        L.setIsDebug(isDebug);
        LeakingFix.applyFix(application);
        initDeviceInfo(application);  // 初始化屏幕信息
        initLanguage(application);  // 初始化多语言
        initSwimlanesLabel();  // 初始化泳道
        initRefreshLayout();  // 初始化加载loading
        initImageLoader(application, isDebug, registry);
        initBugly(application); // 初始化bugly
        initRNOkHttp();  // 给RN替换okhttp
        FacebookSDK.init(application);  // facebook 初始化
        AppsFlyerManager.initAppsFlyerLib(application);  // 初始化appflyer
        DBManager.initDb(application);
        FontManager.initFont();  // 初始化字号
        RouterUtil.initRouter();  // 初始化路由
        initAppFrontBackListener(application);  // 监听前后台切换
        // Chat is initialised here, before initFirebase registers a push token with its provider.
        initZenDesk(application);  // 初始化客服
        initFirebase(application);  // 初始化firebase
        initSelrotia(application); // 初始化Zaius
    }

    private static void initLanguage(Context application) {
        // An empty stored locale code marks a first launch: the system language is written into
        // the country info, e.g. a device locale fr_FR stores "fr". If the system locale has no
        // language, the country info is saved unchanged.
        if (TextUtils.isEmpty(CountryUtil.getLocaleCode())) {
            // 如果是首次，从系统获取语言
            CountryInfo countryInfo = CountryUtil.getCountryInfo();
            Locale locale = SystemUtil.getLocale(application);

            if (locale != null && !TextUtils.isEmpty(locale.getLanguage())) {
                countryInfo.setLocaleCode(locale.getLanguage());
            }
            CountryUtil.setCountryInfo(countryInfo);
        }

        // Runs on every start and loads whichever locale code is stored at this point.
        LanguageUtil.loadLanguage(CountryUtil.getLocaleCode());
    }

    private static void initSwimlanesLabel() {
        swimlanesLabel = SPUtils.getString("sp_swimlanesLabel", swimlanesLabel);
    }

    private static void initFirebase(Context application) {

        // Firebase is used as message channel.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        try {
                            // On failure it returns before any provider gets a token; any
                            // exception thrown in this callback, including one from reading the
                            // result, is caught and printed.
                            if (!task.isSuccessful()) {
                                L.v(TAG + "initFirebase getInstanceId failed: " + task.getException().toString());
                                return;
                            }

                            String token = task.getResult();
                            L.v(TAG + "initFirebase token: " + token);

                            // The same token is registered with both Airship and the chat SDK's
                            // push provider.
                            AirshipFirebaseIntegration.processNewToken(application, token);
                            Chat.INSTANCE.providers().pushNotificationsProvider().registerPushToken(token);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private static void initZenDesk(Context application) {
        Chat.INSTANCE.init(application, "YOUR_ZENDESK_CHAT_ACCOUNT_KEY");
        Logger.setLoggable(isDebug);
    }

    private static void initAppFrontBackListener(final Application application) {
        AppFrontBackHelper helper = new AppFrontBackHelper();
        helper.register(application, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onStatus(boolean isFront) {
                L.v("BMApplication====>isFront：" + isFront);
                if (isFront) {
                    // The UUID is renewed only after more than 30 * 60 * 1000 = 1,800,000 ms in
                    // the background, e.g. returning after 31 minutes gets a new UUID, while
                    // returning after 10 keeps it. The first foreground skips this because
                    // lastAppFrontTime is still -1.
                    if (lastAppFrontTime > 0 && System.currentTimeMillis() - lastAppFrontTime > 30 * 60 * 1000) {
                        // 切换前台时候，如果时间大于30min，则重置UUID
                        Constant.Device.UUID = SystemUtil.getUUID(application);
                        L.v("BMApplication====>UUID：" + Constant.Device.UUID);
                    }
                    // Runs on every foreground switch, whatever time has passed.
                    HttpUtil.getInstance().resetStatisticClient();
                } else {
                    // Stamps the time that the 30-minute check above measures from.
                    lastAppFrontTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * 给RN替换okhttp
     */
    private static void initRNOkHttp() {
        // React Native's network module clients are built by Api.initOkHttpClient(true, false)
        // instead of React Native's default factory.
        OkHttpClientProvider.setOkHttpClientFactory(new OkHttpClientFactory() {
            @Override
            public OkHttpClient createNewNetworkModuleClient() {
                return Api.getInstance().initOkHttpClient(true, false);
            }
        });
    }

    /**
     * Binds push to the current user id and starts watching for screenshots; it needs an activity
     * only to reach the application context.
     */
    public static void initInActivity(Activity mainActivity) {
        LBPushManager.bindUserWithUA(UserUtil.getUserId());
        registerScreenShotListener(mainActivity.getApplicationContext());
    }

    private static void registerScreenShotListener(Context application) {
        ScreenShotManager screenShotManager = new ScreenShotManager(application);
        screenShotManager.setListener(
                new ScreenShotManager.OnScreenShotListener() {
                    // Each screenshot path is sent to React Native as the ScreenShotEvent, under
                    // the imagePath field.
                    public void onShot(String imagePath) {
                        WritableMap data = Arguments.createMap();
                        data.putString("imagePath", imagePath);
                        RNEventManager.sendEvent(Constant.RNEvent.EVENT_SCREEN_SHOT, data);
                    }
                }
        );
        screenShotManager.startListener();
    }

    /**
     * 集成bugly
     */
    private static void initBugly(Context application) {
        // Crash reporting starts only when isDebug is true, and isBuglyInit records that it did.
        if (Config.isDebug) {
            isBuglyInit = true;
            CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", Config.isDebug);
        }
    }

    /**
     * 切换账号重置数据
     */
    public static void resetAppData() {
        // Clears the stored user and unbinds push by passing null, so the next account starts
        // without the previous user's info or push binding.
        UserUtil.setUserInfo(null);
        LBPushManager.bindUserWithUA(null);
    }

    /**
     * 初始化屏幕像素
     */
    private static void initDeviceInfo(Application application) {
        // Pixel sizes are read once from the application's display metrics and are not refreshed
        // by this class.
        Constant.Device.sWidth = application.getResources().getDisplayMetrics().widthPixels;
        Constant.Device.sHeight = application.getResources().getDisplayMetrics().heightPixels;
        Constant.Device.androidId = SystemUtil.getAndroidId(application);
        Constant.Device.timeZoneId = SystemUtil.getTimeZoneId();
        Constant.Device.UUID = SystemUtil.getUUID(application);
        L.v(TAG + "Width: " + Constant.Device.sWidth + "   Height: " + Constant.Device.sHeight + "   AndroidId: " + Constant.Device.androidId + "   UUID: " + Constant.Device.UUID + "   timeZoneId: " + Constant.Device.timeZoneId);
    }

    /**
     * Registers global creators, so every SmartRefreshLayout without its own header or footer gets
     * RefreshingHeader and LoadingFooter.
     */
    private static void initRefreshLayout() {
        // 设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new RefreshingHeader(context);
            }
        });
        // 设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new LoadingFooter(context);
            }
        });
    }

    private static void initImageLoader(Application application, boolean debug, MemoryTrimmableRegistry registry) {
        // RGB_565 uses two bytes per pixel instead of four and drops alpha; together with
        // downsampling, this trades image quality for memory.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(application)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setMemoryTrimmableRegistry(registry);
        // In debug, each image request is logged through RequestLoggingListener, while FLog
        // messages below WARN are suppressed.
        if (debug) {
            Set<RequestListener> listeners = new HashSet<>();
            listeners.add(new RequestLoggingListener());
            FLog.setMinimumLoggingLevel(FLog.WARN);
            builder.setRequestListeners(listeners);
        }
        Fresco.initialize(application, builder.build());
    }

    private static void initSelrotia(Context application) {
        final String selrotiaKey;
        // The key is chosen from isDebug at call time, so isDebug must be set before
        // initInApplication runs.
        if (Config.isDebug) {
            // Selrotia Dev key
            selrotiaKey = "YOUR_SELROTIA_DEV_KEY";
        } else {
            // Selrotia Prod key
            selrotiaKey = "YOUR_SELROTIA_PROD_KEY";
        }

        // A startup failure is caught and printed, so the app continues without this SDK.
        try {
            SelrotiaConfig selrotiaConfig = new SelrotiaConfig(false, 60, true);
            selrotiaConfig.enableLogging = Config.isDebug;
            Selrotia.start(application, selrotiaKey, "YOUR_SELROTIA_APP_ID", selrotiaConfig);
        } catch (SelrotiaException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Builds React Native hosts for the app, keeps each one it creates, and starts the JavaScript
 * context of the newest. init clears the bundle-load and router records, creates a host, hooks up
 * Flipper in debug builds, adds the host to the static list and starts creating the ReactContext
 * in the background. InitListener is called once that context exists, or at once if creation had
 * already begun. isRNInitialized is false from the start of each init until that point. destroy
 * clears every host in the list and then empties it.
 */
package com.talnonia.android.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.BV.LinearGradient.LinearGradientPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.Config;
import com.talnonia.android.base.RNReactPackage;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.widget.rnart.ARTPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.forter.mobile.reactnative.RNForterPackage;
import com.horcrux.svg.SvgPackage;
import com.klarna.inapp.sdk.KlarnaPaymentViewPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;

import io.sentry.react.RNSentryPackage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import org.reactnative.maskedview.RNCMaskedViewPackage;

/**
 * RN  实例管理类
 *
 */

public class RNInstanceManager {
    /**
     * 所有创建过的ReactNativeHost 实例
     */
    private static List<ReactNativeHost> reactNativeHostList = new ArrayList<>();
    /**
     * 当前使用的ReactNativeHost 实例
     */
    private static ReactNativeHost curReactNativeHost;

    /**
     * Fixed at false, so developer support is off and getJSMainModuleName returns "index.main".
     */
    private static final boolean isRNDebug = false;

    /**
     * Returns the static list itself, so callers see hosts added by later init calls and an empty
     * list after destroy.
     */
    public static List<ReactNativeHost> getAllReactNativeHost() {
        return reactNativeHostList;
    }

    public static ReactNativeHost getCurReactNativeHost() {
        return curReactNativeHost;
    }

    /**
     * Drops only the current reference and always returns null; the host stays in
     * reactNativeHostList, so destroy still clears it.
     */
    public static ReactNativeHost removeReactNativeHost() {
        curReactNativeHost = null;
        return curReactNativeHost;
    }

    /**
     * 主包初始化成功
     */
    private static boolean isRNInitialized = false;

    /**
     * 是否初始化ReactNative
     *
     * @return true:初始化了RN
     */
    public static boolean isRNInitialized() {
        // Set true by the context listener or by the already-started branch of init, and reset to
        // false at the start of each init.
        return isRNInitialized;
    }

    /**
     * 初始化React Native，创建ReactInstanceManager并在后台创建ReactContext
     */

    public static void init(final InitListener initListener) {
        // An exception thrown before the listener is registered is printed and swallowed, leaving
        // isRNInitialized false and initListener uncalled.
        try {
            L.v("RN========>init ");
            isRNInitialized = false;
            // The new host starts a fresh JS context in which no split bundle has run, so the file
            // and listener records for the old context are dropped.
            RNLoadScriptUtil.cleanJSBundleLoadRecord();
            RouterUtil.cleanRNRouterRecord();
            //初始化ReactInstanceManager
            curReactNativeHost = createReactNativeHost();
            Context applicationContext = BMApplication.getInstance();
            //初始化Flipper
            initializeFlipper(applicationContext, curReactNativeHost.getReactInstanceManager());
            // Every host ever created is kept here so that destroy can clear it, even after a
            // later init replaces curReactNativeHost.
            reactNativeHostList.add(curReactNativeHost);
            final ReactInstanceManager reactInstanceManager = curReactNativeHost.getReactInstanceManager();
            // Only a manager that has not begun creating a context gets a listener and a
            // background start; otherwise the else branch reports ready at once.
            if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
                reactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                    @Override
                    public void onReactContextInitialized(ReactContext reactContext) {
                        // Removing itself makes the listener fire only once, so a later context
                        // reload does not call initListener again.
                        reactInstanceManager.removeReactInstanceEventListener(this);
                        L.v("RN========>initCompleted ");
                        isRNInitialized = true;
                        if (null != initListener) {
                            initListener.onInitialized();
                        }
                    }
                });
                // A failure to start creation is only printed; the listener stays registered and
                // isRNInitialized stays false.
                try {
                    //设置监听之后，去创建ReactContext
                    reactInstanceManager.createReactContextInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Creation that has already begun counts as initialized here, even if the context
                // is not finished yet.
                isRNInitialized = true;
                if (initListener != null) {
                    initListener.onInitialized();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
        // Only debug configurations attempt the reflective call; other builds skip it entirely.
        if (Config.isDebug) {
            try {
                //用反射来加载这个类 如果打包环境不依赖这个类 就不会crash
                Class<?> aClass = Class.forName("com.talnonia.android.ReactNativeFlipper");
                Method initializeFlipperMethod = aClass.getMethod("initializeFlipper", Context.class,
                        ReactInstanceManager.class);
                // The method is invoked as static, hence the null receiver.
                initializeFlipperMethod.invoke(null, context, reactInstanceManager);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The anonymous subclass decides the developer mode, the main module name, the bundle path and
     * the native package list that the builder below uses.
     */
    private static ReactNativeHost createReactNativeHost() {
        final Application application = BMApplication.getInstance();
        return new ReactNativeHost(application) {

            @Override
            public boolean getUseDeveloperSupport() {
                return RNInstanceManager.isRNDebug();
            }

            @Override
            protected ReactInstanceManager createReactInstanceManager() {
                // The builder takes its settings from the overridden methods of this same host, so
                // changing getPackages or getJSMainModuleName changes what is built.
                final ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                        .setApplication(getApplication())
                        .setJSMainModulePath(getJSMainModuleName())
                        .addPackages(getPackages())
                        .setUseDeveloperSupport(getUseDeveloperSupport())
                        .setRedBoxHandler(getRedBoxHandler())
                        .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);

                // The builder is given a bundle file only when getJSBundleFile returns a non-empty
                // path; otherwise it is left unset.
                String jsBundleFile = getJSBundleFile();
                if (!TextUtils.isEmpty(jsBundleFile)) {
                    builder.setJSBundleFile(jsBundleFile);
                }
                return builder.build();
            }

            @Override
            protected String getJSMainModuleName() {
                // With isRNDebug false this always yields "index.main"; "index.app" is used only
                // when developer support is on.
                return getUseDeveloperSupport() ? "index.app" : "index.main";
            }

            @Nullable
            @Override
            protected String getJSBundleFile() {
                // A non-empty local path from the recorded main bundle info wins; null info or an
                // empty path falls back to the superclass value.
                String jsLocalPath = RNBundleManager.getMainBundleInfo(application) != null ?
                        RNBundleManager.getMainBundleInfo(application).getJsLocalPath() : null;
                return TextUtils.isEmpty(jsLocalPath) ? super.getJSBundleFile() : jsLocalPath;
            }

            @Nullable
            @Override
            protected String getBundleAssetName() {
                return super.getBundleAssetName();
            }

            @Override
            protected List<ReactPackage> getPackages() {
                // A new fixed-size list of package instances is built on each call; only the
                // Forter package takes the application.
                return Arrays.<ReactPackage>asList(
                        new MainReactPackage(),
                        new RNReactPackage(),
                        new AsyncStoragePackage(),
                        new ARTPackage(),
                        new LottiePackage(),
                        new RNCViewPagerPackage(),
                        new SvgPackage(),
                        new ReactVideoPackage(),
                        new RNCMaskedViewPackage(),
                        new LinearGradientPackage(),
                        new RNSentryPackage(),
                        new KlarnaPaymentViewPackage(),
                        new RNForterPackage(application)
                );
            }
        };
    }

    /**
     * 释放React Native javascript 执行上下文
     */

    public static void destroy() {
        // If any host's clear throws, the loop stops, the exception is swallowed and the list is
        // not emptied.
        try {
            if (reactNativeHostList != null) {
                for (ReactNativeHost reactNativeHost : reactNativeHostList) {
                    reactNativeHost.clear();
                }
            }
            // After this, getAllReactNativeHost returns an empty list until the next init.
            reactNativeHostList.clear();
        } catch (Exception e) {

        }
    }

    /**
     * Called from init directly when creation had already begun, otherwise from the
     * context-initialized listener.
     */
    public interface InitListener {
        void onInitialized();
    }

    public static boolean isRNDebug() {
        return isRNDebug;
    }

}

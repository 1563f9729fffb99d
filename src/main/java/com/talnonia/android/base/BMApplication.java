/*
 * Application entry point that sets up shared services at process start and reacts to memory
 * pressure. onCreate publishes the instance for getInstance, installs MultiDex, initialises
 * SoLoader, hands the Fresco memory-trim registry to Config and obtains Firebase Analytics. It
 * then installs a Cockroach exception handler that logs and reports crashes. onTrimMemory clears
 * Fresco's in-memory image caches at the highest levels and forwards a matching trim type to the
 * same registry Config received.
 */
package com.talnonia.android.base;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Looper;

import androidx.multidex.MultiDex;

import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.third.firebase.FirebaseUtil;
import com.talnonia.android.util.L;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.soloader.SoLoader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lebbay.cockroach.Cockroach;
import com.lebbay.cockroach.ExceptionHandler;

public class BMApplication extends Application {

    private static final String TAG = "BMApplication";
    /**
     * Null until onCreate runs.
     */
    private static BMApplication instance;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * One registry instance is both handed to Config in onCreate and trimmed in onTrimMemory.
     */
    private final FrescoMemoryTrimmableRegistry frescoMemoryTrimmableRegistry = new FrescoMemoryTrimmableRegistry();

    public static BMApplication getInstance() {
        return instance;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the rest of initialisation so code run by Config or the handler setup
        // can already reach getInstance().
        instance = this;

        MultiDex.install(this);

        SoLoader.init(this, false);

        //Config内有Application参与
        Config.initInApplication(this, frescoMemoryTrimmableRegistry);

        // init firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        L.v("BMApplication====>onCreate");

        // Installed last, so exceptions thrown by the earlier steps here are not seen by these
        // callbacks.
        initExceptionHandler();
    }

    private void initExceptionHandler() {
        // Each reporting callback passes its throwable to FirebaseUtil.trackException;
        // onMayBeBlackScreen also routes back to the splash screen, and onEnterSafeMode does
        // nothing.
        Cockroach.install(this, new ExceptionHandler() {
            @Override
            protected void onUncaughtExceptionHappened(Thread thread, Throwable throwable) {
                L.e("onUncaughtExceptionHappened====>onUncaughtExceptionHappened:" + thread + "---" + throwable);
                FirebaseUtil.trackException(throwable);
            }

            @Override
            protected void onEnterSafeMode() {
            }

            @Override
            protected void onMayBeBlackScreen(Throwable e) {
                L.e("onMayBeBlackScreen====>onUncaughtExceptionHappened:" + Looper.getMainLooper().getThread() + "---" + e);
                FirebaseUtil.trackException(e);
                RouterUtil.gotoSplash();
            }

            @Override
            protected void onBandageExceptionHappened(Throwable throwable) {
                throwable.printStackTrace();
                L.e("onBandageExceptionHappened====>" + throwable.getMessage());
                FirebaseUtil.trackException(throwable);
            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        L.v("BMApplication====>onTrimMemory： " + level);

        // TRIM_MEMORY_MODERATE is 60, so only MODERATE (60) and COMPLETE (80) clear the image
        // cache; BACKGROUND (40), UI_HIDDEN and the RUNNING levels do not. A failure while
        // clearing is printed and does not stop the registry trim below.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            try {
                ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // RUNNING levels count as nearing the heap limit, UI_HIDDEN as backgrounded, and
        // BACKGROUND, MODERATE and COMPLETE as low memory; any other level is only logged.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                frescoMemoryTrimmableRegistry.trim(MemoryTrimType.OnCloseToDalvikHeapLimit);
                L.v(TAG, "OnCloseToDalvikHeapLimit - level = " + level);
                break;

            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN://页面隐藏
                frescoMemoryTrimmableRegistry.trim(MemoryTrimType.OnAppBackgrounded);
                L.v(TAG, "OnAppBackgrounded - level = " + level);
                break;

            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE://中等回收
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE://最大化回收
                frescoMemoryTrimmableRegistry.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
                L.v(TAG, "OnSystemLowMemoryWhileAppInForeground - level = " + level);
                break;

            default:
                L.v(TAG, "default - level = " + level);
                break;
        }
    }
}

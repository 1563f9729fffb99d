/*
 * Registers the app's custom native modules and view managers with React Native, which calls both
 * factory methods while building a React instance. Each call constructs new objects, so each
 * instance gets its own set rather than sharing one. Native modules receive the React application
 * context for their JS-to-native work. Among the view managers, only the web view manager is given
 * that context.
 */
package com.talnonia.android.base;

import com.talnonia.android.module.RNAppEventModule;
import com.talnonia.android.module.RNBridgeModule;
import com.talnonia.android.module.RNBusinessConfigureModule;
import com.talnonia.android.module.RNConfigModule;
import com.talnonia.android.module.RNDBModule;
import com.talnonia.android.module.RNDebugModule;
import com.talnonia.android.module.RNFileUtilModule;
import com.talnonia.android.module.RNGAHttpModule;
import com.talnonia.android.module.RNHttpModule;
import com.talnonia.android.module.RNImagePickerModule;
import com.talnonia.android.module.RNPaypalModule;
import com.talnonia.android.module.RNPermissionsModule;
import com.talnonia.android.module.RNPhotoBrowserModule;
import com.talnonia.android.module.RNRouterModule;
import com.talnonia.android.module.RNSDKManagerModule;
import com.talnonia.android.module.RNShareModule;
import com.talnonia.android.module.RNStatisticModule;
import com.talnonia.android.module.RNThreeDModule;
import com.talnonia.android.module.RNUtilModule;
import com.talnonia.android.module.viewshot.RNViewCaptureModule;
import com.talnonia.android.widget.breath.RNBreathViewManager;
import com.talnonia.android.widget.rnHorizontalRefreshLayout.HorizontalRefreshLayoutManager;
import com.talnonia.android.widget.rnSmartRefreshLayout.RNRefreshHeaderManager;
import com.talnonia.android.widget.rnSmartRefreshLayout.RNSmartRefreshManager;
import com.talnonia.android.widget.rnimageviewer.RNImageViewerManager;
import com.talnonia.android.widget.rnmodal.RNModalHostManager;
import com.talnonia.android.widget.rntextsize.RNTextSizeModule;
import com.talnonia.android.widget.rnwebview.RNWebViewManager;
import com.talnonia.android.widget.rnwheelview.RNWheelViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be included in the host's package list for any of these modules or views to be reachable
 * from JavaScript; a module or view class that is not added to the lists below stays invisible to
 * JS even though the class exists.
 */
public class RNReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> nativeModules = new ArrayList<>();
        nativeModules.add(new RNConfigModule(reactContext));
        nativeModules.add(new RNBusinessConfigureModule(reactContext));
        nativeModules.add(new RNDebugModule(reactContext));
        nativeModules.add(new RNHttpModule(reactContext));
        nativeModules.add(new RNFileUtilModule(reactContext));
        nativeModules.add(new RNUtilModule(reactContext));
        nativeModules.add(new RNStatisticModule(reactContext));
        nativeModules.add(new RNViewCaptureModule(reactContext));
        nativeModules.add(new RNRouterModule(reactContext));
        nativeModules.add(new RNShareModule(reactContext));
        nativeModules.add(new RNImagePickerModule(reactContext));
        nativeModules.add(new RNSDKManagerModule(reactContext));
        nativeModules.add(new RNAppEventModule(reactContext));
        nativeModules.add(new RNDBModule(reactContext));
        nativeModules.add(new RNPermissionsModule(reactContext));
        nativeModules.add(new RNPhotoBrowserModule(reactContext));
        nativeModules.add(new RNGAHttpModule(reactContext));
        nativeModules.add(new RNBridgeModule(reactContext));
        nativeModules.add(new RNTextSizeModule(reactContext));
        nativeModules.add(new RNPaypalModule(reactContext));
        nativeModules.add(new RNThreeDModule(reactContext));
        return nativeModules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Eight managers, each keyed by the view name it reports to JS. The web view manager is
        // the only one given reactContext; the others are built with no arguments.
        List<ViewManager> viewManagers = new ArrayList<>();
        viewManagers.add(new RNSmartRefreshManager());
        viewManagers.add(new RNRefreshHeaderManager());
        viewManagers.add(new RNWheelViewManager());
        viewManagers.add(new RNModalHostManager());
        viewManagers.add(new RNWebViewManager(reactContext));
        viewManagers.add(new RNBreathViewManager());
        viewManagers.add(new HorizontalRefreshLayoutManager());
        viewManagers.add(new RNImageViewerManager());
        return viewManagers;
    }
}

package com.talnonia.android.module;

import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.manager.RNBundleManager;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.manager.RNLoadScriptUtil;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * JS reports its bundle loading here: each feature bundle calls loadJSBundleResult(name) once it
 * has run, which lets RNLoadScriptUtil.loadAllJSBundle (the splash) and lazy module loads finish.
 */
public class RNAppEventModule extends ReactContextBaseJavaModule {

    private static final String REACT_NAME = "appEvent";

    public RNAppEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    @ReactMethod
    public void loadJSBundleResult(String bundleName) {
        RNLoadScriptUtil.loadJSBundleResult(bundleName);
    }

    /**
     * Loads one module's bundle into the current host; resolves true once JS reports it loaded,
     * false if the file cannot be loaded. key starts with bundleName.
     */
    @ReactMethod
    public void loadJSBundle(String bundleName, String key, Promise promise) {
        ReactNativeHost host = RNInstanceManager.getCurReactNativeHost();
        RNBundleInfo bundleInfo = RNBundleManager.getBundleInfoByModuleName(bundleName);
        RNLoadScriptUtil.loadJSBundleFromFileByModule(host == null ? null : host.getReactInstanceManager(), bundleName,
                bundleInfo == null ? null : bundleInfo.getJsLocalPath(), key, promise::resolve);
    }

    @ReactMethod
    public void removeLoadBundleListener(String key) {
        RNLoadScriptUtil.removeLoadBundleListener(key);
    }
}

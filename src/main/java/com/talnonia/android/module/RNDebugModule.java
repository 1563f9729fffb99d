package com.talnonia.android.module;

import com.talnonia.android.bean.MessageEvent;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.third.EventBusUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * Development tools for JS: hot reload, the RN error page on every RN screen, and the RN hosts.
 */
public class RNDebugModule extends ReactContextBaseJavaModule {

    private static final String REACT_NAME = "debug";

    public RNDebugModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    /**
     * Every BaseActivity recreates itself on the hotReload event.
     */
    @ReactMethod
    public void hotReload() {
        EventBusUtil.post(MessageEvent.EventType.hotReload, null, REACT_NAME);
    }

    @ReactMethod
    public void setErrorAll() {
        UiThreadUtil.runOnUiThread(RouterUtil::setErrorAll);
    }

    @ReactMethod
    public void closeMainActivity() {
        UiThreadUtil.runOnUiThread(RouterUtil::closeMainActivity);
    }

    /**
     * Drops the current host; it stays in the host list until RNInstanceManager.destroy().
     */
    @ReactMethod
    public void removeReactNativeHost() {
        RNInstanceManager.removeReactNativeHost();
    }

    @ReactMethod
    public void getReactNativeHostCount(Promise promise) {
        promise.resolve(RNInstanceManager.getAllReactNativeHost().size());
    }
}

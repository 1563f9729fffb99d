/*
 * Sends named events with parameters from native code to JavaScript through the device event
 * emitter of the current React Native context. The public sendEvent turns plain maps and lists
 * into bridge types and resolves the current host; each overload then drops the event silently
 * when the host, instance, context or name is missing or the bridge is not yet initialized.
 */
package com.talnonia.android.manager;

import android.text.TextUtils;

import com.talnonia.android.util.L;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RNEventManager {
    private static final String TAG = "RNEventManager=====> ";

    public static void sendAppStateChangeEvent(String state) {
        Map<String, Object> params = new HashMap<>();
        params.put("state", state);
        sendEvent("appStateChanged", params);
    }

    public static void sendEvent(String eventName, Object params) {
        // Map and List become bridge types; any other value, including ReadableMap, ReadableArray
        // and null, passes through unchanged.
        if (params != null && !(params instanceof ReadableMap) && !(params instanceof ReadableArray)) {
            if (params instanceof Map) {
                params = Arguments.makeNativeMap((Map) params);
            } else if (params instanceof List) {
                params = Arguments.makeNativeArray((List) params);
            }
        }
        sendEvent(RNInstanceManager.getCurReactNativeHost(), eventName, params);
    }

    public static void sendEvent(ReactNativeHost reactNativeHost, String eventName, Object params) {
        if (reactNativeHost == null || TextUtils.isEmpty(eventName)) {
            return;
        }

        // Events sent before the instance exists, before context creation starts, or before
        // RNInstanceManager reports initialization are dropped, not queued.
        if (!reactNativeHost.hasInstance() || !reactNativeHost.getReactInstanceManager().hasStartedCreatingInitialContext() || !RNInstanceManager.isRNInitialized()) {
            return;
        }
        sendEvent(reactNativeHost.getReactInstanceManager().getCurrentReactContext(), eventName, params);
    }

    private static void sendEvent(ReactContext reactContext, String eventName, Object params) {

        if (reactContext != null && !TextUtils.isEmpty(eventName)) {

            // This timer event is still sent but kept out of the log.
            if (!TextUtils.equals(eventName, "AZTimerSecondChangeEvent"))
                L.v(TAG, "sentEvent: " + eventName + "   " + params);

            // Emit errors are only printed, so a failed event never reaches the caller.
            try {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

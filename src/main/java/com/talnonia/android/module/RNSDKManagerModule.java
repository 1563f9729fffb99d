/*
 * Registers a bridge module named "sdkManager" that declares no React methods, so JavaScript sees
 * it under that name but can call nothing on it.
 */
package com.talnonia.android.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

public class RNSDKManagerModule extends ReactContextBaseJavaModule {

    public static final String REACT_NAME = "sdkManager";

    public RNSDKManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_NAME;
    }
}

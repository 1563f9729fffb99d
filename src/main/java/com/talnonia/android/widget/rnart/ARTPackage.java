/*
 * Registers React Native view managers and supplies no native modules, so this package adds
 * exactly one view type and nothing JS can call directly.
 */
package com.talnonia.android.widget.rnart;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * ART's view managers; ART has no native modules.
 */
public class ARTPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The returned list has a single element, so any other view manager must be added here
        // before JS can use it.
        return Collections.<ViewManager>singletonList(new ARTTextViewManager());
    }
}

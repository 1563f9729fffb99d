/*
 * Registers the stock React Native modal manager under "AndroidModal", unchanged except that it
 * creates RNModalHostView instances.
 */
package com.talnonia.android.widget.rnmodal;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.modal.ReactModalHostManager;
import com.facebook.react.views.modal.ReactModalHostView;

@ReactModule(name = RNModalHostManager.REACT_CLASS)
public class RNModalHostManager extends ReactModalHostManager {

    public static final String REACT_CLASS = "AndroidModal";

    @Override
    protected ReactModalHostView createViewInstance(ThemedReactContext reactContext) {
        // Each modal created here makes its status bar translucent whenever it is shown.
        return new RNModalHostView(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}

package com.talnonia.android.widget.rnSmartRefreshLayout;

import com.talnonia.android.widget.recyclerview.header.RefreshingHeader;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * The app's GIF refresh header as a JS component, "AndroidRefreshHeader", placed inside an
 * AndroidSmartRefreshLayout.
 */
public class RNRefreshHeaderManager extends SimpleViewManager<RefreshingHeader> {

    public static final String REACT_CLASS = "AndroidRefreshHeader";

    @Override
    protected RefreshingHeader createViewInstance(ThemedReactContext reactContext) {
        return new RefreshingHeader(reactContext);
    }

    /**
     * Set before finishRefresh so the header plays its success GIF.
     */
    @ReactProp(name = "isRefreshSuccess")
    public void setIsRefreshSuccess(RefreshingHeader header, boolean isRefreshSuccess) {
        header.setIsRefreshSuccess(isRefreshSuccess);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}

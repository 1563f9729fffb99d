/*
 * React Native view manager that creates HorizontalRefreshLayout views and wires each one's
 * refresh callback to a direct JS event, mapped to the onRefresh prop.
 */
package com.talnonia.android.widget.rnHorizontalRefreshLayout;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

/**
 * Exposed to JavaScript as "AndroidHorizontalRefreshLayout"; its onRefresh fires when the
 * horizontal list inside is pulled past its end.
 */
public class HorizontalRefreshLayoutManager extends ViewGroupManager<HorizontalRefreshLayout> {

    public static final String REACT_CLASS = "AndroidHorizontalRefreshLayout";
    private static final String EVENT_REFRESH = "AndroidHorizontalRefreshLayout.onRefresh";

    @Override
    protected HorizontalRefreshLayout createViewInstance(ThemedReactContext reactContext) {
        return new HorizontalRefreshLayout(reactContext);
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, HorizontalRefreshLayout view) {
        RCTEventEmitter eventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        // The event is sent to the view's React tag with a null payload, so JS receives no fields.
        view.setOnRefreshListener(() -> eventEmitter.receiveEvent(view.getId(), EVENT_REFRESH, null));
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // EVENT_REFRESH must match the name passed to receiveEvent; the registration name is the
        // JS prop that receives it.
        return MapBuilder.<String, Object>of(EVENT_REFRESH, MapBuilder.of("registrationName", "onRefresh"));
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}

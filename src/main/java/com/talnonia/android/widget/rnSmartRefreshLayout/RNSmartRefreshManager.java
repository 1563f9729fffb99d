/*
 * Creates SmartRefreshLayout views for React Native and routes children by type: a child
 * implementing RefreshHeader is set as the header, and any other child is set as the content. A
 * pull fires a direct onRefresh event to JS, and command id 1 closes the refresh.
 */
package com.talnonia.android.widget.rnSmartRefreshLayout;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

import java.util.Map;

/**
 * Pull-to-refresh container exposed to JavaScript as "AndroidSmartRefreshLayout". Its children are
 * an AndroidRefreshHeader and the scrolling content; JS gets onRefresh when the user pulls down and
 * ends the refresh with the finishRefresh command.
 */
public class RNSmartRefreshManager extends ViewGroupManager<SmartRefreshLayout> {

    public static final String REACT_CLASS = "AndroidSmartRefreshLayout";
    private static final String EVENT_REFRESH = "AndroidSmartRefreshLayout.onRefresh";
    private static final int COMMAND_FINISH_REFRESH = 1;

    @Override
    protected SmartRefreshLayout createViewInstance(ThemedReactContext reactContext) {
        return new SmartRefreshLayout(reactContext);
    }

    @Override
    public void addView(SmartRefreshLayout parent, View child, int index) {
        if (child instanceof RefreshHeader) {
            parent.setRefreshHeader((RefreshHeader) child);
        } else {
            // The index argument is ignored, so a child's position among its siblings has no
            // effect here.
            parent.setRefreshContent(child);
        }
    }

    /**
     * The layout places its header and content itself.
     */
    @Override
    public boolean needsCustomLayoutForChildren() {
        // Returning true stops React Native's layout pass from positioning the children.
        return true;
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, SmartRefreshLayout view) {
        RCTEventEmitter eventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        // Each pull sends the event with no payload to the view's React tag; the layout stays in
        // its refreshing state until finishRefresh arrives.
        view.setOnRefreshListener(refreshLayout -> eventEmitter.receiveEvent(view.getId(), EVENT_REFRESH, null));
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>of(EVENT_REFRESH, MapBuilder.of("registrationName", "onRefresh"));
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // JS invokes the command by the name finishRefresh, and it reaches receiveCommand as id 1.
        return MapBuilder.of("finishRefresh", COMMAND_FINISH_REFRESH);
    }

    @Override
    public void receiveCommand(SmartRefreshLayout root, int commandId, ReadableArray args) {
        // Any other ids and all args are ignored.
        if (commandId == COMMAND_FINISH_REFRESH) {
            root.finishRefresh();
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}

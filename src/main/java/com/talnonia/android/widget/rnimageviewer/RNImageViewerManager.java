/*
 * Exposes an image view pager to React as "AndroidImageViewer". createViewInstance builds the
 * pager with a fresh adapter and keeps that adapter in a field. addEventEmitters then wires page
 * changes and adapter item clicks to direct events that carry the index. The "imageList" prop
 * parses a JSON string array into the pager's adapter, and "selectedIndex" moves the current page.
 * The exported constants map each native event name to the JS callback props onPageSelected and
 * onItemClick.
 */
package com.talnonia.android.widget.rnimageviewer;

import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import com.talnonia.android.adapter.ImageViewAdapter;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.widget.ViewPagerFixed;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RNImageViewerManager extends ViewGroupManager<ViewPagerFixed> {

    public static final String REACT_CLASS = "AndroidImageViewer";
    private static final String REGISTRATION_NAME = "registrationName";
    private static final String EVENT_PAGESELECTED = "AndroidImageViewer.onPageSelected";
    private static final String EVENT_ITEMCLICK = "AndroidImageViewer.onItemClick";
    /**
     * The adapter of the view being created, set in createViewInstance for addEventEmitters, which
     * runs right after it. setImageList updates the pager's own adapter.
     */
    private ImageViewAdapter adapter;
    /**
     * Shared by all views of this manager and reassigned from the newest view's context on each
     * creation.
     */
    private RCTEventEmitter mEventEmitter;

    @Override
    protected ViewPagerFixed createViewInstance(ThemedReactContext reactContext) {
        mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        ViewPagerFixed view = new ViewPagerFixed(reactContext);
        adapter = new ImageViewAdapter();
        view.setAdapter(adapter);
        return view;
    }

    @ReactProp(name = "imageList")
    public void setImageList(ViewPagerFixed pagerFixed, String data) {
        // A null or empty string leaves the images already shown unchanged.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            // The JSON is expected to be an array of strings; it replaces the adapter's whole
            // list.
            List<String> imgList = JsonUtil.fromJson(data, new TypeToken<ArrayList<String>>(){}.getType());
            ((ImageViewAdapter) pagerFixed.getAdapter()).updateData(imgList);
        } catch (Exception e) {
            // Malformed JSON, a null adapter or a non-ImageViewAdapter adapter are caught here and
            // only logged, so the previous images stay in place.
            e.printStackTrace();
        }
    }

    @ReactProp(name = "selectedIndex", defaultInt = 0)
    public void setSelectedIndex(ViewPagerFixed view, int index) {
        // The default of 0 applies when JS omits the prop or resets it.
        view.setCurrentItem(index);
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, ViewPagerFixed view) {
        view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                WritableMap eventData = Arguments.createMap();
                eventData.putInt("index", position);
                // Addressed by the view's React tag, so JS delivers the event to this particular
                // view's onPageSelected.
                mEventEmitter.receiveEvent(view.getId(), EVENT_PAGESELECTED, eventData);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Relies on the adapter field still holding this view's adapter from createViewInstance;
        // if another view were created in between, clicks would be wired to that view's adapter
        // instead.
        adapter.setOnItemClickListener(index ->{
            WritableMap eventData = Arguments.createMap();
            eventData.putInt("index", index);
            mEventEmitter.receiveEvent(view.getId(), EVENT_ITEMCLICK, eventData);
        });
    }


    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {

        // Keys must match the event names passed to receiveEvent, and registrationName names the
        // JS prop that receives each event.
        return MapBuilder.<String, Object>builder()
                .put(EVENT_PAGESELECTED, MapBuilder.of(REGISTRATION_NAME, "onPageSelected"))
                .put(EVENT_ITEMCLICK, MapBuilder.of(REGISTRATION_NAME, "onItemClick"))
                .build();
    }


    @Override
    public String getName() {
        return REACT_CLASS;
    }
}

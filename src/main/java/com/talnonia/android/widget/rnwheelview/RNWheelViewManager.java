/*
 * Backs a JS wheel-picker component with a platform NumberPicker whose values are the indexes
 * 0..n-1 of a string list, labelled with those strings. The items prop resets the range and
 * labels, and selectedIndex moves the wheel. A value-change listener turns scrolls into a direct
 * event that JS receives as onItemSelected with the new index. The exported event map ties the
 * native event name used by the listener to that JS prop name.
 */
package com.talnonia.android.widget.rnwheelview;

import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

/**
 * A wheel picker over a list of strings; JS gets onItemSelected {index} when the wheel settles on
 * another item.
 */
public class RNWheelViewManager extends SimpleViewManager<NumberPicker> {

    public static final String REACT_CLASS = "AndroidWheelView";
    /**
     * The listener and the exported constants must use this same string, or JS never receives the
     * event.
     */
    private static final String EVENT_ITEMSELECTED = "AndroidWheelView.onItemSelected";

    @Override
    protected NumberPicker createViewInstance(ThemedReactContext reactContext) {
        NumberPicker picker = new NumberPicker(reactContext);
        // Items are only picked by scrolling, never typed.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    @ReactProp(name = "items")
    public void setItems(NumberPicker picker, ReadableArray items) {
        // The displayed values must fit the range, so they are cleared before the range changes.
        picker.setDisplayedValues(null);
        int size = items == null ? 0 : items.size();
        picker.setMinValue(0);
        // The range is 0..size-1, so three items give 0..2. An empty or null list still leaves the
        // range 0..0 with no labels.
        picker.setMaxValue(Math.max(size - 1, 0));
        if (size > 0) {
            String[] values = new String[size];
            for (int i = 0; i < size; i++) {
                values[i] = items.getString(i);
            }
            picker.setDisplayedValues(values);
        }
    }

    @ReactProp(name = "selectedIndex", defaultInt = 0)
    public void setSelectedIndex(NumberPicker picker, int index) {
        // NumberPicker does not call its value-change listener for setValue, so setting the index
        // from JS sends no onItemSelected back.
        picker.setValue(index);
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, NumberPicker picker) {
        RCTEventEmitter eventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        // The listener runs for changes the picker makes itself, and the event's index is the new
        // value, which is also the item's position in the list.
        picker.setOnValueChangedListener((view, oldIndex, newIndex) -> {
            WritableMap eventData = Arguments.createMap();
            eventData.putInt("index", newIndex);
            eventEmitter.receiveEvent(view.getId(), EVENT_ITEMSELECTED, eventData);
        });
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // This maps the native event name to the JS callback prop onItemSelected.
        return MapBuilder.<String, Object>of(EVENT_ITEMSELECTED, MapBuilder.of("registrationName", "onItemSelected"));
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}

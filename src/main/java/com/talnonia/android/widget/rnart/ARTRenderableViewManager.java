package com.talnonia.android.widget.rnart;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

/**
 * Base of the ART managers: the JS component name is the class name given by the subclass. The
 * view draws the node's text lines in its fill color.
 */
public class ARTRenderableViewManager extends SimpleViewManager<TextView> {

    private final String mClassName;

    protected ARTRenderableViewManager(String className) {
        mClassName = className;
    }

    @Override
    public String getName() {
        return mClassName;
    }

    @Override
    protected TextView createViewInstance(ThemedReactContext reactContext) {
        return new TextView(reactContext);
    }

    /**
     * frame {lines: [String], font: {fontSize}}; the lines are shown one per row.
     */
    @ReactProp(name = "frame")
    public void setFrame(TextView view, @Nullable ReadableMap frame) {
        if (frame == null || !frame.hasKey("lines")) {
            view.setText(null);
            return;
        }
        ReadableArray lines = frame.getArray("lines");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            text.append(i > 0 ? "\n" : "").append(lines.getString(i));
        }
        view.setText(text);
        ReadableMap font = frame.hasKey("font") ? frame.getMap("font") : null;
        if (font != null && font.hasKey("fontSize")) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) font.getDouble("fontSize"));
        }
    }

    /**
     * fill is an ART brush; only a solid color [0, r, g, b, a] (channels 0..1) applies.
     */
    @ReactProp(name = "fill")
    public void setFill(TextView view, @Nullable ReadableArray fill) {
        float[] brush = PropHelper.toFloatArray(fill);
        if (brush != null && brush.length >= 5 && brush[0] == 0) {
            view.setTextColor(Color.argb((int) (brush[4] * 255), (int) (brush[1] * 255), (int) (brush[2] * 255),
                    (int) (brush[3] * 255)));
        }
    }
}

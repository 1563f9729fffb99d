/*
 * Exposes one promise-based JS method that measures a string before it is laid out. It builds a
 * text paint from the requested size and the app's default typeface, and picks a wrap width. It
 * then lays the text out with StaticLayout and reports the widest line, the total height and the
 * line count. Sizes go in and come out in density-independent units, and pixels are used only
 * inside the measurement.
 */
package com.talnonia.android.widget.rntextsize;

import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.talnonia.android.util.FontManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;

/**
 * Measures text in the app's default font before JS lays it out.
 */
public class RNTextSizeModule extends ReactContextBaseJavaModule {

    /**
     * JS reaches this module under this name, so renaming it breaks every JS caller.
     */
    private static final String REACT_NAME = "textSize";

    public RNTextSizeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    /**
     * specs {text, fontSize (sp, default 14), width (dp, optional wrap width)}; resolves
     * {width, height (dp), lineCount}.
     */
    @ReactMethod
    public void measure(ReadableMap specs, Promise promise) {
        // A missing text key is measured as the empty string instead of failing.
        String text = specs.hasKey("text") ? specs.getString("text") : "";
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The size is converted with the font scale, so 14sp at a scale of 2 gives a 28px paint.
        paint.setTextSize(PixelUtil.toPixelFromSP(specs.hasKey("fontSize") ? specs.getDouble("fontSize") : 14));
        paint.setTypeface(FontManager.getDefaultFont(getReactApplicationContext()));
        // A given width becomes the wrap width in pixels, cut down to an int, so 100.7dp at
        // density 2 gives 201px. Without a width, the text's own widest paragraph, rounded up, is
        // used, so only explicit line breaks split it.
        int width = specs.hasKey("width") ? (int) PixelUtil.toPixelFromDIP(specs.getDouble("width"))
                : (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
        // The wrap width can be wider than any line, so the reported width is the widest laid-out
        // line, not the width passed in.
        float lineWidth = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            lineWidth = Math.max(lineWidth, layout.getLineWidth(i));
        }
        WritableMap result = Arguments.createMap();
        result.putDouble("width", PixelUtil.toDIPFromPixel(lineWidth));
        result.putDouble("height", PixelUtil.toDIPFromPixel(layout.getHeight()));
        result.putInt("lineCount", layout.getLineCount());
        promise.resolve(result);
    }
}

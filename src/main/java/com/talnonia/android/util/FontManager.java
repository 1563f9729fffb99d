/*
 * Installs a ViewPump interceptor that runs after each view is inflated and replaces every
 * TextView's typeface with one of two Montserrat fonts from assets. The only thing carried over
 * from the inflated font is whether it was bold. Both Typefaces are loaded lazily, once each, and
 * then shared by every view. Only views inflated through ViewPump after initFont has run are
 * affected.
 */
package com.talnonia.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.ViewPump;

/**
 * 默认字体：ViewPump 在布局加载时给每个 TextView 设置默认字体（粗体用粗体字体）
 */
public class FontManager {
    private static final String DEFAULT_FONT = "fonts/Montserrat-Medium.ttf";
    private static final String DEFAULT_BOLD_FONT = "fonts/Montserrat-Black.ttf";
    private static Typeface sDefaultFont, sDefaultBoldFont;

    public static void initFont() {
        ViewPump.init(ViewPump.builder().addInterceptor(chain -> {
            InflateResult result = chain.proceed(chain.request());
            View view = result.view();
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                Typeface typeface = textView.getTypeface();
                // A null typeface or any non-bold style gets the regular font. Other style bits,
                // such as italic, are not carried over.
                boolean bold = typeface != null && typeface.isBold();
                textView.setTypeface(bold ? getDefaultBoldFont(result.context()) : getDefaultFont(result.context()));
            }
            return result;
        }).build());
    }

    public static Typeface getDefaultFont(Context context) {
        // Created on first use and cached in a static field. The font comes from the app's assets,
        // so any Context gives the same result.
        if (sDefaultFont == null) sDefaultFont = Typeface.createFromAsset(context.getAssets(), DEFAULT_FONT);
        return sDefaultFont;
    }

    public static Typeface getDefaultBoldFont(Context context) {
        if (sDefaultBoldFont == null) sDefaultBoldFont = Typeface.createFromAsset(context.getAssets(), DEFAULT_BOLD_FONT);
        return sDefaultBoldFont;
    }
}

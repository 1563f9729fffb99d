package com.talnonia.android.third.view;

import android.content.res.Resources;

public class DisplayUtil {
    /** dp to pixels at the screen's density, rounded. */
    public static int dipToPx(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

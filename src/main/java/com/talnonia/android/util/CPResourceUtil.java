/*
 * Looks up a drawable's resource id by its name in the app's own package; 0 means none exists.
 */
package com.talnonia.android.util;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class CPResourceUtil {

    /**
     * 找不到时返回 0
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}

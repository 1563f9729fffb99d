/*
 * Static getters and setters over one private SharedPreferences file named by SP_NAME. The file is
 * fetched from BMApplication.getInstance() on every call, so all of these rely on that instance
 * being available.
 */
package com.talnonia.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnonia.android.base.BMApplication;

/**
 * SharedPreferences 存储，使用 Application 实例
 */
public class SPUtils {
    private static final String SP_NAME = "app_sp";

    private static SharedPreferences sp() {
        return BMApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() writes to disk in the background; later reads in this process see the value at
        // once, but a crash right after may lose the write.
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }
}

/*
 * Debug-gated wrappers around android.util.Log: every method checks the static isDebug flag, which
 * starts false, so nothing is logged until setIsDebug(true) is called.
 */
package com.talnonia.android.util;

import android.util.Log;

/**
 * 日志工具：只有 setIsDebug(true) 之后才输出
 */
public class L {
    private static final String TAG = "L";
    private static boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before it reaches Log.
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (isDebug) Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (isDebug) Log.e(TAG, String.valueOf(msg));
    }
}

/*
 * Shows toasts in two ways. showOnlyLast reuses one static Toast and replaces its text, duration
 * and gravity, so a new message takes the place of the one on screen. show creates a new Toast
 * each time. Every method ignores a null context or an empty message.
 */
package com.talnonia.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;

    public static void showOnlyLastCenter(Context context, String msg) {
        showOnlyLast(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @SuppressLint("ShowToast")
    public static void showOnlyLast(Context context, String msg, int duration, int gravity) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        if (toast == null) {
            // The reused Toast keeps the context it was first created with; later contexts only
            // supply nothing but the null check.
            toast = Toast.makeText(context, msg, duration);
        } else {
            toast.setText(msg);
            toast.setDuration(duration);
        }
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    public static void showCenter(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    @SuppressWarnings("all")
    public static void show(Context context, String msg, int duration, int gravity) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}

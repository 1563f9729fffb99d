/*
 * Static device and window helpers: screen size and system bar heights read from resources,
 * keyboard hiding, locale and time zone, device identifiers, network state from
 * ConnectivityManager, and status bar styling. The status bar methods OR in or clear single bits
 * of the decor view's current system UI flags, so flags set elsewhere are kept.
 */
package com.talnonia.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 设备与窗口相关工具
 */
public class SystemUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimen(activity, "navigation_bar_height");
    }

    /**
     * Reads a framework dimension by name. getIdentifier returns 0 for an unknown name, and this
     * returns 0 instead of throwing, so callers should treat 0 as unknown.
     */
    private static int getSystemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This does nothing if the view or the service is null. It hides the keyboard using the
        // view's window token, so the view must be attached for the call to have any effect.
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Locale getLocale(Context context) {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    /**
     * 内容延伸到状态栏下，状态栏透明
     */
    public static void transparentStatusBar(Window window) {
        // setStatusBarColor only takes effect when the translucent flag is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, hence both steps first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps insets
        // steady when the bars are shown or hidden.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * darkText 为 true 时状态栏文字为深色
     */
    public static void changeStatusBarTextColor(Window window, boolean darkText) {
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Example: with darkText false, flags & ~LIGHT_STATUS_BAR clears only that bit and leaves
        // the fullscreen layout bits from transparentStatusBar in place.
        flags = darkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * 弹窗内容是否延伸到状态栏下
     */
    public static void setDialogStatusBarTranslucent(Window window, boolean translucent) {
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 每次调用生成新的随机 id（会话 id）
     */
    public static String getUUID(Context context) {
        return UUID.randomUUID().toString();
    }

    public static String getAndroidId(Context context) {
        // The value comes from Settings.Secure and, unlike getUUID, stays the same across calls.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 网络类型："wifi"、"cellular"、"ethernet"、"other"，无网络为 "none"
     */
    public static String getNetStatus(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is active but not connected counts as "none", the same rule
        // isNetworkAvailable uses.
        if (info == null || !info.isConnected()) return "none";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "cellular";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when the service is missing or there is no active network, and both callers
        // treat null as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}

/*
 * Static helpers that read display density, resources, app identity and build version through the
 * shared application instance. Two more launch the system settings page or the store listing from
 * a given activity. Every resource lookup uses the application context, so values follow the
 * app-wide configuration and not any one activity.
 */
package com.talnonia.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.talnonia.android.BuildConfig;
import com.talnonia.android.R;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.manager.BundleInfoUtils;

/**
 * 常用工具：尺寸、资源、版本信息等，均使用 Application 实例
 */
public class CommonUtil {

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel: 1.5dp at density 2.0 gives 3, while 0.2dp at density 2.0
        // gives 0.4, which rounds to 0.
        return Math.round(dp * BMApplication.getInstance().getResources().getDisplayMetrics().density);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(BMApplication.getInstance(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(BMApplication.getInstance(), drawableRes);
    }

    public static String getString(int stringRes) {
        return BMApplication.getInstance().getString(stringRes);
    }

    public static String getAppName() {
        return getString(R.string.app_name);
    }

    public static String getPackageName() {
        return BMApplication.getInstance().getPackageName();
    }

    public static String getVersionName() {
        // Fixed when the app is built, from the generated BuildConfig, not read from the installed
        // package.
        return BuildConfig.VERSION_NAME;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * 当前运行的bundle主版本号（秒），没有时为 -1
     */
    public static long getBundleMainVersion() {
        return BundleInfoUtils.getLocalMainVersion();
    }

    /**
     * 打开应用详情设置页
     */
    public static void startAppSetting(Activity activity, int requestCode) {
        if (activity == null) return;
        // The "package" scheme carrying the app's own name opens the settings screen on this app's
        // details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转 Google Play 应用详情，没有市场应用时用浏览器打开
     */
    public static void gotoGooglePlay(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme is handled by a store app if one is installed. Without one,
            // startActivity throws ActivityNotFoundException and the same listing is opened as a
            // web page instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}

/*
 * Looks up string resources by resource name in a chosen locale. loadLanguage builds a Resources
 * object for a copy of the app configuration with the locale swapped, and $t resolves names
 * against it, using the app's own resources until loadLanguage has run.
 */
package com.talnonia.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.talnonia.android.base.BMApplication;

import java.util.Locale;

/**
 * 多语言：按当前语言取 string 资源中同名的文案
 */
public class LanguageUtil {
    private static Resources sResources;

    public static void loadLanguage(String localeCode) {
        Context app = BMApplication.getInstance();
        Configuration config = new Configuration(app.getResources().getConfiguration());
        // A null or empty code keeps the current locale.
        if (!TextUtils.isEmpty(localeCode)) config.setLocale(new Locale(localeCode));
        sResources = app.createConfigurationContext(config).getResources();
    }

    /**
     * 没有该文案时返回 key 本身
     */
    public static String $t(String key) {
        Context app = BMApplication.getInstance();
        Resources res = sResources != null ? sResources : app.getResources();
        int id = res.getIdentifier(key, "string", app.getPackageName());
        return id == 0 ? key : res.getString(id);
    }
}

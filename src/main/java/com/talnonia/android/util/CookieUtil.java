/*
 * Reads and writes cookies in the WebView CookieManager, so WebView pages and any HTTP client that
 * shares that store see the same values. Calls without a URL use ApiUrlUtil.COOKIE_URL, a domain
 * built from the project key. syncCountryCookie pushes the current country code as the
 * "country-code" cookie.
 */
package com.talnonia.android.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talnonia.android.base.BMApplication;

import java.util.HashMap;
import java.util.Map;

public class CookieUtil {
    public static final String TAG = "CookieUtil====> ";

    public static String getCookie(String  url) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null) {
            return null;
        }
        return cookieManager.getCookie(url);
    }

    public static void syncCookie(String url, Map<String, String> cookies) {
        // A null or empty URL falls back to the shared domain, and a null or empty map returns
        // before CookieManager is touched.
        if (TextUtils.isEmpty(url)) url = ApiUrlUtil.COOKIE_URL;
        if (cookies == null || cookies.isEmpty()) return;

        try {
            // On older releases CookieSyncManager.getInstance throws unless createInstance has
            // run, so this call comes before the sync below.
            CookieSyncManager.createInstance(BMApplication.getInstance());
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager == null) return;

            cookieManager.setAcceptCookie(true);

            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey())) continue;
                // Each pair is set as its own "name=value" cookie; an empty key is skipped and a
                // null value becomes "name=".
                cookieManager.setCookie(url, entry.getKey() + "=" + (entry.getValue() != null ? entry.getValue() : ""));
            }

            // From API 21 flush writes the store to disk; earlier releases need
            // CookieSyncManager.sync.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }

            L.v(TAG + "syncCookie after sync: " + cookieManager.getCookie(url));
        } catch (Exception e) {
            // A failure is only logged, so cookies set before it stay set.
            L.v(TAG + "syncCookie:" + e);
        }
    }

    public static String getCookie() {
       return getCookie(ApiUrlUtil.COOKIE_URL);
    }

    public static void syncCookie(Map<String, String> cookies) {
       syncCookie(ApiUrlUtil.COOKIE_URL, cookies);
    }

    public static void syncCountryCookie() {
        Map<String, String> param = new HashMap<>();
        // A null country code is written as "country-code=".
        param.put("country-code", CountryUtil.getCountryCode());
        syncCookie(param);
    }

    /**
     * The API client's HttpCookieJar is handed no jar and keeps no cookies. The React client's
     * jar keeps its cookies in the WebView cookie store, so that store is cleared.
     */
    public static void clearOkHttpCookie() {
        CookieManager.getInstance().removeAllCookies(null);
    }
}

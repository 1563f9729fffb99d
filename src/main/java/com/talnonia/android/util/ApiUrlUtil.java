/*
 * Resolves the API and web host URLs. A host saved in SPUtils wins; otherwise a built-in host is
 * used, with its "storefront" part replaced by Project.projectKey unless Project.isBL is set. Each
 * base URL is cached in a static field, and the matching setter clears that cache so the next get
 * rebuilds it.
 */
package com.talnonia.android.util;

import android.text.TextUtils;

import com.talnonia.android.base.Project;

import java.io.File;

public class ApiUrlUtil {
    public static final String AUTH_KEY = "AUTH_KEY_PLACEHOLDER";
    public static final String AUTH_PWD = "AUTH_PWD_PLACEHOLDER";
    private static final String API_HOST_RELEASE = "https://api.storefront.example";
    private static final String WEB_HOST_RELEASE = "https://m.storefront.example";
    private static String apiBaseUrl, webBaseUrl;
    /**
     * Fixed at class load; with projectKey "abc" this is ".abc.com".
     */
    public static final String COOKIE_URL = "."+ Project.projectKey+".com";

    public static String getApiBaseUrl() {
        if (TextUtils.isEmpty(apiBaseUrl)) {
            apiBaseUrl = getApiHost() + File.separator;
        }
        return apiBaseUrl;
    }

    public static String getApiHost() {
        String host = SPUtils.getString("sp_apiHost");
        if (!TextUtils.isEmpty(host)) return host;
        return Project.isBL ? API_HOST_RELEASE : API_HOST_RELEASE.replace("storefront", Project.projectKey);
    }

    public static void setApiHost(String value) {
        SPUtils.putString("sp_apiHost", value);
        apiBaseUrl = null;
    }

    public static String getWebBaseUrl() {
        if (TextUtils.isEmpty(webBaseUrl)) webBaseUrl = getWebHost();
        return webBaseUrl;
    }

    public static String getWebHost() {
        String host = SPUtils.getString("sp_webHost_v1");
        if (!TextUtils.isEmpty(host)) return host;
        return Project.isBL ? WEB_HOST_RELEASE : WEB_HOST_RELEASE.replace("storefront", Project.projectKey);
    }

    public static void setWebHost(String value) {
        SPUtils.putString("sp_webHost_v1", value);
        webBaseUrl = null;
    }
}

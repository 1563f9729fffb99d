/*
 * Wraps one WebView and applies the app's setup to it. initWebView syncs a country cookie, then
 * sets the web settings, then extends the user agent. Other methods attach a JavaScript bridge,
 * the two clients, a download listener that needs storage permission, and content debugging, and
 * they load URLs with logging. The static log method is the shared log sink that both web view
 * clients also call.
 */
package com.talnonia.android.util.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnonia.android.base.BMApplication;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.CookieUtil;
import com.talnonia.android.util.DialogUtil;
import com.talnonia.android.util.DownloadUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.LanguageUtil;
import com.talnonia.android.util.SystemUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.android.schedulers.AndroidSchedulers;

public class WebViewManager {

    private WebView webView;

    public WebViewManager(WebView webView) {
        this.webView = webView;
    }

    /**
     * initUserAgent appends to the current user agent, so calling this twice adds the suffix
     * twice.
     */
    public void initWebView() {

        // set cookie
        CookieUtil.syncCountryCookie();


        initWebSetting();

        initUserAgent();

    }



    /**
     * The URL is loaded as given, so its percent-escapes and plus signs reach the server unchanged.
     */
    public void loadUrl(String url) {

        // A null or empty URL is ignored without logging.
        if (TextUtils.isEmpty(url))
            return;

        log("loadUrl: " + url);
        webView.loadUrl(url);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // 设置编码格式
        settings.setDefaultTextEncodingName(Xml.Encoding.UTF_8.name());

        // 设置优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Network images start blocked; LBWebViewClient unblocks them in onPageFinished, so
        // another client must do the same or images stay blocked.
        settings.setBlockNetworkImage(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);

        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);

        // 创建缓存目录
        BMApplication.getInstance().getDir("cache", Context.MODE_PRIVATE).getPath();

        // 混合模式
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed content mode API exists only from Lollipop onward.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }

    private void initUserAgent() {
        String defaultUserAgent = webView.getSettings().getUserAgentString();

        StringBuilder userAgent = new StringBuilder();

        // The result has the form "<default agent> LebbayApp/<system version> (<model>; Android
        // <package>/<version name>; Scale/<density>)", where a density of 3.0 gives "Scale/3.0".
        userAgent.append(defaultUserAgent).append(" ");

        userAgent.append("LebbayApp/").append(SystemUtil.getSystemVersion()).append(" ");
        userAgent.append("(").append(SystemUtil.getModel()).append(";");
        userAgent.append(" ").append("Android").append(" ").append(CommonUtil.getPackageName()).append("/");
        userAgent.append(CommonUtil.getVersionName());
        userAgent.append("; Scale/").append(SystemUtil.getDisplayMetrics(BMApplication.getInstance()).density).append(")");

        webView.getSettings().setUserAgentString(userAgent.toString());
        log("initUserAgent: " + userAgent.toString());
    }

    public void addJavascriptInterface(JavaScriptBridge jsBridge) {
        // Registered under NAME, so page scripts reach the bridge through that global object.
        addJavascriptInterface(jsBridge, JavaScriptBridge.NAME);
    }

    public void addJavascriptInterface(Object javaScriptBridge, String name) {
        webView.addJavascriptInterface(javaScriptBridge, name);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public void initDownload(final Activity activity) {
        webView.setDownloadListener(new DownloadListener() {

            @SuppressLint("CheckResult")
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {

                // Only the URL is used for the download; the user agent, content disposition, MIME
                // type and length are ignored. Each download asks for write permission again.
                new RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(

                        granted -> {
                            if (granted) {
                                DownloadUtil.download(
                                    activity,
                                    url,
                                    null);
                            } else {
                                DialogUtil.showMissingPermissionDialog(
                                    activity,
                                    null,
                                    LanguageUtil.$t("lack_permission_storage" ));
                            }
                        }
                    );
            }


        });
    }

    public void setWebDebug(boolean isDebug) {

        // Passing false does nothing, so debugging is never switched off once on. The setting
        // applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // for debug
            if (isDebug)
                WebView.setWebContentsDebuggingEnabled(true);
        }

    }

    /**
     * Every message gets the "WebView====>" prefix, so one filter matches logs from this class and
     * both clients.
     */
    public static void log(String str) {
        L.v("WebView====>" + str);
    }
}

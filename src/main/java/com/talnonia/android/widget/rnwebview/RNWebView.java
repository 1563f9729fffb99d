/*
 * Wraps an Android WebView for use as a React Native view. Construction hands the view to a
 * WebViewManager, which initialises it, and the JavaScript bridge and client setters are routed
 * through that manager. The resume, pause and destroy overrides first run the base WebView
 * behaviour and then report a lifecycle name to an optional listener, which RNWebViewManager turns
 * into an event for JavaScript.
 */
package com.talnonia.android.widget.rnwebview;

import android.content.Context;
import android.webkit.WebView;

import com.talnonia.android.util.webview.JavaScriptBridge;
import com.talnonia.android.util.webview.LBWebChromeClient;
import com.talnonia.android.util.webview.LBWebViewClient;
import com.talnonia.android.util.webview.WebViewManager;

/**
 * ReactNative内置Webview
 */
public class RNWebView extends WebView {
    /**
     * Optional; while it is null the lifecycle overrides only do the base WebView work.
     */
    private OnWebViewLifecycleListener onWebViewLifecycleListener;
    private WebViewManager webViewManager;

    public RNWebView(Context context) {
        super(context);
        // Runs inside the constructor, so initialisation happens before any client, bridge or prop
        // is applied.
        init();
    }

    private void init() {
        webViewManager = new WebViewManager(this);
        webViewManager.initWebView();
    }

    public void setOnWebViewLifecycleListener(
            OnWebViewLifecycleListener onWebViewLifecycleListener) {
        this.onWebViewLifecycleListener = onWebViewLifecycleListener;
    }

    public void addJavascriptInterface(JavaScriptBridge javaScriptBridge) {
        // The setters take the project's own bridge and client types and hand them to
        // webViewManager instead of calling the WebView methods directly.
        webViewManager.addJavascriptInterface(javaScriptBridge);
    }

    public void setWebViewClient(LBWebViewClient lbWebViewClient) {
        webViewManager.setWebViewClient(lbWebViewClient);
    }

    public void setWebChromeClient(LBWebChromeClient lbWebChromeClient) {
        webViewManager.setWebChromeClient(lbWebChromeClient);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (onWebViewLifecycleListener != null) {
            onWebViewLifecycleListener.onWebViewLifecycle("onResume");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (onWebViewLifecycleListener != null) {
            onWebViewLifecycleListener.onWebViewLifecycle("onPause");
        }
    }

    @Override
    public void destroy() {
        // The listener hears "onDestroy" only after the base destroy has finished.
        super.destroy();
        if (onWebViewLifecycleListener != null) {
            onWebViewLifecycleListener.onWebViewLifecycle("onDestroy");
        }
    }

    /**
     * WebView生命周期监听
     */
    public interface OnWebViewLifecycleListener {
        void onWebViewLifecycle(String lifeCycle);
    }
}

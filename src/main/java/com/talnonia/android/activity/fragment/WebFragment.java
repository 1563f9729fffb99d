/*
 * Shows a web page in a WebView inside a layout that also draws progress and an error state, with
 * a title bar above it. onInit wires the views and builds a WebViewManager whose clients update
 * that layout and the title. It then loads the URL from the arguments. Results passed on by the
 * host activity go to the chrome client.
 */
package com.talnonia.android.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseFragment;
import com.talnonia.android.util.webview.LBWebChromeClient;
import com.talnonia.android.util.webview.LBWebViewClient;
import com.talnonia.android.util.webview.WebViewManager;
import com.talnonia.android.widget.StatusLayout;
import com.talnonia.android.widget.TitleBar;
import com.talnonia.android.widget.WebViewLayout;

public class WebFragment extends BaseFragment {
    public static final String URL_KEY = "url";
    private WebView webView;
    private WebViewLayout webViewLayout;
    private TitleBar titleBar;
    private WebViewManager manager;
    private LBWebChromeClient webChromeClient;

    /**
     * @param url 请求的html
     * @return A new instance of fragment WebFragment.
     */
    public static WebFragment newInstance(String url, Bundle bundle) {
        // The given bundle, or a new one if null, is changed in place and becomes the arguments,
        // so all its extras reach onInit.
        WebFragment fragment = new WebFragment();
        bundle = bundle == null ? new Bundle() : bundle;
        bundle.putString(URL_KEY, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        titleBar = findViewById(R.id.titleBar);
        webViewLayout = findViewById(R.id.webViewLayout);
        webView = webViewLayout.getWebView();
        // The back arrow shows unless the arguments carry showBack as false. Pressing it finishes
        // the host activity.
        boolean isShowBack = getArguments().getBoolean("showBack", true);
        titleBar.showBack(isShowBack).setBackOnClickListener((view) -> getActivity().finish());
        //loadError 处理
        webViewLayout.setOnErrorClick((view) -> {
            // Retry clears the error status before reloading so the page area shows again.
            webViewLayout.setStatus(StatusLayout.Status.None);
            webView.reload();
        });

        //初始化
        initWebViewManager();

        // This must follow initWebViewManager, since manager is null until then.
        String url = getArguments().getString(URL_KEY);
        manager.loadUrl(url);
    }


    /**
     * 初始化webViewManager
     */
    private void initWebViewManager() {
        manager = new WebViewManager(webView);
        manager.initWebView();

        //设置WebViewClient
        manager.setWebViewClient(new LBWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page start clears an error left from an earlier load, including the one
                // a retry is recovering from.
                webViewLayout.setStatus(StatusLayout.Status.None);
            }

            // This older callback reports only failures of the main resource, so the error status
            // is set without a check.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webViewLayout.setStatus(StatusLayout.Status.Error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed image or script of a loaded page leaves the page showing.
                if (request.isForMainFrame()) {
                    webViewLayout.setStatus(StatusLayout.Status.Error);
                }
            }
        });
        //webChromeClient
        webChromeClient = new LBWebChromeClient(getActivity()) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleBar.setTitle(title);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100 and drives the layout's progress display.
                webViewLayout.setProgress(newProgress);
            }
        };
        manager.setWebChromeClient(webChromeClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The client exists only after onInit, so a result arriving earlier is dropped.
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_webview;
    }
}

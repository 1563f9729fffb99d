/*
 * Shows a payment page in a WebView and returns to the caller once the page navigates to a URL
 * that begins with the caller's callback scheme. The static starter puts the page URL and scheme
 * into the intent, and onInit reads them back, builds the WebView manager with its clients and
 * loads the page. Both shouldOverrideUrlLoading overrides pass every navigation to processUrl,
 * which either finishes with RESULT_OK and the matched URL or lets the WebView load it. The chrome
 * client mirrors the page title and load progress into the title bar and layout.
 */
package com.talnonia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.webview.LBWebChromeClient;
import com.talnonia.android.util.webview.LBWebViewClient;
import com.talnonia.android.util.webview.WebViewManager;
import com.talnonia.android.widget.StatusLayout;
import com.talnonia.android.widget.TitleBar;
import com.talnonia.android.widget.WebViewLayout;

public class PaypalActivity extends BaseActivity {

    /**
     * Public because the caller reads the intercepted URL from the result intent under this key.
     */
    public static final String CALLBACK_URL = "callbackUrl";
    private static final String URL_KEY = "url";
    private static final String CALLBACK_SCHEME = "callbackScheme";

    private TitleBar titleBar;
    private WebViewLayout webViewLayout;
    private WebViewManager manager;
    private LBWebChromeClient webChromeClient;

    private String url;
    private String callbackScheme;

    /**
     * The caller gets RESULT_OK with CALLBACK_URL only when a callback URL is intercepted; closing
     * with the title bar button calls finish without setResult, so the caller sees Android's
     * default RESULT_CANCELED.
     */
    public static void startActivityForResult(Activity activity, String url, String callbackScheme, int requestCode) {
        Intent intent = new Intent(activity, PaypalActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(CALLBACK_SCHEME, callbackScheme);
        activity.startActivityForResult(intent, requestCode);
    }

    public int getLayoutId() {
        return R.layout.activity_paypal;
    }

    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.titleBar);
        webViewLayout = findViewById(R.id.webViewLayout);
        titleBar.setBackImg(CommonUtil.getDrawable(R.drawable.dialog_close_btn))
                .setBackOnClickListener(view -> finish());
        // Retry on the error view reloads the current WebView page rather than the URL from the
        // intent.
        webViewLayout.setOnErrorClick(view -> webViewLayout.getWebView().reload());
    }

    /**
     * initWebViewManager uses webViewLayout, so initView must already have run when this is
     * called.
     */
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        url = getIntent().getStringExtra(URL_KEY);
        callbackScheme = getIntent().getStringExtra(CALLBACK_SCHEME);

        initWebViewManager();

        //loadUrl
        manager.loadUrl(url);
    }

    private void initWebViewManager() {
        manager = new WebViewManager(webViewLayout.getWebView());

        manager.initWebView();

        manager.setWebViewClient(new LBWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page load clears any error or loading state left on the layout from the
                // previous page.
                webViewLayout.setStatus(StatusLayout.Status.None);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the callback URL itself, because
                // the activity is closing with that URL as its result.
                if (processUrl(url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request or a null Uri yields a null url, which processUrl rejects, so the
                // navigation goes to the superclass.
                String url = request != null && request.getUrl() != null ? request.getUrl().toString() : null;
                if (processUrl(url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webChromeClient = new LBWebChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleBar.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                webViewLayout.setProgress(newProgress);
            }
        };
        manager.setWebChromeClient(webChromeClient);
    }

    /**
     * Returns true when the URL was consumed as the callback. The match is a plain prefix test:
     * any URL whose text begins with callbackScheme counts, and an empty scheme or empty URL never
     * matches.
     */
    private boolean processUrl(String url) {
        L.v("Paypal====>processUrl: ", url);
        if (!TextUtils.isEmpty(callbackScheme) && !TextUtils.isEmpty(url) && url.startsWith(callbackScheme)) {
            // If the activity is already finishing, the result is not set a second time, but true
            // is still returned so the WebView does not navigate to the callback URL.
            if (!isFinishing()) {
                Intent intent = new Intent();
                intent.putExtra(CALLBACK_URL, url);
                setResult(RESULT_OK, intent);
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeStatusBarTextColor(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through the WebView's history and only falls through to the
        // default handling, which closes the activity, once there is no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webViewLayout.getWebView() != null && webViewLayout.getWebView().canGoBack()) {
            webViewLayout.getWebView().goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

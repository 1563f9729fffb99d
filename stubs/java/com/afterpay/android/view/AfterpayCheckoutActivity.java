/*
 * Stand-in for the Afterpay Android SDK (com.afterpay:afterpay-android is not served): shows the
 * checkout page in a WebView (kept in the private field "webView", which the app looks up) and
 * finishes when the page redirects with status=SUCCESS (order token) or status=CANCELLED, or when
 * the user backs out.
 */
package com.afterpay.android.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afterpay.android.Afterpay;
import com.afterpay.android.CancellationStatus;

public class AfterpayCheckoutActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(Afterpay.EXTRA_CHECKOUT_URL);
        if (url == null) {
            cancel(CancellationStatus.NO_CHECKOUT_URL);
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String status = uri.isHierarchical() ? uri.getQueryParameter("status") : null;
                if ("SUCCESS".equals(status)) {
                    setResult(RESULT_OK, new Intent().putExtra(Afterpay.EXTRA_ORDER_TOKEN, uri.getQueryParameter("orderToken")));
                    finish();
                    return true;
                }
                if ("CANCELLED".equals(status)) {
                    cancel(CancellationStatus.USER_INITIATED);
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        cancel(CancellationStatus.USER_INITIATED);
    }

    private void cancel(CancellationStatus status) {
        setResult(RESULT_CANCELED, new Intent().putExtra(Afterpay.EXTRA_CANCELLATION_STATUS, status));
        finish();
    }
}

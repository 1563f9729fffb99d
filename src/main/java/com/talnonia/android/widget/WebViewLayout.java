/*
 * Combines a WebView, a progress bar and a StatusLayout overlay from one inflated layout. Callers
 * drive the progress bar through setProgress and the overlay through setStatus and
 * setOnErrorClick. The WebView itself is handed out for loading pages.
 */
package com.talnonia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.talnonia.android.R;

public class WebViewLayout extends FrameLayout {

    private StatusLayout statusLayout;
    private WebView webView;
    private ProgressBar progressBar;

    public WebViewLayout(Context context) {
        this(context, null);
    }

    public WebViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WebViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.webview_layout, this, true);
        statusLayout = findViewById(R.id.statusLayout);
        // None differs from the overlay's initial null status, so this call runs and leaves the
        // overlay hidden with no child.
        statusLayout.setStatus(StatusLayout.Status.None);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.webProgress);
        progressBar.setProgress(0);
        progressBar.setVisibility(GONE);
    }

    public void setProgress(int newProgress) {
        // 100 hides the bar and resets it to 0, so the next load starts from empty. Any other
        // value, for example 40, updates the bar and shows it if it is hidden.
        if (newProgress == 100) {
            progressBar.setVisibility(GONE);
            progressBar.setProgress(0);
        } else {
            progressBar.setProgress(newProgress);
            if (progressBar.getVisibility() != VISIBLE) {
                progressBar.setVisibility(VISIBLE);
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void setStatus(StatusLayout.Status status) {
        // Passes straight to the overlay, which ignores a repeat of its current status.
        statusLayout.setStatus(status);
    }

    public void setOnErrorClick(View.OnClickListener onClickListener) {
        statusLayout.setOnErrorClick(onClickListener);
    }

}

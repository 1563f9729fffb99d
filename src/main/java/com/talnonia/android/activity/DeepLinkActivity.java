/*
 * Passes the URI of an incoming deep link to RouterUtil and closes at once, both on a fresh launch
 * and when a new intent reaches an existing instance.
 */
package com.talnonia.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.util.L;

/**
 * 通过DeepLink打开App
 */

public class DeepLinkActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        String deepLink = null;
        if (intent != null) {
            // deepLink stays null when the intent or its data is missing, and the router is still
            // called with that null.
            deepLink = intent.getDataString();
        }
        L.v("DeepLink=====>" + deepLink);
        RouterUtil.routerDeepLink(this, deepLink);
        finish();
        // Passing 0, 0 turns off the exit transition animation as this screen closes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isScreenOrientationPortrait() {
        return false;
    }
}

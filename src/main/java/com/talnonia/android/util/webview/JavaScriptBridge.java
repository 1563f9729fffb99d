package com.talnonia.android.util.webview;

import android.webkit.JavascriptInterface;

public class JavaScriptBridge {

    public final static String  NAME   = "AndroidLebbay";

    @JavascriptInterface
    public void postMessage(String str1) {

        if (interceptionPostMessage("postMessage", str1)) {
            return;
        }
    }

    /**
     * The base version returns false, so postMessage does nothing unless a subclass overrides this
     * to consume the message.
     */
    public boolean interceptionPostMessage(String str, String str1) {
        return false;
    }

}

/*
 * Exposes postMessage to page JavaScript under the name in NAME. Each call goes to
 * interceptionPostMessage, which returns false here, so nothing more happens unless a subclass
 * overrides it.
 */
package com.talnonia.android.util.webview;

import android.webkit.JavascriptInterface;

public class JavaScriptBridge {

    public final static String  NAME   = "AndroidLebbay";

    @JavascriptInterface
    public void postMessage(String message) {

        if (interceptionPostMessage("postMessage", message)) {
            return;
        }
    }

    public boolean interceptionPostMessage(String methodName, String message) {
        return false;
    }

}

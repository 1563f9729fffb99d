/*
 * Loads a support web page from the "url" extra in a WebView and fills in the signed-in user's
 * email and name. The page can open Zendesk chat or close the activity through two JavaScript
 * interfaces. onInit reads the user info, sets up the WebView with its handlers and clients, loads
 * the page and sets the Zendesk visitor profile. The WebView client injects a config script when
 * the base URL starts loading and a bridge script when it finishes, wiring page functions to the
 * Java handlers. A keyboard listener, added on resume and removed on pause, lifts the page above
 * the soft keyboard.
 */
package com.talnonia.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.util.L;
import com.talnonia.android.util.SoftKeyBoardListener;
import com.talnonia.android.util.UserUtil;
import com.talnonia.android.util.ZenDeskUtil;
import com.talnonia.android.util.webview.LBWebChromeClient;
import com.talnonia.android.util.webview.LBWebViewClient;
import com.talnonia.android.util.webview.WebViewManager;
import com.talnonia.android.widget.StatusLayout;
import com.talnonia.android.widget.TitleBar;
import com.talnonia.android.widget.WebViewLayout;

import zendesk.chat.Chat;
import zendesk.chat.ChatProvider;
import zendesk.chat.ProfileProvider;
import zendesk.chat.VisitorInfo;

public class SolvvyActivity extends BaseActivity {
    private static final String TAG = "SolvvyActivity=====>";
    /**
     * The injected bridge script calls the Java objects by these two names, and onDestroy removes
     * them by the same names, so all three places must agree.
     */
    private static final String HANDLER_NAME = "supportOptionHandler";
    private static final String EXIT_HANDLER_NAME = "exitHandler";
    private SoftKeyBoardListener keyBoardListener;
    /**
     * Intent extra holding the page address read in onInit.
     */
    public static final String URL_KEY = "url";

    private WebView webView;
    private LBWebChromeClient webChromeClient;
    /**
     * Scripts are injected only for loads whose URL equals this exactly, so redirects and other
     * pages get no config or bridge.
     */
    private String baseUrl;
    private String mEmail;
    private String mName;
    private WebViewManager manager;
    private WebViewLayout webViewLayout;

    @Override
    public void initView() {
        super.initView();
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.showTitleBar(false);
        webViewLayout = findViewById(R.id.webViewLayout);
        webView = webViewLayout.getWebView();
        // The error view's retry reloads the current page rather than the base URL.
        webViewLayout.setOnErrorClick(v -> webView.reload());
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        Object email = UserUtil.getInfoDetailByKey("email");
        Object name = UserUtil.getInfoDetailByKey("name");
        // Missing or empty user values become "", so the page config and the chat profile never
        // get null.
        mEmail = TextUtils.isEmpty((String) email) ? "" : (String) email;
        mName = TextUtils.isEmpty((String) name) ? "" : (String) name;
        baseUrl = getIntent().getStringExtra(URL_KEY);
        initWebViewManager();
        manager.loadUrl(baseUrl);

        initZenDesk();
        keyBoardListener = new SoftKeyBoardListener();
    }

    private void initZenDesk() {
        // Sets the chat visitor's name and email and a fixed department, with no completion
        // callbacks; the live chat button opens chat with no prefilled question.
        ProfileProvider profileProvider = Chat.INSTANCE.providers().profileProvider();
        ChatProvider chatProvider = Chat.INSTANCE.providers().chatProvider();
        profileProvider.setVisitorInfo(VisitorInfo.builder().withName(mName).withEmail(mEmail).build(), null);
        chatProvider.setDepartment("blush-mark", null);
        findViewById(R.id.btn_livechat).setOnClickListener(v -> ZenDeskUtil.showChatView(SolvvyActivity.this, null));
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal.
     */
    private static String escapeJs(String value) {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled again; a name like O'Neil becomes O\'Neil.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void initWebViewManager() {
        manager = new WebViewManager(webView);
        manager.initWebView();
        // Both handler objects are registered before any page loads, so the bridge script injected
        // later can call them.
        manager.addJavascriptInterface(new SupportOptionHandler(), HANDLER_NAME);
        manager.addJavascriptInterface(new ExitHandler(), EXIT_HANDLER_NAME);
        webChromeClient = new LBWebChromeClient(this);
        manager.setWebChromeClient(webChromeClient);
        manager.setWebViewClient(new LBWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                L.v(TAG + "onPageStarted: " + url);
                // Every page start shows the loading state, and each finish clears it.
                webViewLayout.setStatus(StatusLayout.Status.Loading);
                if (url != null && url.equals(baseUrl)) {
                    // Runs at page start so the config exists before the page's own scripts read
                    // it; the "||" keeps any config the page already set.
                    String solvvyConfig = "javascript: window.solvvyConfig = window.solvvyConfig || {" +
                            " email : '" + escapeJs(mEmail) + "'," +
                            "name : '" + escapeJs(mName) + "'," +
                            "darkMode : true};" +
                            "window.solvvy = window.solvvy || {};";
                    view.loadUrl(solvvyConfig);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                L.v(TAG + "onPageFinished: " + url);
                webViewLayout.setStatus(StatusLayout.Status.None);
                if (url != null && url.equals(baseUrl)) {
                    // After load, window.solvvy.native is replaced with two handler objects whose
                    // handle functions forward to the Java interfaces, so page calls reach
                    // SupportOptionHandler and ExitHandler.
                    String nativeBridge = "javascript: " +
                            "window.solvvy = window.solvvy || {};" +
                            "window.solvvy.native = window.solvvy.native || {};" +
                            "window.solvvy.native = {" +
                            " androidSupportOptionHandler: {}, " +
                            "androidExitHandler: {} " +
                            "};" +
                            "window.solvvy.native.androidSupportOptionHandler.handle = function(option, question) { " +
                            HANDLER_NAME + ".handleSupportOption(option, question); " +
                            "};" +
                            "window.solvvy.native.androidExitHandler.handle = function() { " +
                            EXIT_HANDLER_NAME + ".handleExit(); " +
                            "};";
                    view.loadUrl(nativeBridge);
                }
            }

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
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeStatusBarTextColor(true);
        // While the keyboard is up, the layout's bottom margin equals the keyboard height so the
        // page stays visible, and it returns to 0 when the keyboard closes; the cast needs a
        // LinearLayout parent.
        keyBoardListener.addListener(getWindow(), (isKeyBoardUp, height) -> {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webViewLayout.getLayoutParams();
            layoutParams.bottomMargin = !isKeyBoardUp ? 0 : height;
            webViewLayout.setLayoutParams(layoutParams);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (keyBoardListener != null) {
            // Removing the listener on pause pairs with adding it in onResume, so resuming again
            // does not stack listeners.
            keyBoardListener.removeListener();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                // 如果 WebView 为非空，并且 WebView 有返回历史记录（即可以返回上一个页面）
                // 则返回到上一个 WebView 页面并消耗返回事件
                webView.goBack();
                // 返回事件被消耗，不调用 super.onKeyDown
                return true;
            }
        }

        // 否则执行默认的返回逻辑
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The JavaScript interfaces are detached before teardown so the page can no longer
            // call into this activity.
            webView.removeJavascriptInterface(HANDLER_NAME);
            webView.removeJavascriptInterface(EXIT_HANDLER_NAME);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webChromeClient != null) {
            // Passes activity results on to the chrome client, so results of activities it started
            // reach it.
            webChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_solvvy;
    }


    private class SupportOptionHandler {
        @JavascriptInterface
        public void handleSupportOption(String supportOption, String userQuestion) {
            L.v(TAG + "handleSupportOption    supportOption: " + supportOption + "   userQuestion: " + userQuestion);
            // JavaScript interface methods run on a WebView background thread, so the chat screen
            // is opened on the UI thread.
            SolvvyActivity.this.runOnUiThread(() -> {
                // Chat opens, with the user's question passed along, for "mobile chat" or any
                // option containing "chat"; any other option only gets logged.
                if (TextUtils.equals("mobile chat", supportOption) || (!TextUtils.isEmpty(supportOption) && supportOption.contains("chat"))) {
                    ZenDeskUtil.showChatView(SolvvyActivity.this, userQuestion);
                }
            });
        }
    }

    private class ExitHandler {
        @JavascriptInterface
        public void handleExit() {
            L.v(TAG + "handleExit : ");
            // Called from the page's exit handler; it closes the activity however deep the WebView
            // history is.
            finish();
        }
    }
}

/*
 * Exposes RNWebView to React Native as the "AndroidWebView" component. createViewInstance builds
 * each view with fixed zoom settings, and the @ReactProp setters map JS props onto WebSettings or
 * onto a page load. addEventEmitters then attaches a JavaScript bridge, a page client, a chrome
 * client and a lifecycle listener, and each of them turns its callbacks into direct events keyed
 * by the view id. getExportedCustomDirectEventTypeConstants ties those event names to JS callback
 * props, and commands arrive by number or by name and all end in the string form of
 * receiveCommand.
 */
package com.talnonia.android.widget.rnwebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talnonia.android.base.BMApplication;
import com.talnonia.android.util.CookieUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.webview.JavaScriptBridge;
import com.talnonia.android.util.webview.LBWebChromeClient;
import com.talnonia.android.util.webview.LBWebViewClient;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * ReactNative内置webview管理类
 */
public class RNWebViewManager extends SimpleViewManager<RNWebView> implements ActivityEventListener {

    /**
     * getName returns this, and it is the name under which JS finds this component.
     */
    public static final String REACT_CLASS = "AndroidWebView";

    /**
     * Native event names; getExportedCustomDirectEventTypeConstants maps each one to its JS prop
     * name.
     */
    private static final String EVENT_POSTMESSAGE = "AndroidWebView.PostMessageEvent";
    private static final String EVENT_JAVASCRIPT = "AndroidWebView.JavascriptEvent";
    private static final String EVENT_WEBVIEWLIFECYCLE = "AndroidWebView.WebViewLifecycleEvent";
    private static final String EVENT_PROGRESSCHANGED = "AndroidWebView.ProgressChangedEvent";
    private static final String EVENT_RECEIVEDTITLE = "AndroidWebView.ReceivedTitleEvent";
    private static final String EVENT_SHOULDOVERRIDEURLLOADING = "AndroidWebView.ShouldOverrideUrlLoadingEvent";
    private static final String EVENT_PAGESTARTED = "AndroidWebView.PageStartedEvent";
    private static final String EVENT_PAGEFINISHED = "AndroidWebView.PageFinishedEvent";
    private static final String EVENT_PAGEFAILED = "AndroidWebView.PageFailedEvent";

    private static final String REGISTRATION_NAME = "registrationName";

    /**
     * Shared by every view this manager creates; it is reassigned on each createViewInstance and
     * read by every event callback.
     */
    private RCTEventEmitter mEventEmitter;
    /**
     * The chrome client that onActivityResult forwards to: either the one set on the most recently
     * wired view or the one whose file chooser opened last.
     */
    private LBWebChromeClient webChromeClient;

    public RNWebViewManager(ReactApplicationContext reactContext) {
        super();
        // This registration is what makes React Native call onActivityResult and onNewIntent on
        // this manager.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RNWebView createViewInstance(ThemedReactContext reactContext) {
        // React Native calls addEventEmitters after this method, and the callbacks it installs use
        // this emitter.
        mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        // Built on the application context rather than on the themed context that was passed in.
        RNWebView webView = new RNWebView(reactContext.getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // These are defaults applied before any props; the scalesPageToFit prop can later reverse
        // the wide-viewport setting.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);//支持缩放，默认为true
        webSettings.setUseWideViewPort(false);//设置此属性，可任意比例缩放。大视图模式

        return webView;
    }

    @ReactProp(name = "url")
    public void setUrl(RNWebView webView, String url) {
        // Every change of the url prop starts a new load.
        webView.loadUrl(url);
    }

    @ReactProp(name = "urlWithParams")
    public void setUrlWithParams(RNWebView webView, ReadableMap params) {
        // When the url key is missing, url is null, and that null is still passed to the cookie
        // sync and to the load.
        String url = params.hasKey("url") ? params.getString("url") : null;
        if (params.hasKey("cookie")) {
            ReadableMap cookieMap = params.getMap("cookie");
            if (cookieMap != null) {
                Map<String, Object> cookieHashMap = cookieMap.toHashMap();
                // The cookies are synced for the target url before loadUrl runs below.
                CookieUtil.syncCookie(url, (Map) cookieHashMap);
            }
        }

        // Stays null when the params carry no header map.
        Map headerMap = null;
        if (params.hasKey("header")) {
            ReadableMap header = params.getMap("header");
            if (header != null) {
                headerMap = header.toHashMap();
            }
        }
        webView.loadUrl(url, headerMap);
    }

    @ReactProp(name = "javaScriptEnabled")
    public void setJavaScriptEnabled(WebView webView, boolean enabled) {
        webView.getSettings().setJavaScriptEnabled(enabled);
    }

    @ReactProp(name = "scalesPageToFit")
    public void setScalesPageToFit(WebView webView, boolean enabled) {
        // The mapping is inverted: scalesPageToFit true turns the wide viewport off, and false
        // turns it on.
        webView.getSettings().setUseWideViewPort(!enabled);
    }

    /**
     * Sets whether Dom storage API is enabled.
     */
    @ReactProp(name = "domStorageEnabled")
    public void setDomStorageEnabled(WebView webView, boolean enabled) {
        webView.getSettings().setDomStorageEnabled(enabled);
    }

    /**
     * Sets the user-agent for the WebView.
     */
    @ReactProp(name = "userAgent")
    public void setUserAgent(WebView webView, String userAgent) {
        // A null or empty value keeps whatever user agent is already set.
        if (!TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }
    }

    /**
     * Sets whether media playback requires a user gesture.
     */
    @ReactProp(name = "mediaPlaybackRequiresUserAction")
    public void setMediaPlaybackRequiresUserAction(WebView webView, boolean enabled) {
        // Below API 17 this prop is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(enabled);
        }
    }

    @ReactProp(name = "allowUniversalAccessFromFileURLs")
    public void setAllowUniversalAccessFromFileURLs(WebView webView, boolean allow) {
        webView.getSettings().setAllowUniversalAccessFromFileURLs(allow);
    }

    /**
     * Sets mixed content mode.
     */
    @ReactProp(name = "mixedContentMode")
    public void setMixedContentMode(WebView webView, String mixedContentMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null or "never" value blocks mixed content, and "always" or "compatibility"
            // selects the matching mode. Any other string leaves the setting unchanged, and below
            // API 21 nothing changes at all.
            if (mixedContentMode == null || "never".equals(mixedContentMode)) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            } else if ("always".equals(mixedContentMode)) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            } else if ("compatibility".equals(mixedContentMode)) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }
    }

    /**
     * Sets whether hardware acceleration is enabled.
     */
    @ReactProp(name = "enableHardwareAccelerated")
    public void setEnableHardwareAccelerated(WebView webView, boolean enabled) {
        // A false value forces a software layer instead of leaving the default layer type.
        webView.setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void addEventEmitters(
            ThemedReactContext reactContext, final RNWebView webView) {
        // Each message from page script becomes a direct event on this view. A method named
        // postMessage, matched without regard to case, gets its own event that omits the name; for
        // example, ("PostMessage", "{...}") goes out as PostMessageEvent carrying only paramJson.
        webView.addJavascriptInterface(new JavaScriptBridge() {
            @Override
            public boolean interceptionPostMessage(String methodName, String paramJson) {
                if ("postMessage".equalsIgnoreCase(methodName)) {
                    WritableMap event = Arguments.createMap();
                    event.putString("paramJson", paramJson);
                    mEventEmitter.receiveEvent(webView.getId(), EVENT_POSTMESSAGE, event);
                } else {
                    //JS给native响应
                    WritableMap event = Arguments.createMap();
                    event.putString("methodName", methodName);
                    event.putString("paramJson", paramJson);
                    // Any other method name goes out as JavascriptEvent with both the name and the
                    // JSON, so the JS side can dispatch on the name.
                    mEventEmitter.receiveEvent(webView.getId(), EVENT_JAVASCRIPT, event);
                }
                return true;
            }
        });
        webView.setWebViewClient(new LBWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.v("WebView  shouldOverrideUrlLoading========>url: " + url);
                // An empty url produces no event and is left for the WebView to load.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                WritableMap event = Arguments.createMap();
                event.putString("url", url);
                // This event only informs JS about the navigation; super still decides whether the
                // load is overridden.
                mEventEmitter.receiveEvent(webView.getId(), EVENT_SHOULDOVERRIDEURLLOADING, event);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favIcon) {
                super.onPageStarted(webView, url, favIcon);
                WritableMap event = Arguments.createMap();
                event.putString("url", url);
                // Back and forward availability is read when the page starts and read again when
                // it finishes.
                event.putBoolean("canGoBack", view.canGoBack());
                event.putBoolean("canGoForward", view.canGoForward());
                mEventEmitter.receiveEvent(webView.getId(), EVENT_PAGESTARTED, event);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WritableMap event = Arguments.createMap();
                event.putString("url", url);
                event.putBoolean("canGoBack", view.canGoBack());
                event.putBoolean("canGoForward", view.canGoForward());
                mEventEmitter.receiveEvent(webView.getId(), EVENT_PAGEFINISHED, event);
            }

            @Override
            public void onReceivedError(WebView view, int code, String description, String url) {
                super.onReceivedError(view, code, description, url);
                WritableMap event = Arguments.createMap();
                event.putString("url", url);
                event.putString("message", description);
                // Only this legacy callback sends PageFailedEvent; the newer overload below
                // funnels main-frame errors into it.
                mEventEmitter.receiveEvent(webView.getId(), EVENT_PAGEFAILED, event);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Not passed to super, which would forward a main-frame error to the overload
                // above a second time.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !request.isForMainFrame()) {
                    // Only care about errors in the main page for the time being
                    return;
                }
                String url = request != null && request.getUrl() != null ? request.getUrl().toString() : null;
                String message = error != null && error.getDescription() != null ? error.getDescription().toString() : null;
                // A missing url or description becomes null and a missing error becomes code 0
                // before the call is handed to the legacy overload.
                int code = error != null ? error.getErrorCode() : 0;
                onReceivedError(view, code, message, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    String requestUrl = request.getUrl().toString();
                    String imageName = requestUrl.substring(requestUrl.lastIndexOf("/") + 1, requestUrl.length());
                    // Only names listed in the web_images asset folder are served locally; every
                    // other request falls through to super.
                    if (Arrays.asList(BMApplication.getInstance().getAssets().list("web_images")).contains(imageName)) {
                        L.v("webview使用本地图片====>" + imageName);
                        WebResourceResponse response;
                        InputStream imgInputStream = null;
                        try {
                            imgInputStream = BMApplication.getInstance().getAssets().open("web_images/" + imageName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The MIME type comes from the suffix: a name ending in gif is served as
                        // image/gif and anything else as image/png.
                        if (imageName.endsWith("gif")) {
                            response = new WebResourceResponse("image/gif", "utf-8", imgInputStream);
                        } else {
                            response = new WebResourceResponse("image/png", "utf-8", imgInputStream);
                        }
                        return response;
                    }

                } catch (Exception e) {
                    // If the lookup throws, for example because the request has no url, the
                    // request falls back to the normal super handling.
                    e.printStackTrace();
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        // The field keeps this client so that onActivityResult can reach it; the next view this
        // manager wires overwrites it.
        webView.setWebChromeClient(webChromeClient = new LBWebChromeClient(reactContext.getCurrentActivity()) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                WritableMap event = Arguments.createMap();
                // newProgress is the WebView's loading percentage, from 0 to 100.
                event.putInt("progress", newProgress);
                mEventEmitter.receiveEvent(webView.getId(), EVENT_PROGRESSCHANGED, event);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                WritableMap event = Arguments.createMap();
                event.putString("title", title);
                mEventEmitter.receiveEvent(webView.getId(), EVENT_RECEIVEDTITLE, event);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The chooser's result goes to the view that opened it.
                webChromeClient = this;
                return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
            }
        });

        // Connects RNWebView's resume, pause and destroy overrides to WebViewLifecycleEvent on the
        // JS side.
        webView.setOnWebViewLifecycleListener(new RNWebView.OnWebViewLifecycleListener() {
            @Override
            public void onWebViewLifecycle(String lifeCycle) {
                WritableMap event = Arguments.createMap();
                event.putString("lifeCycle", lifeCycle);
                mEventEmitter.receiveEvent(webView.getId(), EVENT_WEBVIEWLIFECYCLE, event);
            }
        });
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps each native event name to the JS prop that receives it; for example,
        // EVENT_PAGEFINISHED reaches onPageFinished.
        return MapBuilder.<String, Object>builder()
                .put(EVENT_POSTMESSAGE, MapBuilder.of(REGISTRATION_NAME, "onPostMessage"))
                .put(EVENT_JAVASCRIPT, MapBuilder.of(REGISTRATION_NAME, "onJavascript"))
                .put(EVENT_WEBVIEWLIFECYCLE, MapBuilder.of(REGISTRATION_NAME, "onWebViewLifecycle"))
                .put(EVENT_PROGRESSCHANGED, MapBuilder.of(REGISTRATION_NAME, "onProgressChanged"))
                .put(EVENT_RECEIVEDTITLE, MapBuilder.of(REGISTRATION_NAME, "onReceivedTitle"))
                .put(EVENT_SHOULDOVERRIDEURLLOADING, MapBuilder.of(REGISTRATION_NAME, "onShouldOverrideUrlLoading"))
                .put(EVENT_PAGESTARTED, MapBuilder.of(REGISTRATION_NAME, "onPageStarted"))
                .put(EVENT_PAGEFINISHED, MapBuilder.of(REGISTRATION_NAME, "onPageFinished"))
                .put(EVENT_PAGEFAILED, MapBuilder.of(REGISTRATION_NAME, "onPageFailed"))
                .build();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // These ids must match the cases in the int form of receiveCommand below.
        return MapBuilder.of("callJsMethod", 1,
                "reload", 2,
                "goBack", 3,
                "goForward", 4);
    }

    @Override
    public void receiveCommand(RNWebView root, int commandId, ReadableArray args) {
        String commandStr;
        // Numeric ids are turned into command names so that both overloads share one
        // implementation; for example, 3 becomes "goBack" and ends in root.goBack().
        switch (commandId) {
            case 1:
                commandStr = "callJsMethod";
                break;
            case 2:
                commandStr = "reload";
                break;
            case 3:
                commandStr = "goBack";
                break;
            case 4:
                commandStr = "goForward";
                break;
            default:
                // Unknown ids become an empty name, which the string overload returns on without
                // doing anything.
                commandStr = "";
                break;
        }
        receiveCommand(root, commandStr, args);
    }

    //根据String指令执行相应的操作
    @Override
    public void receiveCommand(RNWebView root, String commandId, ReadableArray args) {
        if (TextUtils.isEmpty(commandId)) {
            return;
        }
        // A command name that matches no case falls through without effect.
        switch (commandId) {
            case "callJsMethod":
                String js = null;
                // The script is the first argument; for example, "init()" runs as the url
                // "javascript:init()". A missing or empty argument does nothing.
                if (args != null && args.size() > 0) {
                    js = args.getString(0);
                }
                if (!TextUtils.isEmpty(js)) {
                    root.loadUrl("javascript:".concat(js));
                }
                break;
            case "reload":
                root.reload();
                break;
            case "goBack":
                root.goBack();
                break;
            case "goForward":
                root.goForward();
                break;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Stays null until addEventEmitters has wired a view, and results that arrive before then
        // are dropped.
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Left empty; the method exists only because ActivityEventListener requires it.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }
}

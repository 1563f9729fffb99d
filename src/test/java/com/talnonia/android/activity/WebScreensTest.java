package com.talnonia.android.activity;

import static com.talnonia.android.module.ModuleHost.invoke;
import static com.talnonia.android.module.ModuleHost.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talnonia.android.R;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.bean.UserInfo;
import com.talnonia.android.module.RNPaypalModule;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.util.ApiUrlUtil;
import com.talnonia.android.util.CountryUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.UserUtil;
import com.talnonia.android.widget.StatusLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zendesk.chat.Chat;
import zendesk.messaging.MessagingActivity;

/** The web page, the shared WebView setup, the support page and PayPal web checkout. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @After
    public void tearDown() {
        // Clears the user that the Solvvy test signs in, so later tests start signed out.
        UserUtil.setUserInfo(null);
    }

    /**
     * Returns a plain, fully set-up Activity that serves only as the launcher; its shadow records
     * the intents started from it.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Fails if the router or module targeted another class, then builds the activity from that
     * same intent and runs it through setup().
     */
    private static <T extends Activity> T open(Class<T> clazz, Intent intent) {
        assertEquals(clazz.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * Tests read this to tell whether the error view is showing (Error) or hidden (None).
     */
    private static StatusLayout.Status status(Activity activity) {
        return ((StatusLayout) activity.findViewById(R.id.statusLayout)).getStatus();
    }

    @Test
    public void webRouteLoadsDecodedUrlAndRetriesAfterError() {
        Activity from = host();
        // The url parameter is percent-encoded once, so %2520 becomes %20 after the single decode,
        // giving the q=a%20b asserted below.
        RouterUtil.router(from, "talnonia://www.talnonia.com/web?url="
                + "https%3A%2F%2Fm.example.test%2Fhelp%3Fq%3Da%2520b");
        // getNextStartedActivity pops the intent the router started from the host.
        WebActivity activity = open(WebActivity.class, shadowOf(from).getNextStartedActivity());
        // Lets any work posted to the main thread run before the last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = webView(activity);
        // the router decodes the query once; WebViewManager loads the URL as it comes
        assertEquals("https://m.example.test/help?q=a%20b", shadowOf(webView).getLastLoadedUrl());

        // shared setup: settings, user agent suffix and the country cookie
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // Accepts any base agent followed by " LebbayApp/<version> (<text>; Android
        // <package>/<version>; Scale/<number>)", with the app's real package name.
        assertTrue(webView.getSettings().getUserAgentString().matches(".* LebbayApp/\\S+ \\(.+; Android "
                + activity.getPackageName() + "/\\S+; Scale/[0-9.]+\\)"));
        // The cookie must be readable for ApiUrlUtil.COOKIE_URL and carry the current country
        // code.
        assertTrue(CookieManager.getInstance().getCookie(ApiUrlUtil.COOKIE_URL)
                .contains("country-code=" + CountryUtil.getCountryCode()));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // a page's alert or confirm gets the WebView's own dialog; a server's login request is cancelled
        assertFalse(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "https://m.example.test/help", "Saved", null));
        assertFalse(shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "https://m.example.test/help", "Delete?", null));
        // A one-element array, because the anonymous handler cannot assign a captured local.
        boolean[] cancelled = {false};
        client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override public void cancel() { cancelled[0] = true; }
        }, "m.example.test", "shop");
        assertTrue(cancelled[0]);
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; a failed main page switches the layout to
        // Error.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://m.example.test/help");
        assertEquals(StatusLayout.Status.Error, status(activity));
        // Starting a new load hides the error view again.
        client.onPageStarted(webView, "https://m.example.test/help", null);
        assertEquals(StatusLayout.Status.None, status(activity));
        // An error on the logo request, built by request(..., false), leaves the status at None,
        // so a failed image does not blank the page.
        client.onReceivedError(webView, request("https://m.example.test/help/logo.png", false), null);
        assertEquals(StatusLayout.Status.None, status(activity));

        // Shows the error again so that the retry path can be checked.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://m.example.test/help");
        ((StatusLayout) activity.findViewById(R.id.statusLayout)).getChildAt(0).performClick();
        // Clicking the layout's first child hides the error and reloads the WebView exactly once.
        assertEquals(StatusLayout.Status.None, status(activity));
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // <input type=file>: the picked file goes back to the page
        List<Uri[]> picked = new ArrayList<>();
        // Returning true tells the WebView the client owns the callback; picked::add stands in as
        // the ValueCallback<Uri[]>.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::add, new FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        }));
        // The chooser is started for result with the intent from createIntent, ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        File file = new File(activity.getCacheDir(), "photo.jpg");
        // Only the data Uri is handed back; the file itself never has to exist.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(1, picked.size());
        assertEquals(Uri.fromFile(file), picked.get(0)[0]);
    }

    @Test
    public void solvvyInjectsConfigAndHandlesSupportOptionAndExit() throws Exception {
        // The apostrophe in the name checks escaping: it must come out as 'O\'Neil' inside the
        // injected script.
        UserUtil.setUserInfo(JsonUtil.fromJson("{\"token\":\"t1\",\"info\":{\"email\":\"o@example.test\",\"name\":\"O'Neil\"}}",
                UserInfo.class));
        Activity from = host();
        String url = "https://support.example.test/solvvy";
        RouterUtil.router(from, "talnonia://www.talnonia.com/solvvy/web?url=" + url);
        SolvvyActivity activity = open(SolvvyActivity.class, shadowOf(from).getNextStartedActivity());
        WebView webView = webView(activity);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Starting the loaded URL injects the config through a javascript: load, taking email and
        // name from the stored user and setting darkMode to true.
        client.onPageStarted(webView, url, null);
        assertEquals("javascript: window.solvvyConfig = window.solvvyConfig || { email : 'o@example.test',"
                + "name : 'O\\'Neil',darkMode : true};window.solvvy = window.solvvy || {};", shadowOf(webView).getLastLoadedUrl());
        // After the page finishes, the last load is the bridge script that wires the page to the
        // two handlers.
        client.onPageFinished(webView, url);
        client.onReceivedError(webView, request(url + "/logo.png", false), null);
        assertEquals(StatusLayout.Status.None, status(activity));
        // Kept so the next step can show that a later navigation does not inject again.
        String bridge = shadowOf(webView).getLastLoadedUrl();
        assertTrue(bridge.contains("supportOptionHandler.handleSupportOption(option, question)")
                && bridge.contains("exitHandler.handleExit()"));
        // a later navigation inside the page is left alone
        client.onPageStarted(webView, url + "/next", null);
        assertEquals(bridge, shadowOf(webView).getLastLoadedUrl());

        // Fetches the handler registered under the same name the bridge script calls.
        Object support = shadowOf(webView).getJavascriptInterface("supportOptionHandler");
        invoke(support, "handleSupportOption", "email us", "where is my order?");
        // Idling lets any work the handler posts to the main thread run before the check; "email
        // us" starts no screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        invoke(support, "handleSupportOption", "live chat", "where is my order?");
        shadowOf(Looper.getMainLooper()).idle();
        // "live chat" opens the messaging screen and sends the question as the latest chat
        // message.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        List<String> sent = Chat.INSTANCE.providers().chatProvider().getSentMessages();
        assertEquals("where is my order?", sent.get(sent.size() - 1));

        assertFalse(activity.isFinishing());
        // Calling the exit handler from the page finishes the activity.
        invoke(shadowOf(webView).getJavascriptInterface("exitHandler"), "handleExit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paypalPayResolvesWithTheCallbackUrl() {
        Activity from = host();
        ReactApplicationContext context = new ReactApplicationContext(BMApplication.getInstance());
        context.onHostResume(from);
        RNPaypalModule module = new RNPaypalModule(context);
        List<Object> resolved = new ArrayList<>();
        List<Object> rejected = new ArrayList<>();
        // PromiseImpl hands its callbacks the argument array; this resolve keeps only the first
        // element.
        module.pay(JavaOnlyMap.of("url", "https://pay.example.test/checkout", "callbackScheme", "shopapp://paypal"),
                new PromiseImpl(args -> resolved.add(args[0]), args -> rejected.add(args[0])));

        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        PaypalActivity activity = open(PaypalActivity.class, started.intent);
        WebView webView = webView(activity);
        assertEquals("https://pay.example.test/checkout", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Ordinary https pages inside the checkout load in the WebView and the screen stays open.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pay.example.test/approve"));
        assertFalse(activity.isFinishing());
        // A URL starting with the callback scheme is intercepted and finishes the screen.
        assertTrue(client.shouldOverrideUrlLoading(webView, "shopapp://paypal?token=EC-1&PayerID=P9"));
        assertTrue(activity.isFinishing());

        ShadowActivity result = shadowOf(activity);
        // Feeds PaypalActivity's result back to the host with the original request code; the
        // promise resolves with the full callback URL.
        context.onActivityResult(from, started.requestCode, result.getResultCode(), result.getResultIntent());
        assertEquals(List.of("shopapp://paypal?token=EC-1&PayerID=P9"), resolved);

        // closing the page instead leaves no callback: the next pay rejects
        module.pay(JavaOnlyMap.of("url", "https://pay.example.test/checkout", "callbackScheme", "shopapp://paypal"),
                new PromiseImpl(args -> resolved.add(args[0]), args -> rejected.add(args)));
        started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(started);
        // A cancelled result with no data rejects the promise and leaves resolved unchanged at
        // one.
        context.onActivityResult(from, started.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(1, resolved.size());
        assertEquals(1, rejected.size());

        // no url: rejected at once
        module.pay(JavaOnlyMap.of(), new PromiseImpl(args -> resolved.add(args[0]), args -> rejected.add(args)));
        assertEquals(2, rejected.size());
    }
}

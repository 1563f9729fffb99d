/*
 * Calls the RN bridge module and the 3-D Secure module from an open RN screen and checks the
 * Android side of each call: analytics hits, sign-in, PayPal, 3-D Secure, Afterpay, card scans,
 * tab-bar and launcher badges, printing, file copies, calendar events and launching other apps.
 * Outside services are replaced by Robolectric shadows that record into the shared events list, or
 * by local HttpServer instances that serve canned gateway answers. Activity results are handed
 * back through answer so they reach the module the way the screen receives them, and promises and
 * callbacks are awaited through TestPromise and ModuleHost.Calls. setUp starts a fresh RN context
 * and clears the recordings; tearDown destroys the instance.
 */
package com.talnonia.android.module;

import static com.talnonia.android.module.ModuleHost.array;
import static com.talnonia.android.module.ModuleHost.call;
import static com.talnonia.android.module.ModuleHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.afterpay.android.Afterpay;
import com.afterpay.android.CancellationStatus;
import com.afterpay.android.view.AfterpayCheckoutActivity;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.braintreepayments.api.ThreeDSecureActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.talnonia.android.R;
import com.talnonia.android.activity.RNActivity;
import com.talnonia.android.activity.RNPayActivity;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.util.FileUtil;
import com.talnonia.android.util.StatisticUtil;
import com.talnonia.android.widget.navigation.BMNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import standin.rn.JsCalls;

/** The bridge module (and 3-D Secure) called from an RN screen of the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HttpModulesTest.ShadowAppsFlyer.class, BridgeModuleTest.ShadowLinkGenerator.class,
        BridgeModuleTest.ShadowAppEventsLogger.class, BridgeModuleTest.ShadowFirebaseAnalytics.class,
        BridgeModuleTest.ShadowPrintManager.class},
        instrumentedPackages = {"com.appsflyer", "com.facebook.appevents", "com.google.firebase.analytics"})
public class BridgeModuleTest {
    // Static because shadow instances are created by Robolectric and cannot be handed a list; each
    // entry starts with a source tag ("facebook" or "firebase") followed by the logged arguments.
    static final List<Object[]> events = new ArrayList<>();

    /** AppsFlyer's OneLink service cannot be reached: it answers with the long link built on the device. */
    @Implements(value = LinkGenerator.class, isInAndroidSdk = false)
    public static class ShadowLinkGenerator {
        @RealObject
        LinkGenerator real;

        /**
         * Answers the listener at once with the link the real generator builds on the device, so
         * no network call is made.
         */
        @Implementation
        protected void generateLink(Context context, CreateOneLinkHttpTask.ResponseListener listener) {
            listener.onResponse(real.generateLink());
        }
    }

    /** Facebook's and Firebase's servers cannot be reached: what the app logs is recorded. */
    @Implements(className = "com.facebook.appevents.AppEventsLoggerImpl", isInAndroidSdk = false)
    public static class ShadowAppEventsLogger {
        @Implementation
        protected void logEvent(String name, Double value, Bundle parameters, boolean implicit, UUID session) {
            // Records the name, value and parameters; the implicit flag and the session are not
            // kept.
            events.add(new Object[]{"facebook", name, value, parameters});
        }
    }

    /** The print spooler: it takes the document from the app's adapter. */
    @Implements(PrintManager.class)
    public static class ShadowPrintManager {
        /**
         * The adapter given to the last print call, used by the print test to drive onWrite; print
         * itself returns no job.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            return null;
        }
    }

    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        @Implementation
        protected void logEvent(String name, Bundle parameters) {
            // Records the event name and its parameter bundle under the "firebase" tag.
            events.add(new Object[]{"firebase", name, parameters});
        }
    }

    private ReactApplicationContext context;
    private RNBridgeModule bridge;

    @Before
    public void setUp() throws Exception {
        // Both recordings are static and would otherwise carry entries over from an earlier test.
        events.clear();
        HttpModulesTest.appsFlyerEvents.clear();
        context = ModuleHost.start();
        // The bridge module is looked up by the name it is registered under.
        bridge = ModuleHost.module(context, "bridge");
    }

    @After
    public void tearDown() {
        RNInstanceManager.destroy();
    }

    /** What the screen started for a result, then the answer it gets back, delivered as Android does. */
    private static Intent answer(Activity screen, int resultCode, Intent data) {
        // Takes the next activity the screen started for a result and hands it the given answer,
        // then idles so the module's result handling runs before this returns. The started intent
        // is returned so tests can check what was launched.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(started.intent, resultCode, data);
        ModuleHost.idle();
        return started.intent;
    }

    @Test
    public void trackSendsEachTypeToItsServiceAndFacebookEventsWithTheirValue() throws Exception {
        BlockingQueue<String> hits = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer ga = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ga.createContext("/", exchange -> {
            hits.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        ga.start();
        String gaUrl = ReflectionHelpers.getStaticField(StatisticUtil.class, "GA_URL");
        // GA_URL is pointed at the local server and restored after the hit arrives.
        ReflectionHelpers.setStaticField(StatisticUtil.class, "GA_URL", "http://127.0.0.1:" + ga.getAddress().getPort() + "/collect");
        // Events logged while the server was being set up are dropped, so only those from the
        // calls below are compared.
        events.clear();
        call(context, () -> {
            bridge.track(map("type", 0, "key", "af_view", "value", "v0"));
            bridge.track(map("type", 1, "key", "ga_view", "value", "v1"));
            bridge.track(map("type", 2, "key", "fb_view", "value", map("item", "i2")));
            // Type 3 is expected to reach no service.
            bridge.track(map("type", 3, "key", "dropped", "value", "x"));
            bridge.trackFacebook(map("event", "ViewContent", "value", 3.5, "parameters", map("id", "g1")));
            bridge.trackFacebookPurchase(map("currency", "EUR", "revenue", 20.0, "parameters", map("order", "o1")));
            // A zero revenue is expected to log no purchase.
            bridge.trackFacebookPurchase(map("currency", "EUR", "revenue", 0.0));
        });
        assertEquals("af_view", HttpModulesTest.appsFlyerEvents.get(0)[0]);
        // Only the type-0 event reached AppsFlyer.
        assertEquals(1, HttpModulesTest.appsFlyerEvents.size());
        // The GA hit is sent off the main thread, so the test waits up to 20 seconds for it.
        String hit = hits.poll(20, TimeUnit.SECONDS);
        ga.stop(0);
        ReflectionHelpers.setStaticField(StatisticUtil.class, "GA_URL", gaUrl);
        // The hit's body carries the key as el and the value as ev.
        assertTrue(hit, hit.contains("el=ga_view") && hit.contains("ev=v1"));
        // The type-2 event went to Firebase with its value map turned into a bundle.
        Object[] firebase = events.stream().filter(e -> e[0].equals("firebase")).findFirst().get();
        assertEquals("fb_view", firebase[1]);
        assertEquals("i2", ((Bundle) firebase[2]).getString("item"));

        // Facebook: the event with its value, and a purchase only for a positive revenue.
        List<String> facebook = events.stream().filter(e -> e[0].equals("facebook") && !((String) e[1]).startsWith("fb_mobile_activate"))
                .map(e -> e[1] + " " + e[2] + " " + ((Bundle) e[3]).getString("id") + " " + ((Bundle) e[3]).getString("fb_currency")
                        + " " + ((Bundle) e[3]).getString("order")).collect(Collectors.toList());
        // The SDK's own activation events are left out; each remaining event is written as "name
        // value id currency order", so ViewContent with 3.5 and id g1 gives "ViewContent 3.5 g1
        // null null".
        assertEquals(List.of("ViewContent 3.5 g1 null null", "fb_mobile_purchase 20.0 null EUR o1"), facebook);
    }

    @Test
    public void oneLinkAnswersWithTheInviteLink() throws Exception {
        ModuleHost.Calls link = new ModuleHost.Calls();
        call(context, () -> bridge.getOneLink("talnonia://www.talnonia.com/react/invite", link));
        // The callback's first argument "1" marks success and the second is the link, which
        // carries the deep link URL-encoded.
        Object[] result = link.await();
        assertEquals("1", result[0]);
        assertTrue(String.valueOf(result[1]), String.valueOf(result[1]).contains(Uri.encode("talnonia://www.talnonia.com/react/invite")));
    }

    @Test
    public void facebookSignInUsesAValidTokenOrAsksFacebook() throws Exception {
        // with no screen up, the call is rejected at once
        TestPromise early = new TestPromise();
        call(context, () -> bridge.facebookSignIn(map(), early));
        // With no screen open, the call is rejected with "-1" straight away.
        assertEquals("-1", early.await().code);
        RNPayActivity screen = ModuleHost.open(RNPayActivity.class, "checkout");
        // The token is valid for another hour, so the next sign-in resolves with it without
        // opening a login.
        AccessToken.setCurrentAccessToken(new AccessToken("tok-1", "app", "user", null, null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), null, null));
        TestPromise valid = new TestPromise();
        call(context, () -> bridge.facebookSignIn(map(), valid));
        assertEquals("tok-1", valid.await().value);

        // Signing in again logs out and opens Facebook's login; backing out of it rejects "-2".
        TestPromise again = new TestPromise();
        call(context, () -> bridge.facebookSignIn(map("isLoginAgain", true), again));
        // A sign-in with isLoginAgain clears the current token before opening the login.
        assertNull(AccessToken.getCurrentAccessToken());
        answer(screen, Activity.RESULT_CANCELED, null);
        assertEquals("-2", again.await().code);
        assertEquals("Login Cancel", again.message);
    }

    @Test
    public void googleSignInOpensTheChooserBehindALoadingDialog() throws Exception {
        RNPayActivity screen = ModuleHost.open(RNPayActivity.class, "checkout");
        TestPromise promise = new TestPromise();
        // The call is expected to show a loading dialog and start the sign-in screen for a result
        // with request code 20.
        call(context, () -> bridge.googleSignIn(promise));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(20, shadowOf(screen).peekNextStartedActivityForResult().requestCode);
        // the user closes the chooser: Google's sign-in screen answers with its cancel status
        answer(screen, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus",
                new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        // A cancel status in the result rejects with "-2" and "Login Cancel" and closes the
        // dialog.
        assertEquals("-2 Login Cancel", promise.await().code + " " + promise.message);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        call(context, bridge::googleSignOut);
    }

    /** A Braintree gateway on this machine: each request's method, path and body; answers by path. */
    private static HttpServer gateway(List<String> requests, Map<String, String> answers) throws Exception {
        // A free port on loopback; each request is recorded as "METHOD path body" for the tests to
        // inspect.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The first answer whose key ends the request path is used.
            String answer = answers.entrySet().stream().filter(e -> path.endsWith(e.getKey())).map(Map.Entry::getValue).findFirst().orElse("{}");
            // An answer is written as "status body": "201 {...}" gives status 201 and the JSON
            // from the fifth character on.
            byte[] body = answer.substring(4).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Added after the server starts because the configuration names the server's own port; it
        // turns PayPal and 3-D Secure on.
        answers.put("/v1/configuration", "200 {\"clientApiUrl\":\"" + clientApi(server) + "\",\"environment\":\"development\",\"merchantId\":\"m1\","
                + "\"paypalEnabled\":true,\"paypal\":{\"displayName\":\"Talnonia\",\"environment\":\"offline\"},\"threeDSecureEnabled\":true,\"cardinalAuthenticationJWT\":\"jwt-1\"}");
        return server;
    }

    private static String clientApi(HttpServer gateway) {
        // The client API base for merchant m1 on this server's port.
        return "http://127.0.0.1:" + gateway.getAddress().getPort() + "/merchants/m1/client_api";
    }

    /** The client token the app's backend hands JS: it names the gateway's configuration URL. */
    private static String clientToken(HttpServer gateway) {
        // The token is Base64 of a JSON object whose configUrl points at the local configuration,
        // so the SDK fetches its configuration from this server.
        return Base64.getEncoder().encodeToString(("{\"configUrl\":\"" + clientApi(gateway) + "/v1/configuration\","
                + "\"authorizationFingerprint\":\"fp-1\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** The first request to the path, waiting (at most 20 s) while the app's main thread runs. */
    private static String next(List<String> requests, String path) throws InterruptedException {
        // Runs the main looper until a matching request has been recorded, then returns the first
        // one whose text contains the path.
        ModuleHost.idleUntil(() -> requests.stream().anyMatch(r -> r.contains(path)));
        return requests.stream().filter(r -> r.contains(path)).findFirst().get();
    }

    @Test
    public void payPalPaysThroughTheBrowserAndResolvesTheNonce() throws Exception {
        RNPayActivity screen = ModuleHost.open(RNPayActivity.class, "checkout");
        TestPromise none = new TestPromise();
        // An empty token is rejected with "-1 User Cancel".
        call(context, () -> bridge.gotoPaypal(map("token", "", "amount", "10"), none));
        assertEquals("-1 User Cancel", none.await().code + " " + none.message);

        // Copy-on-write because the server thread adds requests while the test thread reads them.
        List<String> requests = new CopyOnWriteArrayList<>();
        Map<String, String> answers = new HashMap<>();
        answers.put("/create_payment_resource", "200 {\"paymentResource\":{\"redirectUrl\":\"https://paypal.example.test/checkout?token=EC-7\"}}");
        answers.put("/paypal_accounts", "201 {\"paypalAccounts\":[{\"nonce\":\"pp-nonce-7\",\"type\":\"PayPalAccount\",\"details\":{\"email\":\"ann@example.test\"}}]}");
        HttpServer server = gateway(requests, answers);
        // Without an activity for https links, the PayPal page could not be opened.
        installBrowser();
        TestPromise paid = new TestPromise();
        call(context, () -> bridge.startPaypal(map("token", clientToken(server), "amount", "10", "currency", "USD", "locale", "en_US"), paid));
        String create = next(requests, "/v1/paypal_hermes/create_payment_resource");
        // The payment-resource request carries the amount and currency passed from JS.
        assertTrue(create, create.contains("\"amount\":\"10\"") && create.contains("\"currency_iso_code\":\"USD\""));

        // The browser opens PayPal's page; PayPal sends the buyer back to the checkout screen.
        ModuleHost.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://paypal.example.test/checkout?token=EC-7"));
        // PayPal's return deep link, delivered as a new intent, completes the flow; the nonce
        // comes from the paypal_accounts answer.
        ModuleHost.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.talnonia.android.braintree://onetouch/v1/success?PayerID=P1&paymentId=PAY-1&token=EC-7")));
        assertEquals("pp-nonce-7", paid.await().value);
        // The account request carries the EC token from the return link.
        assertTrue(next(requests, "/v1/payment_methods/paypal_accounts").contains("EC-7"));
        server.stop(0);
    }

    /** A browser on the device: it opens any https page. */
    private void installBrowser() {
        // A component for the browser is added to the package manager, then a filter for https
        // VIEW intents is attached to it.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
    }

    @Test
    public void threeDSecureVerifiesTheCardOrRejectsWhatStopsIt() throws Exception {
        RNPayActivity screen = ModuleHost.open(RNPayActivity.class, "checkout");
        // The 3-D Secure module is registered as "treeDModule".
        RNThreeDModule treeD = ModuleHost.module(context, "treeDModule");
        List<String> requests = new CopyOnWriteArrayList<>();
        Map<String, String> answers = new HashMap<>();
        String card = "{\"nonce\":\"card-nonce-1\",\"type\":\"CreditCard\",\"details\":{\"cardType\":\"Visa\",\"lastTwo\":\"11\",\"lastFour\":\"1111\"}}";
        answers.put("/credit_cards", "201 {\"creditCards\":[" + card + "]}");
        // A lookup with a null acsUrl needs no challenge, so the verified nonce in its
        // paymentMethod resolves the promise.
        answers.put("/lookup", "201 {\"paymentMethod\":" + card.replace("card-nonce-1", "verified-nonce-1") + ",\"lookup\":{\"acsUrl\":null,\"md\":\"\",\"termUrl\":\"\",\"pareq\":\"\",\"threeDSecureVersion\":\"2.1.0\",\"transactionId\":\"t1\"}}");
        HttpServer server = gateway(requests, answers);
        installBrowser();
        ReadableMap input = map("token", clientToken(server), "cardNumber", "4111111111111111", "expirationDate", "03/27",
                "cvv", "123", "amount", "20.5", "email", "ann@example.test", "firstName", "Lee", "lastName", "Ann", "countryCode", "US");
        TestPromise verified = new TestPromise();
        call(context, () -> treeD.cardToVerification(input, verified));
        assertEquals("verified-nonce-1", verified.await().value);
        String tokenize = next(requests, "/v1/payment_methods/credit_cards");
        // Tokenizing sends the card number and CVV to credit_cards; the lookup then goes to the
        // path named after the tokenized nonce.
        assertTrue(tokenize, tokenize.contains("\"number\":\"4111111111111111\"") && tokenize.contains("\"cvv\":\"123\""));
        String lookup = next(requests, "/v1/payment_methods/card-nonce-1/three_d_secure/lookup");
        // The lookup carries the amount and the last name as shipping_given_name.
        assertTrue(lookup, lookup.contains("\"amount\":\"20.5\"") && lookup.contains("\"shipping_given_name\":\"Ann\""));

        // The issuer asks for a challenge: no cardholder answers it here, which the screen reports as a cancel.
        answers.put("/lookup", "201 {\"paymentMethod\":" + card + ",\"lookup\":{\"acsUrl\":\"https://acs.example.test\",\"md\":\"\",\"termUrl\":\"\",\"pareq\":\"p2\",\"threeDSecureVersion\":\"2.1.0\",\"transactionId\":\"t2\"}}");
        TestPromise challenged = new TestPromise();
        call(context, () -> treeD.cardToVerification(input, challenged));
        // An acsUrl in the lookup makes the module start the challenge screen for a result.
        ModuleHost.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent challenge = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The real challenge screen runs with the started intent and finishes by itself; its
        // result is passed back to the screen, which rejects with the 3-D Secure cancel message.
        Activity challengeScreen = Robolectric.buildActivity(ThreeDSecureActivity.class, challenge).setup().get();
        ModuleHost.idleUntil(challengeScreen::isFinishing);
        shadowOf(screen).receiveResult(challenge, shadowOf(challengeScreen).getResultCode(), shadowOf(challengeScreen).getResultIntent());
        assertEquals("-1 User canceled 3DS.", challenged.await().code + " " + challenged.message);

        // A 422 answer to tokenizing makes the gateway's error message the rejection message.
        answers.put("/credit_cards", "422 {\"error\":{\"message\":\"Credit card is invalid\"},\"fieldErrors\":[]}");
        TestPromise refused = new TestPromise();
        call(context, () -> treeD.cardToVerification(input, refused));
        assertEquals("-1 Credit card is invalid", refused.await().code + " " + refused.message);
        server.stop(0);

        // after 3-D Secure, another screen's result reaches its own caller: a card scan resolves its card
        TestPromise scan = new TestPromise();
        // A card scan after 3-D Secure resolves its own promise with the scanned card.
        call(context, () -> bridge.startScanCard(scan));
        answer(screen, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4111111111111111", 3, 2027, "123", null, "Ann Lee")));
        assertEquals("4111111111111111", ((ReadableMap) scan.await().value).getString("cardNumber"));
    }

    @Test
    public void afterpayResolvesTheOrderTokenOrRejectsTheCancellation() throws Exception {
        RNPayActivity screen = ModuleHost.open(RNPayActivity.class, "checkout");
        TestPromise paid = new TestPromise();
        call(context, () -> bridge.gotoAfterpay(map("redirectCheckoutUrl", "https://pay.example.test/c1"), paid));
        // A result carrying the order token resolves the promise with it; the started intent shows
        // the checkout screen and the URL it was given.
        Intent checkout = answer(screen, Activity.RESULT_OK, new Intent().putExtra(Afterpay.EXTRA_ORDER_TOKEN, "order-7"));
        assertEquals(AfterpayCheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("https://pay.example.test/c1", checkout.getStringExtra(Afterpay.EXTRA_CHECKOUT_URL));
        assertEquals("order-7", paid.await().value);

        TestPromise cancelled = new TestPromise();
        call(context, () -> bridge.gotoAfterpay(map("redirectCheckoutUrl", "https://pay.example.test/c2"), cancelled));
        // A cancellation status rejects with code "0" and the status name as the message.
        answer(screen, Activity.RESULT_CANCELED, new Intent().putExtra(Afterpay.EXTRA_CANCELLATION_STATUS, CancellationStatus.USER_INITIATED));
        assertEquals("0", cancelled.await().code);
        assertEquals("USER_INITIATED", cancelled.message);
    }

    @Test
    public void cardScanResolvesTheScannedCard() throws Exception {
        RNPayActivity screen = ModuleHost.open(RNPayActivity.class, "checkout");
        TestPromise scan = new TestPromise();
        call(context, () -> bridge.startScanCard(scan));
        // The scanner is started with expiry and CVV required.
        Intent scanner = answer(screen, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4111111111111111", 3, 2027, "123", null, "Ann Lee")));
        assertEquals(CardIOActivity.class.getName(), scanner.getComponent().getClassName());
        assertTrue(scanner.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false));
        assertTrue(scanner.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false));
        ReadableMap card = (ReadableMap) scan.await().value;
        // Month 3 comes back as "03", year 2027 as "27", and the card type as Visa for a number
        // starting with 4.
        assertEquals("4111111111111111 03 27 123 Ann Lee Visa", card.getString("cardNumber") + " " + card.getString("expiryMonth")
                + " " + card.getString("expiryYear") + " " + card.getString("cvv") + " " + card.getString("cardholderName")
                + " " + card.getString("cardType"));

        TestPromise none = new TestPromise();
        call(context, () -> bridge.startScanCard(none));
        // A cancelled scan rejects with "-1".
        answer(screen, Activity.RESULT_CANCELED, null);
        assertEquals("-1", none.await().code);
    }

    private static TextView badge(BMNavigation navigation, String tab) {
        // The badge view of the tab item whose key is given.
        return navigation.getNavigationLayout().getItemLayoutByKey(tab).getBadgeView();
    }

    @Test
    public void tabBarBadgesTextsAndAnimationFollowJs() throws Exception {
        RNActivity screen = ModuleHost.open(RNActivity.class, "goods/list");
        BMNavigation navigation = screen.findViewById(R.id.bmNavigation);
        call(context, () -> {
            // 150 is shown as "99+"; the five tab texts map in order, so the third, "C", lands on
            // the news tab.
            bridge.showNumberOfCart("150");
            bridge.showAccountBadge(map("text", "new"));
            bridge.showFlashSaleBadge("{\"show\":true,\"text\":\"$1\",\"type\":\"1\"}");
            bridge.showTabBarText(array("A", "B", "C", "D", "E"));
        });
        assertEquals("99+", badge(navigation, "react/cart").getText().toString());
        assertEquals("new", badge(navigation, "react/account").getText().toString());
        assertEquals("$1", badge(navigation, "react/goods/news").getText().toString());
        assertEquals("C", navigation.getNavigationLayout().getItemLayoutByKey("react/goods/news").getTabInfo().text);

        // A third skin with a url turns the New tab into a link for JS and hides the flash badge.
        call(context, () -> {
            // "0" hides the cart badge; a third skin entry with a url makes a click on the news
            // tab emit mainCenterBtnClick with that url to JS.
            bridge.showNumberOfCart("0");
            bridge.updateHomeIconSkin("[{},{},{\"url\":\"talnonia://www.talnonia.com/react/sale\",\"alt\":\"sale\"},{},{}]");
        });
        assertEquals(View.GONE, badge(navigation, "react/cart").getVisibility());
        assertEquals(View.GONE, badge(navigation, "react/goods/news").getVisibility());
        navigation.getNavigationLayout().getItemLayoutByKey("react/goods/news").performClick();
        assertTrue(JsCalls.all().stream().anyMatch(c -> c.args.get(0).equals("mainCenterBtnClick")
                && ((Map<?, ?>) c.args.get(1)).get("url").equals("talnonia://www.talnonia.com/react/sale")));

        // "1" hides the tab bar and "0" shows it again.
        call(context, () -> bridge.tabBarAnimation("1"));
        assertEquals(View.GONE, navigation.getVisibility());
        call(context, () -> bridge.tabBarAnimation("0"));
        assertEquals(View.VISIBLE, navigation.getVisibility());
    }

    @Test
    public void launcherBadgeShowsTheCountOrClears() throws Exception {
        // a launcher that takes badge counts by broadcast
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "fr.neamar.kiss";
        launcher.activityInfo.name = "fr.neamar.kiss.Badges";
        ShadowPackageManager packages = shadowOf(BMApplication.getInstance().getPackageManager());
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        packages.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        call(context, () -> {
            bridge.showBadgeCount("5");
            bridge.showBadgeCount("");
        });
        List<Integer> counts = shadowOf(BMApplication.getInstance()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
                .map(i -> i.getIntExtra("badge_count", -1)).collect(Collectors.toList());
        // "5" broadcasts 5, and an empty string broadcasts 0, clearing the badge.
        assertEquals(List.of(5, 0), counts);
    }

    @Test
    public void filesArePrintedAndCopiedToDownloads() throws Exception {
        ModuleHost.open(RNPayActivity.class, "checkout");
        File pdf = new File(BMApplication.getInstance().getCacheDir(), "invoice.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        TestPromise missing = new TestPromise();
        TestPromise print = new TestPromise();
        call(context, () -> {
            bridge.printPdf("file:///nowhere/x.pdf", missing);
            bridge.printPdf("file://" + pdf.getAbsolutePath(), print);
        });
        // A file that does not exist rejects with "File not found"; an existing one resolves with
        // "Printing".
        assertEquals("File not found", missing.await().message);
        assertEquals("Printing", print.await().value);
        File printed = new File(BMApplication.getInstance().getCacheDir(), "spool.pdf");
        boolean[] written = {false};
        // The adapter kept by the shadow writes into a spool file; the callback flags completion,
        // and the spool must hold the PDF's bytes.
        ShadowPrintManager.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE), new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written[0] = true;
                    }
                });
        assertTrue(written[0]);
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8));

        // Storage permission is granted before the copy to the downloads folder.
        shadowOf(BMApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestPromise copy = new TestPromise();
        call(context, () -> bridge.copyFileToDownload("file://" + pdf.getAbsolutePath(), copy));
        File copied = new File(FileUtil.getDownloadPath(), "invoice.pdf");
        // The result map's path names the copy, which holds the same bytes as the source.
        assertEquals(copied.getAbsolutePath(), ((ReadableMap) copy.await().value).getString("path"));
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void calendarEventIsAddedWithItsReminderOnceAllowed() throws Exception {
        RNPayActivity screen = ModuleHost.open(RNPayActivity.class, "checkout");
        ModuleHost.Calls denied = new ModuleHost.Calls();
        // Without calendar permission the call first asks for it.
        call(context, () -> bridge.addToCalendar(map("title", "Sale"), denied));
        // the system's permission dialog answers no
        answer(screen, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1, -1}));
        // Both permissions denied (-1 each) answers the callback with -1.
        assertEquals(-1, denied.await()[0]);

        shadowOf(BMApplication.getInstance()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // the device's calendars: a read-only holidays calendar (id 3) listed first, then one that takes events, id 7
        shadowOf(screen.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            // Keeps the selection of the last query so getInt can answer per query.
            String selection;
            @Override public void setQuery(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { this.selection = selection; }
            @Override public int getCount() { return 1; }
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            // A query filtered on access level gets calendar 7; any other gets 3.
            @Override public int getInt(int column) {
                return selection != null && selection.startsWith(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL) ? 7 : 3;
            }
            @Override public void close() { }
        });
        ModuleHost.Calls added = new ModuleHost.Calls();
        Runnable add = () -> bridge.addToCalendar(map("title", "Sale", "description", "Up to 50%", "startTime", "1700000000000",
                "endTime", "1700003600000", "reminderTime", "15", "url", "https://m.example.test/sale"), added);
        call(context, add);
        // The event goes into calendar 7; its description is the text, a space and the url; the
        // second insert is a 15-minute reminder.
        assertEquals(true, added.await()[0]);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(screen.getContentResolver()).getInsertStatements();
        ContentValues event = inserts.get(0).getContentValues();
        assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
        assertEquals("7 Sale|Up to 50% https://m.example.test/sale|1700000000000-1700003600000",
                event.getAsInteger(CalendarContract.Events.CALENDAR_ID) + " " + event.getAsString(CalendarContract.Events.TITLE) + "|"
                + event.getAsString(CalendarContract.Events.DESCRIPTION) + "|" + event.getAsLong(CalendarContract.Events.DTSTART)
                + "-" + event.getAsLong(CalendarContract.Events.DTEND));
        assertEquals(15L, (long) inserts.get(1).getContentValues().getAsLong(CalendarContract.Reminders.MINUTES));

        // a device with no calendar: the app adds its own, as a sync adapter
        shadowOf(screen.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            // An empty cursor: no calendar is available on the device.
            @Override public int getCount() { return 0; }
            @Override public void close() { }
        });
        call(context, add);
        ModuleHost.idleUntil(() -> added.calls.size() == 2);
        // The third insert adds the app's own calendar with caller_is_syncadapter set to true.
        assertEquals("true", shadowOf(screen.getContentResolver()).getInsertStatements().get(2).getUri()
                .getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER));
    }

    @Test
    public void videoAndMarketOpenWhatJsAsks() throws Exception {
        RNPayActivity screen = ModuleHost.open(RNPayActivity.class, "checkout");
        // The mapping gives playVideo's intent the type video/mp4.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        call(context, () -> {
            bridge.playVideo("file:///sdcard/clip.mp4");
            bridge.gotoMarket();
        });
        List<String> started = new ArrayList<>();
        // Collects every started activity as "action data type".
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            started.add(intent.getAction() + " " + intent.getData() + " " + intent.getType());
        }
        assertTrue(started.toString(), started.contains(Intent.ACTION_VIEW + " file:///sdcard/clip.mp4 video/mp4"));
        // The market intent names the app's package and has no type.
        assertTrue(started.toString(), started.contains(Intent.ACTION_VIEW + " market://details?id=" + screen.getPackageName() + " null"));
    }
}

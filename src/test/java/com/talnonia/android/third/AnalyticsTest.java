/*
 * Robolectric tests of the app's analytics and attribution: AppsFlyer conversion callbacks that
 * store the install and open channels and route links, Google Analytics hits sent over HTTP,
 * Firebase events and exceptions, and Facebook SDK settings. Firebase calls are caught by the two
 * shadows and recorded in the static firebaseCalls list, which setUp empties. Analytics hits are
 * redirected by reflection to a local HttpServer. AppsFlyer answers are simulated by taking the
 * listener the app registered and calling it directly after openPage has put a WebActivity in
 * front.
 */
package com.talnonia.android.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.talnonia.android.activity.SplashActivity;
import com.talnonia.android.activity.WebActivity;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.Constant;
import com.talnonia.android.bean.UserInfo;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.module.RNStatisticModule;
import com.talnonia.android.third.firebase.FirebaseUtil;
import com.talnonia.android.util.ApiUrlUtil;
import com.talnonia.android.util.CountryUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.SPUtils;
import com.talnonia.android.util.StatisticUtil;
import com.talnonia.android.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** AppsFlyer attribution, Google Analytics hits, Firebase events and crash reports, Facebook SDK start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AnalyticsTest.ShadowFirebaseAnalytics.class, AnalyticsTest.ShadowFirebaseCrashlytics.class},
        instrumentedPackages = {"com.google.firebase.analytics", "com.google.firebase.crashlytics"})
public class AnalyticsTest {
    // Link returned in the attribution data; the tests expect it as SplashActivity's "key_router"
    // extra.
    private static final String LINK = "talnonia://www.talnonia.com/react/goods/list";
    // Each entry is either {event name, params Bundle} or {"exception", Throwable}; the list is a
    // synchronized wrapper and is copied before it is streamed.
    static final List<Object[]> firebaseCalls = Collections.synchronizedList(new ArrayList<>());

    /** Firebase's servers cannot be reached: what the app hands to Firebase is recorded here. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        @Implementation
        protected void logEvent(String name, Bundle params) {
            // The Bundle itself is kept, so the test can read back the values the app put in it.
            firebaseCalls.add(new Object[]{name, params});
        }
    }

    @Implements(FirebaseCrashlytics.class)
    public static class ShadowFirebaseCrashlytics {
        @Implementation
        protected void recordException(Throwable throwable) {
            // The "exception" marker sits in the name slot; the test finds the throwable by
            // identity, not by name.
            firebaseCalls.add(new Object[]{"exception", throwable});
        }
    }

    @Before
    public void setUp() {
        // The list is static and shared between tests, so entries from earlier tests are removed
        // here.
        firebaseCalls.clear();
        // RN counts as not started, so routed links go through SplashActivity, as the tests
        // assert.
        ReflectionHelpers.setStaticField(RNInstanceManager.class, "isRNInitialized", false);
    }

    /** The listener the app gave AppsFlyer at start-up; AppsFlyer's servers answer through it. */
    private static AppsFlyerConversionListener conversionListener() throws Exception {
        // Scans the static fields of the AppsFlyer instance's runtime class for one declared
        // exactly as AppsFlyerConversionListener and returns the first such field's value; a field
        // declared with another type does not match, and with no match the test fails.
        for (Field field : AppsFlyerLib.getInstance().getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == AppsFlyerConversionListener.class) {
                field.setAccessible(true);
                return (AppsFlyerConversionListener) field.get(null);
            }
        }
        throw new AssertionError("no conversion listener");
    }

    private static Intent nextStarted() {
        // Routing is posted to the main looper, so it is run before the queue is read; null means
        // nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(BMApplication.getInstance()).getNextStartedActivity();
    }

    private static void openPage() {
        // A resumed WebActivity on a local URL puts the app in front; clearing the queue
        // afterwards leaves only the starts caused by the callback.
        Robolectric.buildActivity(WebActivity.class,
                new Intent(BMApplication.getInstance(), WebActivity.class).putExtra("url", "http://127.0.0.1/")).setup();
        shadowOf(BMApplication.getInstance()).clearNextStartedActivities();
    }

    @Test
    public void conversionKeepsTheFirstLaunchAsDownloadChannelAndOpensItsLink() throws Exception {
        openPage();
        // A first launch from "facebook" whose af_sub1 holds a link: the link is routed and this
        // data becomes the download channel.
        Map<String, Object> install = new HashMap<>();
        install.put("is_first_launch", true);
        install.put("media_source", "facebook");
        install.put("campaign_id", "c1");
        install.put("af_sub1", LINK);
        conversionListener().onConversionDataSuccess(install);
        Intent started = nextStarted();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LINK, started.getStringExtra("key_router"));

        // a later launch: opened from another source, still downloaded from the first one, no routing
        Map<String, Object> later = new HashMap<>();
        // A later launch: nothing is routed, the open channel is replaced while the download
        // channel keeps the first launch's data.
        later.put("is_first_launch", false);
        later.put("media_source", "google");
        later.put("af_channel", "search");
        conversionListener().onConversionDataSuccess(later);
        assertNull(nextStarted());
        // sp_channel holds JSON with "open" and "download" objects, whose fields are mediaSource,
        // channel, campaignId and isFirstLaunch.
        Map<?, ?> channel = new Gson().fromJson(SPUtils.getString("sp_channel"), Map.class);
        Map<?, ?> open = (Map<?, ?>) channel.get("open");
        Map<?, ?> download = (Map<?, ?>) channel.get("download");
        assertEquals("google", open.get("mediaSource"));
        assertEquals("search", open.get("channel"));
        assertEquals(false, open.get("isFirstLaunch"));
        assertEquals("facebook", download.get("mediaSource"));
        assertEquals("c1", download.get("campaignId"));
        assertEquals(true, download.get("isFirstLaunch"));
    }

    @Test
    public void appOpenAttributionOpensItsRouterUrl() throws Exception {
        openPage();
        Map<String, String> data = new HashMap<>();
        // When both keys are present, appRouterUrl is routed rather than af_sub1, so LINK is
        // expected and not the react/home link.
        data.put("af_sub1", "talnonia://www.talnonia.com/react/home");
        data.put("appRouterUrl", LINK);
        conversionListener().onAppOpenAttribution(data);
        assertEquals(LINK, nextStarted().getStringExtra("key_router"));
        // Without a router URL in the data, nothing is started.
        conversionListener().onAppOpenAttribution(new HashMap<>());
        assertNull(nextStarted());
    }

    @Test
    public void googleAnalyticsHitCarriesItsParameters() throws Exception {
        BlockingQueue<String> hits = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free loopback port; the handler stores each request body
        // and answers 200 with no body (length -1).
        HttpServer ga = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ga.createContext("/collect", exchange -> {
            hits.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        ga.start();
        try {
            // the hit goes to this server instead of Google's
            String host = "http://127.0.0.1:" + ga.getAddress().getPort();
            // GA_URL is replaced, and the API host is set too because the dh parameter is expected
            // to be that host plus "/".
            ReflectionHelpers.setStaticField(StatisticUtil.class, "GA_URL", host + "/collect");
            ApiUrlUtil.setApiHost(host);
            UserUtil.setUserInfo(JsonUtil.fromJson("{\"token\":\"t\",\"userId\":\"u-7\"}", UserInfo.class));
            CountryUtil.setLocationCountryCode("FR");
            Constant.Device.androidId = "9774d56d682e549c";  // Robolectric's Settings have no ANDROID_ID
            RNStatisticModule statistics = new RNStatisticModule(new ReactApplicationContext(BMApplication.getInstance()));
            // A track call with an empty key must send nothing: exactly one body arrives, and the
            // last poll must come back empty.
            statistics.track(JavaOnlyMap.of("type", 1, "key", "", "value", "1"));
            statistics.track(JavaOnlyMap.of("type", 1, "key", "add_to_cart", "value", "EU 38"));

            // Prefixing "?" lets Uri parse the form-encoded body as query parameters.
            Uri hit = Uri.parse("?" + hits.poll(20, TimeUnit.SECONDS));
            assertEquals("1", hit.getQueryParameter("v"));
            assertEquals("UA-XXXXXXXXX-1", hit.getQueryParameter("tid"));
            assertEquals("9774d56d682e549c", hit.getQueryParameter("cid"));
            assertEquals("u-7", hit.getQueryParameter("uid"));
            assertEquals("FR", hit.getQueryParameter("geoid"));
            assertEquals("event", hit.getQueryParameter("t"));
            assertEquals("android_events", hit.getQueryParameter("ec"));
            // A type of 1 becomes the "click" action, the key becomes the label and the value is
            // sent as given, so "EU 38" stays "EU 38".
            assertEquals("click", hit.getQueryParameter("ea"));
            assertEquals("add_to_cart", hit.getQueryParameter("el"));
            assertEquals("EU 38", hit.getQueryParameter("ev"));
            assertEquals(host + "/", hit.getQueryParameter("dh"));
            assertNull(hits.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            ga.stop(0);
        }
    }

    @Test
    public void firebaseGetsEventsWithTheirParametersAndCaughtExceptions() {
        // Map values keep their types in the Bundle: "USD" is read as a string and 12.5 as a
        // double.
        StatisticUtil.trackFirebase("purchase", JavaOnlyMap.of("currency", "USD", "value", 12.5));
        // With null parameters no event is logged at all, as the noneMatch check requires.
        StatisticUtil.trackFirebase("no_params", (com.facebook.react.bridge.ReadableMap) null);
        IllegalStateException crash = new IllegalStateException("boom");
        // The same throwable object must reach Crashlytics, since it is matched with == below.
        FirebaseUtil.trackException(crash);

        // A copy is taken so the streams below read a fixed snapshot.
        List<Object[]> calls = new ArrayList<>(firebaseCalls);
        Bundle params = (Bundle) calls.stream().filter(c -> "purchase".equals(c[0])).findFirst().get()[1];
        assertEquals("USD", params.getString("currency"));
        assertEquals(12.5, params.getDouble("value"), 0);
        assertTrue(calls.stream().noneMatch(c -> "no_params".equals(c[0])));
        assertTrue(calls.stream().anyMatch(c -> c[1] == crash));
    }

    @Test
    public void facebookSdkStartsWithTheAppsSettings() {
        // The test starts nothing itself, so these values were set while the application started.
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("YOUR_FACEBOOK_CLIENT_TOKEN", FacebookSdk.getClientToken());
        assertTrue(FacebookSdk.getAutoLogAppEventsEnabled());
        assertTrue(FacebookSdk.getAdvertiserIDCollectionEnabled());
        assertTrue(FacebookSdk.getAutoInitEnabled());
    }
}

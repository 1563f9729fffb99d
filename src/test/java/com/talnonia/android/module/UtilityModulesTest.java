/*
 * Exercises config, businessConfigure, debug, fileUtil, util, viewCapture, appEvent, db and
 * textSize on a fresh React context per test. Each call goes through ModuleHost.call on the native
 * modules thread, and promise answers are read back with TestPromise.await. Several tests change
 * process-wide settings such as the user, the country and the API and web hosts, which tearDown
 * resets before the RN instance is destroyed. NATIVE graphics mode gives real bitmap drawing and
 * text measuring, which the viewCapture and textSize tests compare in pixels.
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

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.sun.net.httpserver.HttpServer;
import com.talnonia.android.R;
import com.talnonia.android.activity.RNActivity;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.Config;
import com.talnonia.android.bean.CountryInfo;
import com.talnonia.android.bean.MessageEvent;
import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.manager.RNBundleManager;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.module.viewshot.RNViewCaptureModule;
import com.talnonia.android.third.EventBusUtil;
import com.talnonia.android.util.ApiDataCacheUtil;
import com.talnonia.android.util.ApiUrlUtil;
import com.talnonia.android.util.CountryUtil;
import com.talnonia.android.util.CookieUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.SPUtils;
import com.talnonia.android.util.UserUtil;
import com.talnonia.android.widget.StatusLayout;
import com.talnonia.android.widget.rntextsize.RNTextSizeModule;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.rn.JsCalls;

/** The nine modules (config, businessConfigure, debug, fileUtil, util, viewCapture, appEvent, db, textSize). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityModulesTest {
    /**
     * Replaced in every setUp; each test talks only to the context it created.
     */
    private ReactApplicationContext context;

    @Before
    public void setUp() throws Exception {
        context = ModuleHost.start();
    }

    @After
    public void tearDown() {
        // process-wide caches of the settings these tests change
        UserUtil.setUserInfo(null);
        // Both country values are cleared, because businessConfigure sets the country and the
        // location code separately.
        CountryUtil.setCountryInfo(null);
        CountryUtil.setLocationCountryCode(null);
        // The API host points at a local server that is stopped at the end of its test, so it must
        // not survive into the next one.
        ApiUrlUtil.setApiHost(null);
        ApiUrlUtil.setWebHost(null);
        RNInstanceManager.destroy();
    }

    private static long jsEvents(String name) {
        // JsCalls is cleared in ModuleHost.start, so this counts only the events emitted during
        // the current test.
        return JsCalls.all().stream().filter(c -> name.equals(c.args.get(0))).count();
    }

    @Test
    public void configAnswersTheWebHostChannelUserAndCookie() throws Exception {
        RNConfigModule config = ModuleHost.module(context, "config");
        ApiUrlUtil.setWebHost("http://127.0.0.1:8081");
        // The channel is stored as a JSON string under sp_channel; getChannel answers it
        // unchanged.
        SPUtils.putString("sp_channel", "{\"open\":{\"mediaSource\":\"google\"}}");
        CountryUtil.setCountryInfo(JsonUtil.fromJson("{\"countryCode\":\"FR\"}", CountryInfo.class));
        // The cookie is synced after the country is set, so getCookie below includes
        // country-code=FR.
        CookieUtil.syncCountryCookie();
        TestPromise web = new TestPromise();
        TestPromise channel = new TestPromise();
        TestPromise user = new TestPromise();
        TestPromise cookie = new TestPromise();
        // Calls run in order on one thread, so getUserInfo already sees the user set on the line
        // before it.
        call(context, () -> {
            config.getWebBaseUrl(web);
            config.getChannel(channel);
            config.setUserInfo("{\"token\":\"t-1\",\"userId\":\"u-1\"}");
            config.getUserInfo(user);
            config.getCookie(cookie);
        });
        assertEquals("http://127.0.0.1:8081", web.await().value);
        assertEquals("{\"open\":{\"mediaSource\":\"google\"}}", channel.await().value);
        assertTrue((String) user.await().value, ((String) user.value).contains("\"userId\":\"u-1\""));
        // setUserInfo also makes the token available to the rest of the app through UserUtil.
        assertEquals("t-1", UserUtil.getToken());
        assertTrue(String.valueOf(cookie.await().value), String.valueOf(cookie.value).contains("country-code=FR"));

        call(context, () -> config.setUserInfo(""));
        // An empty user string clears the token; either null or empty is accepted.
        assertTrue(UserUtil.getToken() == null || UserUtil.getToken().isEmpty());
    }

    @Test
    public void businessConfigureKeepsTheCountryTellsJsAndFetchesTheSwimlaneLabel() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back for the API host.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/swimlanes/label", exchange -> {
            byte[] body = "{\"label\":\"gray-2\"}".getBytes(StandardCharsets.UTF_8);
            // The body length is sent in the headers, so the client reads exactly these bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ApiUrlUtil.setApiHost("http://127.0.0.1:" + server.getAddress().getPort());
            RNBusinessConfigureModule business = ModuleHost.module(context, "businessConfigure");
            // With no cached init info, getCommonInitInfo resolves an empty string, as checked
            // below.
            ApiDataCacheUtil.commonInitInfo = null;
            TestPromise country = new TestPromise();
            TestPromise noInit = new TestPromise();
            call(context, () -> {
                business.setCountryInfo("{\"siteId\":\"7\",\"countryCode\":\"DE\",\"currencyCode\":\"EUR\"}");
                business.getCountryInfo(country);
                business.setLocationCountryCode("AT");
                business.getCommonInitInfo(noInit);
                // The label request completes asynchronously, hence the polling on
                // Config.swimlanesLabel below.
                business.reqSwimlanesLabel();
            });
            assertTrue((String) country.await().value, ((String) country.value).contains("\"currencyCode\":\"EUR\""));
            // The currency and country come from setCountryInfo, and the location code comes from
            // setLocationCountryCode.
            assertEquals("EUR DE AT", CountryUtil.getCurrencyCode() + " " + CountryUtil.getCountryCode() + " "
                    + CountryUtil.getLocationCountryCode());
            // setLocationCountryCode also tells JS, through an AZLocationDidChangeEvent carrying
            // the new code.
            JsCalls.Call located = JsCalls.all().stream().filter(c -> "AZLocationDidChangeEvent".equals(c.args.get(0))).findFirst().get();
            assertEquals("AT", ((Map<?, ?>) located.args.get(1)).get("countryCode"));
            assertEquals("", noInit.await().value);
            ModuleHost.idleUntil(() -> "gray-2".equals(Config.swimlanesLabel));
            // The fetched label is also persisted under sp_swimlanesLabel.
            assertEquals("gray-2", SPUtils.getString("sp_swimlanesLabel"));

            ApiDataCacheUtil.commonInitInfo = Map.of("currency", "EUR");
            TestPromise init = new TestPromise();
            call(context, () -> business.getCommonInitInfo(init));
            // With a cached map, the info is answered as its JSON text.
            assertEquals("{\"currency\":\"EUR\"}", init.await().value);
        } finally {
            // In finally, so the server is released even when an assertion fails.
            server.stop(0);
        }
    }

    /** Receives the app's EventBus events as a screen does. */
    public static class Screen {
        /**
         * Filled on the main thread only; the test reads it after call() has idled the main
         * looper.
         */
        final List<MessageEvent> events = new ArrayList<>();

        /**
         * MAIN mode delivers on the main looper, which call() runs after the module call finishes.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(MessageEvent event) {
            events.add(event);
        }
    }

    @Test
    public void debugReloadsShowsTheErrorPageAndDropsTheHost() throws Exception {
        RNDebugModule debug = ModuleHost.module(context, "debug");
        // Each screen recreates itself on hotReload (Robolectric cannot recreate an RN screen here).
        Screen listener = new Screen();
        EventBusUtil.register(listener);
        call(context, debug::hotReload);
        // Unregistered straight away so the listener does not outlive this step.
        EventBusUtil.unregister(listener);
        // hotReload posts a MessageEvent of type hotReload to subscribers.
        assertEquals(MessageEvent.EventType.hotReload, listener.events.get(0).getEventType());

        RNActivity screen = ModuleHost.open(RNActivity.class, "goods/list");
        // setErrorAll switches the open screen's status layout to its error state.
        call(context, debug::setErrorAll);
        assertEquals(StatusLayout.Status.Error, ((StatusLayout) screen.findViewById(R.id.statusLayout)).getStatus());

        TestPromise count = new TestPromise();
        call(context, () -> {
            // The count is taken before the removal, in the same task.
            debug.getReactNativeHostCount(count);
            debug.removeReactNativeHost();
        });
        assertEquals(1, count.await().value);
        assertNull(RNInstanceManager.getCurReactNativeHost());
        // After removal there is no current host, yet the list of hosts still holds one entry.
        assertEquals(1, RNInstanceManager.getAllReactNativeHost().size());
    }

    @Test
    public void fileUtilCopiesHashesDeletesAndDownloads() throws Exception {
        RNFileUtilModule files = ModuleHost.module(context, "fileUtil");
        // the system's download provider, as on a device
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        shadowOf(BMApplication.getInstance().getPackageManager()).installPackage(provider);
        File from = new File(BMApplication.getInstance().getCacheDir(), "a.txt");
        Files.write(from.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        File to = new File(BMApplication.getInstance().getFilesDir(), "copy/a.txt");
        TestPromise copied = new TestPromise();
        TestPromise sha1 = new TestPromise();
        call(context, () -> {
            // The calls run in order, so the hash reads the finished copy and the source is
            // deleted only after it was copied.
            files.copyFile(from.getAbsolutePath(), to.getAbsolutePath(), copied);
            files.getFileSha1(to.getAbsolutePath(), sha1);
            files.deleteFile(from.getAbsolutePath());
            // The second argument is passed empty.
            files.download("https://cdn.example.test/docs/size%20guide.pdf", "");
        });
        assertEquals(true, copied.await().value);
        assertEquals("abc", new String(Files.readAllBytes(to.toPath()), StandardCharsets.UTF_8));
        // The expected value is the hex SHA-1 of the three bytes written above, read from the
        // copy.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1.await().value);
        assertFalse(from.exists());
        DownloadManager downloads = (DownloadManager) BMApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        // Index 0 is the first request enqueued with DownloadManager.
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // the URL is requested as given; the file takes its decoded name
        assertEquals(Uri.parse("https://cdn.example.test/docs/size%20guide.pdf"), shadowOf(request).getUri());
        assertTrue(String.valueOf(shadowOf(request).getDestination()), String.valueOf(shadowOf(request).getDestination()).endsWith("size guide.pdf"));
    }

    @Test
    public void utilTimerStopsTicksAndToastShows() throws Exception {
        RNUtilModule util = ModuleHost.module(context, "util");
        call(context, () -> {
            // startTimer is given 10000.
            util.startTimer(10000);
            util.showToast("Added to bag");
        });
        assertEquals("Added to bag", ShadowToast.getTextOfLatestToast());
        // At least two ticks show the timer runs on its own as the main looper advances.
        ModuleHost.idleUntil(() -> jsEvents("AZTimerSecondChangeEvent") >= 2);
        call(context, util::stopTimer);
        long ticks = jsEvents("AZTimerSecondChangeEvent");
        // Advancing the main looper by 3 s would produce further ticks if the timer were still
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ticks, jsEvents("AZTimerSecondChangeEvent"));
    }

    @Test
    public void viewCaptureWritesTheRenderedViewAsPng() throws Exception {
        RNViewCaptureModule capture = ModuleHost.module(context, "viewCapture");
        RNActivity screen = ModuleHost.open(RNActivity.class, "goods/detail");
        // The root view is searched among rnView's direct children only.
        ReactRootView root = findRoot(screen.findViewById(R.id.rnView));
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        TestPromise png = new TestPromise();
        // The capture runs once the UI operations of the JS batch that asked for it are dispatched.
        call(context, () -> {
            // The root view's tag identifies the view to capture.
            capture.captureRef(root.getRootViewTag(), png);
            uiManager.onBatchComplete();
        });
        // The promise resolves with a URI string of the written PNG file.
        String uri = (String) png.await().value;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the image size, without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(uri).getPath(), bounds);
        // The PNG matches the rendered root view's size in pixels.
        assertEquals(root.getWidth() + "x" + root.getHeight(), bounds.outWidth + "x" + bounds.outHeight);

        TestPromise missing = new TestPromise();
        call(context, () -> {
            // No view has tag 99999, so the capture rejects with code "-1".
            capture.captureRef(99999, missing);
            uiManager.onBatchComplete();
        });
        assertEquals("-1", missing.await().code);
    }

    /**
     * Looks only one level deep and fails the test when no ReactRootView is there.
     */
    private static ReactRootView findRoot(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ReactRootView) {
                return (ReactRootView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no root view");
    }

    @Test
    public void appEventLoadsAFeatureBundleOnceAndAnswersWhenItHasRun() throws Exception {
        RNAppEventModule appEvent = ModuleHost.module(context, "appEvent");
        // Takes the first shipped bundle not named common; it is a feature bundle that JS loads on
        // demand.
        RNBundleInfo feature = RNBundleManager.getAllBundleInfo().stream()
                .filter(b -> !b.getName().equals("common")).findFirst().get();
        String name = feature.getName();
        TestPromise first = new TestPromise();
        TestPromise dropped = new TestPromise();
        TestPromise unknown = new TestPromise();
        call(context, () -> {
            appEvent.loadJSBundle(name, name + "/a", first);
            // A second request for the same bundle under another listener key, whose listener is
            // removed on the next line.
            appEvent.loadJSBundle(name, name + "/b", dropped);
            appEvent.removeLoadBundleListener(name + "/b");
            // An unknown bundle resolves false at once, without waiting for any result.
            appEvent.loadJSBundle("nosuchbundle", "nosuchbundle/a", unknown);
        });
        assertEquals(false, unknown.await().value);
        // Two requests for the same bundle load its script only once.
        assertEquals(1, JsCalls.scripts().stream().filter(s -> s.equals(feature.getJsLocalPath())).count());
        // The first request stays pending until loadJSBundleResult reports that the bundle has
        // run.
        assertFalse(first.settled);
        call(context, () -> appEvent.loadJSBundleResult(name));
        assertEquals(true, first.await().value);
        // The removed listener is never answered.
        assertFalse(dropped.settled);

        TestPromise again = new TestPromise();
        call(context, () -> appEvent.loadJSBundle(name, name + "/c", again));
        // Once the bundle has run, a later request resolves true at once.
        assertEquals(true, again.await().value);
    }

    @Test
    public void dbKeepsOneRecordPerKey() throws Exception {
        RNDBModule db = ModuleHost.module(context, "db");
        TestPromise cleared = new TestPromise();
        TestPromise found = new TestPromise();
        TestPromise all = new TestPromise();
        TestPromise none = new TestPromise();
        call(context, () -> {
            // Cleared first, so the counts below include only this test's records.
            db.deleteAll(cleared);
            // The save promises are throwaways; only the reads below are checked.
            db.save("cart", "json", "[1]", new TestPromise());
            // A second save under the same key replaces the first, so the record holds [1,2].
            db.save("cart", "json", "[1,2]", new TestPromise());
            db.saveAll(array(map("key", "recent", "type", "list", "data", "a"),
                    map("key", "theme", "type", "string", "data", "dark")), new TestPromise());
            db.getBy("cart", found);
            db.getAll(all);
            db.getBy("missing", none);
        });
        assertEquals(true, cleared.await().value);
        ReadableMap cart = (ReadableMap) found.await().value;
        assertEquals("cart json [1,2]", cart.getString("key") + " " + cart.getString("type") + " " + cart.getString("data"));
        // Each record is stamped with a positive time when it is saved.
        assertTrue(cart.getDouble("time") > 0);
        // Three records remain: cart, recent and theme, with cart counted once.
        assertEquals(3, ((ReadableArray) all.await().value).size());
        // A missing key resolves null rather than rejecting.
        assertNull(none.await().value);
    }

    @Test
    public void textSizeMeasuresWidthAndWrappedLines() throws Exception {
        RNTextSizeModule textSize = ModuleHost.module(context, "textSize");
        TestPromise line = new TestPromise();
        TestPromise wrapped = new TestPromise();
        String text = "Free shipping on orders over 50";
        call(context, () -> {
            textSize.measure(map("text", text, "fontSize", 14.0), line);
            // The same text and size, limited to a width of 60.
            textSize.measure(map("text", text, "fontSize", 14.0, "width", 60.0), wrapped);
        });
        ReadableMap one = (ReadableMap) line.await().value;
        ReadableMap many = (ReadableMap) wrapped.await().value;
        assertEquals(1, one.getInt("lineCount"));
        // The unwrapped line is wider than 60, so the 60-wide measurement must wrap.
        assertTrue(one.getDouble("width") > 60);
        assertTrue(many.getInt("lineCount") > 1);
        assertTrue(many.getDouble("width") < one.getDouble("width"));
        // Wrapping makes the text narrower and taller than the single line.
        assertTrue(many.getDouble("height") > one.getDouble("height"));
    }
}

/*
 * Tests drive the http, gaHttp and statistics React Native modules through ModuleHost against a
 * JDK HttpServer bound to loopback on a free port. The server records each request into a queue
 * and picks its reply from the request path. setUp points ApiUrlUtil at the server before starting
 * the module host, and tearDown undoes both. Each test invokes module methods inside
 * ModuleHost.call, then awaits the promises or callbacks, or takes recorded requests with next().
 * AppsFlyer events are captured by a Robolectric shadow into a static list rather than sent.
 */
package com.talnonia.android.module;

import static com.talnonia.android.module.ModuleHost.call;
import static com.talnonia.android.module.ModuleHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.Constant;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.util.ApiUrlUtil;
import com.talnonia.android.util.FileUtil;
import com.talnonia.android.util.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The http, gaHttp and statistics modules against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HttpModulesTest.ShadowAppsFlyer.class, instrumentedPackages = "com.appsflyer")
public class HttpModulesTest {
    /**
     * Static because Robolectric creates the shadow instance, and that static nested class has no
     * reference to the test. Each entry is the event name followed by its values map. It is
     * cleared in setUp, and again in the statistics test.
     */
    static final List<Object[]> appsFlyerEvents = new ArrayList<>();

    /** AppsFlyer's servers cannot be reached: the events the app logs are recorded here. */
    @Implements(className = "com.appsflyer.internal.AFa1aSDK", isInAndroidSdk = false)
    public static class ShadowAppsFlyer {
        @Implementation
        protected void logEvent(Context context, String name, Map<String, Object> values) {
            appsFlyerEvents.add(new Object[]{name, values});
        }
    }

    /**
     * One incoming request as the server handler saw it, with the body decoded as UTF-8. All four
     * fields are filled before the request is queued.
     */
    static final class Request {
        String method;
        String uri;
        Headers headers;
        String body;
    }

    /**
     * Filled on the server's handler thread and drained on the test thread, so the blocking queue
     * lets next() wait for a request to arrive.
     */
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String base;
    private ReactApplicationContext context;

    @Before
    public void setUp() throws Exception {
        appsFlyerEvents.clear();
        // Port 0 asks for any free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.uri = exchange.getRequestURI().toString();
            request.headers = exchange.getRequestHeaders();
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(request);
            String path = exchange.getRequestURI().getPath();
            // Status comes from a substring of the path, checked in this order: /goods/missing
            // gives 404, /order/created gives 201, and anything else gives 200.
            int status = path.contains("missing") ? 404 : path.contains("created") ? 201 : 200;
            // Suffixes are tested before status, so /cart/list gets [1,"b"] and /img/missing.png
            // gets PNGDATA even with a 404. The error JSON goes only to 404 paths without those
            // suffixes, such as /goods/missing.
            String body = path.endsWith("list") ? "[1,\"b\"]" : path.endsWith("text") ? "done"
                    : path.endsWith(".png") ? "PNGDATA" : status == 404 ? "{\"error\":\"gone\"}" : "{\"ok\":true,\"n\":2}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is known up front, so the response is sent with a fixed length. Headers
            // must go out before the body is written.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Built from the actually bound port; tests derive absolute URLs from it.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Relative paths such as goods/detail passed to the http module reach this server, as
        // restCallsGoToTheApiHost checks.
        ApiUrlUtil.setApiHost(base);
        context = ModuleHost.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clears the global host set in setUp so it does not carry into other tests.
        ApiUrlUtil.setApiHost(null);
        RNInstanceManager.destroy();
    }

    private Request next() throws InterruptedException {
        // Waits up to 20 seconds and fails with "no request" if the server saw nothing. Requests
        // come back in arrival order.
        Request request = requests.poll(20, TimeUnit.SECONDS);
        assertTrue("no request", request != null);
        return request;
    }

    @Test
    public void networkCheckAnswersFromTheActiveNetwork() throws Exception {
        RNHttpModule http = ModuleHost.module(context, "http");
        ModuleHost.Calls available = new ModuleHost.Calls();
        TestPromise status = new TestPromise();
        call(context, () -> {
            http.checkNetworkAvailable(available);
            http.checkNetworkStatus(status);
        });
        // With Robolectric's default active network, the module reports available and the type
        // "cellular".
        assertEquals(true, available.await()[0]);
        assertEquals("cellular", status.await().value);

        ConnectivityManager cm = (ConnectivityManager) BMApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network info makes both checks report offline, giving false and
        // "none".
        shadowOf(cm).setActiveNetworkInfo(null);
        ModuleHost.Calls offline = new ModuleHost.Calls();
        TestPromise none = new TestPromise();
        call(context, () -> {
            http.checkNetworkAvailable(offline);
            http.checkNetworkStatus(none);
        });
        assertEquals(false, offline.await()[0]);
        assertEquals("none", none.await().value);
    }

    @Test
    public void restCallsGoToTheApiHostAndResolveTheParsedBody() throws Exception {
        RNHttpModule http = ModuleHost.module(context, "http");
        TestPromise get = new TestPromise();
        call(context, () -> http.GET("goods/detail", map("id", "a b"), get));
        Request request = next();
        // The space in the query value is encoded as %20.
        assertEquals("GET /goods/detail?id=a%20b", request.method + " " + request.uri);
        // API calls carry Basic authorization, unlike the plain download checked later.
        assertTrue(request.headers.getFirst("Authorization").startsWith("Basic "));
        assertEquals(true, ((ReadableMap) get.await().value).getBoolean("ok"));

        // An object body goes as JSON with the given headers; a string body and media type as they are.
        TestPromise post = new TestPromise();
        call(context, () -> http.POST("cart/add", map("body", map("sku", "s1", "qty", 2),
                "header", map("X-Trace", "t1")), post));
        request = next();
        assertEquals("POST", request.method);
        // The integer qty arrives in the JSON body as 2.0.
        assertEquals("{\"sku\":\"s1\",\"qty\":2.0}", request.body);
        assertTrue(request.headers.getFirst("Content-Type").startsWith("application/json"));
        assertEquals("t1", request.headers.getFirst("X-Trace"));
        assertEquals(2.0, ((ReadableMap) post.await().value).getDouble("n"), 0);

        TestPromise put = new TestPromise();
        // An absolute URL is used as given. The "accept" option sets the Content-Type of the
        // string body to text/plain.
        call(context, () -> http.PUT(base + "/cart/list", map("body", "a=1", "accept", "text/plain"), put));
        request = next();
        assertEquals("PUT a=1", request.method + " " + request.body);
        assertTrue(request.headers.getFirst("Content-Type").startsWith("text/plain"));
        assertEquals("b", ((ReadableArray) put.await().value).getString(1));

        TestPromise delete = new TestPromise();
        // Null options are accepted. The non-JSON reply "done" resolves as a plain string.
        call(context, () -> http.DELETE("cart/text", null, delete));
        assertEquals("DELETE", next().method);
        assertEquals("done", delete.await().value);
    }

    @Test
    public void restCallsRejectAnyOtherStatusWithTheErrorBody() throws Exception {
        RNHttpModule http = ModuleHost.module(context, "http");
        TestPromise missing = new TestPromise();
        TestPromise created = new TestPromise();
        TestPromise unreachable = new TestPromise();
        call(context, () -> {
            http.GET("goods/missing", null, missing);
            http.POST("order/created", null, created);
            // Nothing is expected to listen on port 9 here, so this covers a connection failure
            // rather than an HTTP status.
            http.GET("http://127.0.0.1:9/x", null, unreachable);
        });
        // A 404 rejects with the status as a string code, and the parsed error body goes in
        // userInfo.
        assertEquals("404", missing.await().code);
        assertEquals("gone", missing.userInfo.getString("error"));
        // 201 is rejected too, so only 200 resolves.
        assertEquals("201", created.await().code);
        // A request that gets no response rejects with code "-1".
        assertEquals("-1", unreachable.await().code);
    }

    @Test
    public void uploadPostsFieldsAndFilesAsMultipart() throws Exception {
        File photo = new File(BMApplication.getInstance().getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        RNHttpModule http = ModuleHost.module(context, "http");
        TestPromise upload = new TestPromise();
        call(context, () -> http.UPLOAD("review/upload", map("body", map("orderId", "o9"),
                "header", map("X-Trace", "t2"),
                "files", List.of(Map.of("name", "image", "path", "file://" + photo.getAbsolutePath()))), upload));
        Request request = next();
        assertEquals("POST /review/upload", request.method + " " + request.uri);
        assertTrue(request.headers.getFirst("Content-Type").startsWith("multipart/form-data"));
        assertEquals("t2", request.headers.getFirst("X-Trace"));
        // The raw multipart text is searched, and each failure message shows the whole body.
        assertTrue(request.body, request.body.contains("name=\"orderId\"") && request.body.contains("o9"));
        assertTrue(request.body, request.body.contains("name=\"image\"; filename=\"photo.jpg\""));
        assertTrue(request.body, request.body.contains("application/octet-stream") && request.body.contains("JPEGDATA"));
        assertTrue(upload.await().resolved);
    }

    @Test
    public void downloadSavesUnderTheUrlDigestAndReusesTheFile() throws Exception {
        RNHttpModule http = ModuleHost.module(context, "http");
        String url = base + "/img/banner.png";
        TestPromise first = new TestPromise();
        call(context, () -> http.DOWNLOAD(url, null, first));
        // Expected location is the image cache path, then the MD5 of the full URL, then the URL's
        // extension, for example .png.
        File saved = new File(FileUtil.getCacheImagePath() + MD5Util.md5(url) + ".png");
        ReadableMap result = (ReadableMap) first.await().value;
        assertEquals("file://" + saved.getAbsolutePath(), result.getString("uri"));
        // "7" is the byte length of PNGDATA, reported as a string.
        assertEquals("7", result.getString("fileSize"));
        assertEquals("PNGDATA", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Downloads send no Authorization header.
        assertNull(next().headers.getFirst("Authorization"));

        TestPromise again = new TestPromise();
        call(context, () -> http.DOWNLOAD(url, null, again));
        assertEquals(result.getString("uri"), ((ReadableMap) again.await().value).getString("uri"));
        // The second download resolves with the same uri without reaching the server, so a 200 ms
        // poll finds no request.
        assertNull(requests.poll(200, TimeUnit.MILLISECONDS));

        String doc = base + "/doc/invoice.pdf";
        TestPromise document = new TestPromise();
        // With type "document" the file goes under the document cache path and keeps the .pdf
        // extension, even though the server answers this path with its default JSON.
        call(context, () -> http.DOWNLOAD(doc, map("type", "document"), document));
        assertEquals("file://" + FileUtil.getCacheDocumentPath() + MD5Util.md5(doc) + ".pdf",
                ((ReadableMap) document.await().value).getString("uri"));

        // A failed download rejects with its status and leaves no file behind.
        String missing = base + "/img/missing.png";
        TestPromise failed = new TestPromise();
        call(context, () -> http.DOWNLOAD(missing, null, failed));
        // The 404 still carries PNGDATA because of the .png suffix, yet the download rejects and
        // the file is gone.
        assertEquals("404", failed.await().code);
        assertFalse(new File(FileUtil.getCacheImagePath() + MD5Util.md5(missing) + ".png").exists());
    }

    @Test
    public void gaHttpPostsTheHitAndResolvesTheStatus() throws Exception {
        RNGAHttpModule gaHttp = ModuleHost.module(context, "gaHttp");
        TestPromise hit = new TestPromise();
        call(context, () -> gaHttp.fetch(base + "/collect", map("body", "v=1&t=event",
                "headers", map("Content-Type", "application/x-www-form-urlencoded")), hit));
        Request request = next();
        assertEquals("POST /collect v=1&t=event", request.method + " " + request.uri + " " + request.body);
        assertTrue(request.headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // The hit resolves with the HTTP status as the number 200, not with the body.
        assertEquals(200, hit.await().value);
    }

    @Test
    public void statisticsTrackSendsType0ToAppsFlyerWithTheDeviceId() throws Exception {
        RNStatisticModule statistics = ModuleHost.module(context, "statistics");
        // Discards anything recorded while the module was being obtained.
        appsFlyerEvents.clear();
        call(context, () -> {
            // With type 0, the JSON string value is parsed into the event's values, and deviceId
            // is added.
            statistics.track(map("type", 0, "key", "af_add_to_cart", "value", "{\"sku\":\"s1\",\"price\":\"9\"}"));
            // With no type the event is still logged, with the raw string under "value".
            statistics.track(map("key", "af_search", "value", "dress"));
            // With type 0 and no key the event is dropped, which is why only two events are
            // expected.
            statistics.track(map("type", 0, "value", "dropped"));
        });
        assertEquals(2, appsFlyerEvents.size());
        assertEquals("af_add_to_cart", appsFlyerEvents.get(0)[0]);
        Map<String, Object> expected = new HashMap<>();
        expected.put("deviceId", Constant.Device.androidId);
        expected.put("sku", "s1");
        expected.put("price", "9");
        assertEquals(expected, appsFlyerEvents.get(0)[1]);
        assertEquals("af_search", appsFlyerEvents.get(1)[0]);
        assertEquals("dress", ((Map<?, ?>) appsFlyerEvents.get(1)[1]).get("value"));
    }
}

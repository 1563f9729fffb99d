/*
 * Runs the app's HTTP layer against an in-process server on the loopback address, then checks the
 * stored user, country and cookies. The server records each request's headers in a queue and
 * answers by path: "/bad-json" gets malformed JSON, "/created" a 201, "/missing" a 404, and every
 * other path a 200; all but "/bad-json" carry {"label":"blue-2"}. setUp points ApiUrlUtil at the
 * server, and tearDown stops it and resets the swimlane label and in-memory caches. Handler
 * callbacks arrive off the test thread, so tests wait on blocking queues with a 20-second limit.
 */
package com.talnonia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.talnonia.android.api.base.ApiSubscriber;
import com.talnonia.android.api.base.BaseResponseHandler;
import com.talnonia.android.api.base.HttpResponse;
import com.talnonia.android.api.base.HttpUtil;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.Config;
import com.talnonia.android.base.Constant;
import com.talnonia.android.bean.CountryInfo;
import com.talnonia.android.bean.UserInfo;
import com.talnonia.android.util.ApiDataCacheUtil;
import com.talnonia.android.util.ApiUrlUtil;
import com.talnonia.android.util.CookieUtil;
import com.talnonia.android.util.CountryUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.SPUtils;
import com.talnonia.android.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** The app's HTTP clients against a server on 127.0.0.1, and the stored user, country and cookies. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    /**
     * Filled on the server's thread, one entry per served request in arrival order, and drained by
     * nextRequest.
     */
    private final BlockingQueue<Headers> requests = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 lets the system choose its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestHeaders());
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.equals("/bad-json") ? "{oops" : "{\"label\":\"blue-2\"}").getBytes(StandardCharsets.UTF_8);
            // The 201 and 404 paths still send the JSON body, so failure handlers get a readable
            // response string.
            exchange.sendResponseHeaders(path.equals("/created") ? 201 : path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Uses the port the server actually bound, since it was not fixed in advance.
        ApiUrlUtil.setApiHost("http://127.0.0.1:" + server.getAddress().getPort());
        // Each test starts from the same label, because one test changes it.
        Config.swimlanesLabel = "gray-1";
    }

    @After
    public void tearDown() {
        server.stop(0);
        Config.swimlanesLabel = "gray-1";
        // Drops cached user and country so the next test reads them from preferences.
        restart();
    }

    /** Records what a handler is told; each call ends with onFinish. */
    private static class Recorder<T> extends JsonResponseHandler<T> {
        final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        /**
         * Holds the outcome until onFinish queues it; it is overwritten by each call, so one
         * Recorder can serve several requests as long as they run one after another.
         */
        Object[] last;

        @Override
        public void onSuccess(int statusCode, T data, Map<String, List<String>> headers) {
            last = new Object[]{"success", statusCode, data};
        }

        @Override
        public void onFailure(int statusCode, String responseStr, Throwable throwable) {
            last = new Object[]{"failure", statusCode, responseStr, throwable};
        }

        @Override
        public void onFinish() {
            results.add(last);
        }

        /**
         * Returns the outcome of the next finished call, or fails the test with "timed out" after
         * 20 seconds.
         */
        Object[] await() throws InterruptedException {
            Object[] result = results.poll(20, TimeUnit.SECONDS);
            assertTrue("timed out", result != null);
            return result;
        }
    }

    private Headers nextRequest() throws InterruptedException {
        Headers headers = requests.poll(20, TimeUnit.SECONDS);
        assertTrue("timed out", headers != null);
        return headers;
    }

    @Test
    public void eachRequestCarriesTheAppHeadersUserTokenCountryAndSwimlane() throws Exception {
        UserUtil.setUserInfo(JsonUtil.fromJson("{\"token\":\"tk-1\",\"userId\":\"u-1\"}", UserInfo.class));
        CountryInfo country = new CountryInfo();
        country.setSiteId("3");
        country.setCountryCode("DE");
        country.setCurrencyCode("EUR");
        country.setLocaleCode("de");
        CountryUtil.setCountryInfo(country);
        Constant.Device.androidId = "9774d56d682e549c";  // Robolectric's Settings have no ANDROID_ID
        Recorder<Map<String, Object>> handler = new Recorder<Map<String, Object>>() {};
        HttpUtil.getInstance().get("app/ping", null, handler);
        // Waiting for the handler first makes sure the request has reached the server before its
        // headers are read.
        handler.await();

        Headers headers = nextRequest();
        assertEquals("android", headers.getFirst("x-app"));
        assertEquals("talnonia", headers.getFirst("x-project"));
        assertEquals("com.talnonia.android", headers.getFirst("x-package"));
        assertEquals("3.2.19", headers.getFirst("x-version"));
        assertEquals("production", headers.getFirst("x-env"));
        assertTrue(headers.getFirst("User-Agent").endsWith(" talnonia-android/com.talnonia.android/3.2.19"));
        assertEquals("9774d56d682e549c", headers.getFirst("x-device-id"));
        assertEquals(Constant.Device.timeZoneId, headers.getFirst("x-timezone"));
        assertEquals("3", headers.getFirst("site-id"));
        assertEquals("DE", headers.getFirst("country-code"));
        assertEquals("EUR", headers.getFirst("currency-code"));
        assertEquals("de", headers.getFirst("locale-code"));
        assertEquals("gray-1", headers.getFirst("swimlanes-label"));
        assertEquals("tk-1", headers.getFirst("token"));
        // The credential string is Base64-encoded and sent as HTTP Basic auth.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes(StandardCharsets.UTF_8)),
                headers.getFirst("Authorization"));

        // signed out, a new swimlane, a request that opts out of the credentials
        UserUtil.setUserInfo(null);
        Config.swimlanesLabel = "blue-2";
        Map<String, String> noAuth = new HashMap<>();
        // The value "no_need" under Authorization makes the client leave out Basic auth; the token
        // is also missing below, because the user is signed out.
        noAuth.put("Authorization", "no_need");
        HttpUtil.getInstance().post("app/ping", "{}", null, noAuth, handler);
        handler.await();
        headers = nextRequest();
        assertFalse(headers.containsKey("token"));
        assertFalse(headers.containsKey("Authorization"));
        assertEquals("blue-2", headers.getFirst("swimlanes-label"));
        // A post with a JSON string body is sent as UTF-8 JSON.
        assertEquals("application/json; charset=utf-8", headers.getFirst("Content-Type"));
    }

    @Test
    public void storedSwimlaneLabelIsUsedAgainAtTheNextStart() throws Exception {
        // the label the server assigns is kept, and the next launch sends it again
        ApiDataCacheUtil.reqSwimlanesLabel();
        // Polls every 20 ms for up to 20 seconds until the label the server returns, blue-2,
        // reaches Config.
        for (long end = System.currentTimeMillis() + 20000; !"blue-2".equals(Config.swimlanesLabel) && System.currentTimeMillis() < end; ) Thread.sleep(20);
        assertEquals("blue-2", SPUtils.getString("sp_swimlanesLabel"));
        Config.swimlanesLabel = "gray-1";
        // Clears the in-memory label, then calls the private start-up method by reflection; it
        // must read the stored blue-2 back.
        ReflectionHelpers.callStaticMethod(Config.class, "initSwimlanesLabel");
        assertEquals("blue-2", Config.swimlanesLabel);
    }

    @Test
    public void handlersTellSuccessFromFailure() throws Exception {
        Recorder<Map<String, String>> handler = new Recorder<Map<String, String>>() {};
        HttpUtil.getInstance().get("app/ok", null, handler);
        Object[] result = handler.await();
        assertEquals("success", result[0]);
        assertEquals(200, result[1]);
        assertEquals("blue-2", ((Map<?, ?>) result[2]).get("label"));

        // only exactly 200 is a success; an unreadable body fails too
        HttpUtil.getInstance().post("created", null, null, null, handler);
        result = handler.await();
        assertEquals("failure", result[0]);
        assertEquals(201, result[1]);
        // A failure carries the raw body as responseStr, even when the status is 2xx.
        assertEquals("{\"label\":\"blue-2\"}", result[2]);
        HttpUtil.getInstance().get("bad-json", null, handler);
        assertEquals("failure", handler.await()[0]);

        // no server: -1; a timeout: -2
        int closedPort;
        // Binds a free port and closes it again, so nothing listens there and the connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // A full URL is passed here in place of a path under the API host.
        HttpUtil.getInstance().delete("http://127.0.0.1:" + closedPort + "/x", null, null, null, handler);
        result = handler.await();
        assertEquals(HttpResponse.CODE_ERROR, result[1]);
        // Called directly with no request and a timeout exception; await still returns because
        // onFinish runs.
        handler.onFailure(null, new SocketTimeoutException());
        assertEquals(HttpResponse.CODE_TIME_OUT, handler.await()[1]);
        // an Rx call's HTTP error status reaches onFailed
        int[] failed = {0};
        // onError with a retrofit HttpException for 404 must pass that HTTP status to onFailed.
        new ApiSubscriber<Object>() {
            public void onSuccess(Object response) { }
            public void onFailed(int httpCode, int requestCode, String message) { failed[0] = httpCode; }
        }.onError(new HttpException(Response.error(404, ResponseBody.create(null, ""))));
        assertEquals(404, failed[0]);

        // a download is written where asked; a missing file leaves nothing behind
        File target = new File(BMApplication.getInstance().getCacheDir(), "media/file.json");
        BlockingQueue<Object> downloads = new LinkedBlockingQueue<>();
        // Builds a fresh handler for each download; both callbacks feed one queue, a File on
        // success or a status code on failure.
        Supplier<DownloadResponseHandler> download = () -> new DownloadResponseHandler(target.getPath()) {
            @Override
            public void onSuccess(int statusCode, File file, Map<String, List<String>> headers) {
                downloads.add(file);
            }

            @Override
            public void onFailure(int statusCode, String responseStr, Throwable throwable) {
                downloads.add(statusCode);
            }
        };
        HttpUtil.getInstance().download("missing", null, download.get());
        // A 404 download reports its status and creates no target file.
        assertEquals(404, downloads.poll(20, TimeUnit.SECONDS));
        assertFalse(target.exists());
        HttpUtil.getInstance().download("file.json", null, download.get());
        // On success the handler is given the target file, holding the server's body byte for
        // byte.
        assertEquals(target, downloads.poll(20, TimeUnit.SECONDS));
        assertEquals("{\"label\":\"blue-2\"}", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void userCountryAndCookiesAreKeptAcrossARestart() {
        UserUtil.setUserInfo(JsonUtil.fromJson("{\"token\":\"tk-9\",\"userId\":\"u-9\",\"info\":{\"email\":\"a@b.c\"}}", UserInfo.class));
        CountryInfo country = new CountryInfo();
        country.setCountryCode("FR");
        country.setCurrencyCode("EUR");
        CountryUtil.setCountryInfo(country);
        // The location country is kept apart from the chosen country.
        CountryUtil.setLocationCountryCode("BE");
        // The cookie follows the chosen country FR, not the location BE.
        CookieUtil.syncCountryCookie();
        assertTrue(CookieUtil.getCookie().contains("country-code=FR"));

        // Only preferences survive, so every value below is reloaded from storage.
        restart();
        assertEquals("tk-9", UserUtil.getToken());
        assertEquals("u-9", UserUtil.getUserId());
        assertEquals("a@b.c", UserUtil.getInfoDetailByKey(UserUtil.KEY_EMAIL));
        assertEquals("FR", CountryUtil.getCountryCode());
        assertEquals("EUR", CountryUtil.getCurrencyCode());
        assertEquals("BE", CountryUtil.getLocationCountryCode());

        // signing out clears the stored user and the HTTP clients' cookies; with no stored country the getters answer ""
        UserUtil.setUserInfo(null);
        CookieUtil.clearOkHttpCookie();
        assertNull(CookieUtil.getCookie());
        // Writing null under this key removes the stored country before the next restart.
        SPUtils.putString("sp_country_v1", null);
        restart();
        assertNull(UserUtil.getToken());
        assertEquals("", CountryUtil.getCountryCode());
    }

    /** A new process: the in-memory copies are gone, the preferences stay. */
    private static void restart() {
        // The field names must match the private statics; a rename fails only at run time.
        ReflectionHelpers.setStaticField(UserUtil.class, "userInfo", null);
        ReflectionHelpers.setStaticField(CountryUtil.class, "mCountryInfo", null);
        ReflectionHelpers.setStaticField(CountryUtil.class, "mLocationCountryCode", null);
    }
}

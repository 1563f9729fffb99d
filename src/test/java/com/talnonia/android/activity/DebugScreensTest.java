/*
 * Exercises the debug-only screens against a local HTTP server that records each request as
 * "METHOD URI" and answers every path with the same JSON body. It walks the app info screen into
 * the server picker, adds and selects a custom host, sends a request there, deletes the host, and
 * applies the change. It also fills the request history past its limit before opening it, and
 * presses the test screen's buttons. setUp turns debug mode on and starts the server. tearDown
 * stops it and resets debug mode, the signed-in user and the API host, which are static state
 * later tests would otherwise see.
 */
package com.talnonia.android.activity;

import static com.talnonia.android.module.ModuleHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selrotia.androidsdk.Selrotia;
import com.selrotia.androidsdk.SelrotiaEvent;
import com.sun.net.httpserver.HttpServer;
import com.talnonia.android.R;
import com.talnonia.android.api.base.BaseResponseHandler;
import com.talnonia.android.api.base.HttpUtil;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.Config;
import com.talnonia.android.bean.MediaLoadParams;
import com.talnonia.android.bean.UrlHistory;
import com.talnonia.android.bean.UserInfo;
import com.talnonia.android.third.db.DBManager;
import com.talnonia.android.util.ApiUrlUtil;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.UserUtil;
import com.talnonia.android.widget.edittext.EditTextLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** App info, the server picker, the request history and the developer test screen. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {
    private HttpServer server;
    /**
     * The server's handler thread adds entries while the test thread reads them, so the list must
     * tolerate concurrent access.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Config.isDebug = true;  // the debug screens are reached only in a debug build
        // Port 0 gives a free port, and a backlog of 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The declared length equals the body's byte count, so the client reads exactly that
            // body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        Config.isDebug = false;
        UserUtil.setUserInfo(null);
        // The host is cleared so later tests do not send requests to this stopped server.
        ApiUrlUtil.setApiHost(null);
    }

    private static <T extends Activity> T open(Class<T> clazz, Intent intent) {
        // This asserts that the intent targets the expected screen before building it, so a wrong
        // route fails here, not later.
        assertEquals(clazz.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // The list is measured and laid out at an exact 1080x1920 so its rows are bound, and
        // getChildAt can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Requests a path through the app's HTTP layer; returns the answer's body. */
    private static String get(String path) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        HttpUtil.getInstance().get(path, null, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseStr, Map<String, List<String>> headers) {
                answer.complete(responseStr);
            }

            @Override
            public void onFailure(int statusCode, String responseStr, Throwable throwable) {
                answer.completeExceptionally(new AssertionError(statusCode + " " + throwable));
            }
        });
        // This blocks for up to 20 seconds. A failure callback makes the call throw with the
        // status and cause.
        return answer.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void appInfoPicksServerAndTheNextRequestGoesThere() throws Exception {
        UserUtil.setUserInfo(JsonUtil.fromJson("{\"token\":\"tok-1\",\"userId\":\"42\"}", UserInfo.class));
        AppConfigActivity info = open(AppConfigActivity.class, new Intent(BMApplication.getInstance(), AppConfigActivity.class));
        assertEquals(ApiUrlUtil.getApiBaseUrl(), text(info, R.id.info_api_text));
        assertEquals(info.getPackageName(), text(info, R.id.info_package_text));
        assertEquals(CommonUtil.getVersionName(), text(info, R.id.info_version_text));
        assertEquals("42", text(info, R.id.info_userId_text));
        assertEquals("tok-1", text(info, R.id.info_token_text));
        // Clicking the user id row must copy the id to the clipboard.
        info.findViewById(R.id.info_userId).performClick();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the API row opens the picker; "Customize" stores a host of our own and selects it
        info.findViewById(R.id.info_api).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        AppUrlConfigActivity picker = open(AppUrlConfigActivity.class, pick.intent);
        RecyclerView list = laidOut(picker, R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());  // the presets
        picker.findViewById(R.id.title_bar_right_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The host is typed with spaces around it, and it is stored trimmed with a trailing slash,
        // as the next check shows.
        findEditText(dialog.getWindow().getDecorView()).setText(" " + host() + " ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(host() + "/", ApiUrlUtil.getApiBaseUrl());

        // The picker's result is delivered back so the info screen refreshes its API label.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals(host() + "/", text(info, R.id.info_api_text));
        assertEquals("{\"code\":0}", get("home/info?tab=1"));
        // The request is expected to reach the selected host as exactly one GET with its path and
        // query.
        assertEquals(List.of("GET /home/info?tab=1"), requests);

        // the saved host comes back selected on the next visit; a long press deletes it (a preset stays)
        picker = open(AppUrlConfigActivity.class, pick.intent);
        list = laidOut(picker, R.id.recyclerview);
        // The count is now 3: the two presets plus the saved host, whose row shows the selected
        // mark.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.url_configuration_image).getVisibility());
        list.getChildAt(0).performLongClick();
        // A long press on a preset opens no dialog, so the latest dialog is still the customize
        // dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        list.getChildAt(2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();  // "OK"
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(DBManager.getAll(UrlHistory.class).stream().noneMatch(h -> h.getType() == UrlHistory.TYPE_BASE_API));
        // With the custom host deleted, the base URL falls back to the preset shown here.
        assertEquals("https://api.storefront.example/", ApiUrlUtil.getApiBaseUrl());

        // "Apply" signs the user out and restarts the main screen
        info.findViewById(R.id.title_bar_right_layout).performClick();
        assertNull(UserUtil.getToken());
        Intent restart = shadowOf(info).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("key_restart", false));
    }

    private static EditText findEditText(View view) {
        // The search is depth-first and returns the first EditText found, or null if there is
        // none. A view that is not a ViewGroup skips the loop.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void requestHistoryKeepsTheNewestAndShowsTheirDetail() throws Exception {
        List<UrlHistory> older = new ArrayList<>();
        // Here 67 older entries of type 1 are saved with times 1..67. The request below adds one
        // more, making 68, and the screen keeps 66.
        for (int i = 1; i <= 67; i++) {
            UrlHistory history = new UrlHistory();
            history.setType(1);
            history.setTime(i);
            history.setUrl("https://old.example.test/" + i);
            older.add(history);
        }
        DBManager.saveAll(older);
        ApiUrlUtil.setApiHost(host());
        get("cart/add");

        UrlHistoryActivity history = open(UrlHistoryActivity.class,
                new Intent(BMApplication.getInstance(), UrlHistoryActivity.class).putExtra("type", 1));
        // The screen updates its title once its load finishes, so the test waits for the count to
        // show.
        idleUntil(() -> text(history, R.id.title_bar_title_text_view).startsWith("Api History (66)"));
        assertEquals(66, DBManager.getAll(UrlHistory.class).size());  // the two oldest are deleted
        RecyclerView list = laidOut(history, R.id.recycler_view);
        // The newest entry is listed first, so row 0 is the request just made.
        assertEquals(host() + "/cart/add", ((TextView) list.getChildAt(0).findViewById(R.id.item_url_history_url)).getText());

        list.getChildAt(0).performClick();
        RequestDetailActivity detail = open(RequestDetailActivity.class, shadowOf(history).getNextStartedActivity());
        // The detail title shows the method and the response status.
        assertEquals("GET-->200", text(detail, R.id.title_bar_title_text_view));
        String log = text(detail, R.id.textView);
        assertTrue(log, log.startsWith("GET-->" + host() + "/cart/add") && log.contains("response body-->{\"code\":0}"));

        // The title bar's right button clears the history, both on screen and in the database.
        history.findViewById(R.id.title_bar_right_layout).performClick();
        idleUntil(() -> text(history, R.id.title_bar_title_text_view).equals("Api History (0)"));
        assertEquals(0, DBManager.getAll(UrlHistory.class).size());
    }

    @Test
    public void testScreenActions() throws Exception {
        TestActivity test = open(TestActivity.class, new Intent(BMApplication.getInstance(), TestActivity.class));
        assertTrue(text(test, R.id.hot_fix).startsWith("Version ==>" + CommonUtil.getVersionName()));

        ((EditTextLayout) test.findViewById(R.id.routeEdit)).setText("talnonia://www.talnonia.com/web?url=https://m.example.test/a");
        test.findViewById(R.id.routeBtn).performClick();
        Intent web = shadowOf(test).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.example.test/a", web.getStringExtra("url"));

        test.findViewById(R.id.test_photo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(test).getNextStartedActivityForResult();
        // The photo button opens the album for result code 123, allowing up to 6 images.
        assertEquals(123, album.requestCode);
        assertEquals(6, ((MediaLoadParams) album.intent.getSerializableExtra("media_load_params")).getMaxNum());

        test.findViewById(R.id.test_notification).performClick();
        NotificationManager notifications = (NotificationManager) test.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // the order buttons' events carry their own action
        Selrotia selrotia = Selrotia.getInstance();
        List<SelrotiaEvent> queue = ReflectionHelpers.getField(selrotia, "queue");
        // The live queue is cleared so the two sends below land at indexes 0 and 1.
        queue.clear();
        ReflectionHelpers.callInstanceMethod(test, "sendOrderCancel");
        ReflectionHelpers.callInstanceMethod(test, "sendOrderReturn");
        assertEquals("cancel", ReflectionHelpers.<Map<String, Object>>callInstanceMethod(queue.get(0), "getFields").get("vdl_action"));
        assertEquals("return", ReflectionHelpers.<Map<String, Object>>callInstanceMethod(queue.get(1), "getFields").get("vdl_action"));
    }
}

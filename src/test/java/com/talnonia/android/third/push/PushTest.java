/*
 * Robolectric tests of push handling: LBMessagingService takes FCM messages and tokens, an Airship
 * message becomes an in-app banner while the app is in front or a notification while it is in the
 * background, a Zendesk chat message becomes a notification, and push statistics are sent to a
 * local backend. setUp copies System.out into printed, and pushStats parses the statistic lines
 * the backend prints, so awaitStat can poll until a matching statistic appears. Each test starts
 * in the background with RN not started; tearDown restores stdout, closes the server and clears
 * Airship's shared instance.
 */
package com.talnonia.android.third.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.talnonia.android.R;
import com.talnonia.android.activity.SplashActivity;
import com.talnonia.android.activity.WebActivity;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.Config;
import com.talnonia.android.bean.UserInfo;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.util.ApiUrlUtil;
import com.talnonia.android.util.AppFrontBackHelper;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.SPUtils;
import com.talnonia.android.util.StatisticUtil;
import com.talnonia.android.util.UserUtil;
import com.talnonia.android.widget.PushDialogView;
import com.urbanairship.UAirship;
import com.urbanairship.push.NotificationProxyReceiver;
import com.urbanairship.push.PushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.BackendServer;

/** FCM messages delivered to LBMessagingService, Airship's callbacks, token registration, push statistics. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String DEEP_LINK = "talnonia://www.talnonia.com/react/cart";
    /**
     * Everything written to System.out during the test; both the writer and pushStats lock on it
     * while they touch it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private AutoCloseable server;
    private LBMessagingService service;

    @Before
    public void setUp() throws Exception {
        // a fresh process: the app in background, RN not started
        ReflectionHelpers.setStaticField(RNInstanceManager.class, "isRNInitialized", false);
        AppFrontBackHelper.isAppFront = false;
        AppFrontBackHelper.activityStartCount = 0;
        // the stand-in backend prints each push statistic it accepts
        stdout = System.out;
        // Each byte goes to the real stdout and to printed; the true flag turns on autoflush.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        int port;
        // The socket is opened only to learn a free loopback port and is closed before the backend
        // binds to that port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // The backend is started before the API host points at it, and it serves the data under
        // stubs/server-data.
        server = BackendServer.start(port, new File("stubs/server-data"));
        ApiUrlUtil.setApiHost("http://127.0.0.1:" + port);
        // create() runs the service's onCreate, so onMessageReceived and onNewToken can be called
        // on it directly.
        service = Robolectric.buildService(LBMessagingService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(stdout);
        server.close();
        // Clearing the static field keeps this test's Airship instance from being seen through
        // UAirship in the next test.
        ReflectionHelpers.setStaticField(UAirship.class, "sShared", null);
    }

    private List<Map<String, Object>> pushStats() {
        String out;
        synchronized (printed) {
            out = printed.toString(StandardCharsets.UTF_8);
        }
        List<Map<String, Object>> stats = new ArrayList<>();
        for (String line : out.split("\n")) {
            // Only lines starting with "push statistic: " (16 characters) are parsed as JSON; Gson
            // reads every number as a Double, so eventType 2 comes back as 2.0.
            if (line.startsWith("push statistic: ")) stats.add(new Gson().fromJson(line.substring(16), Map.class));
        }
        return stats;
    }

    private Map<String, Object> awaitStat(String name, double eventType) throws InterruptedException {
        // eventType is boxed to a Double so that it equals Gson's value; a statistic matches when
        // it has both entries, whatever its other keys.
        Map<String, Object> wanted = Map.of("name", name, "eventType", eventType);
        await(() -> pushStats().stream().anyMatch(s -> s.entrySet().containsAll(wanted.entrySet())));
        // Returns the first match in the order the lines were printed.
        return pushStats().stream().filter(s -> s.entrySet().containsAll(wanted.entrySet())).findFirst().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks every 20 ms for up to 20 s and runs the main looper's posted work each round;
        // past the deadline it fails with "timed out".
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static RemoteMessage airshipMessage() {
        Map<String, String> data = new HashMap<>();
        // Alert text, title and an actions JSON carrying DEEP_LINK in Airship's keys, plus
        // push_config_id and event_scenes, which the statistics are expected to carry.
        data.put("com.urbanairship.push.ALERT", "Summer sale: 50% off");
        data.put("com.urbanairship.title", "Sale");
        data.put("com.urbanairship.actions", "{\"^d\":\"" + DEEP_LINK + "\"}");
        data.put("push_config_id", "42");
        data.put("event_scenes", "promotion");
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build();
    }

    private static RemoteMessage chatMessage() {
        Map<String, String> data = new HashMap<>();
        // The "zd.chat.msg" type marks a chat message; its timestamp is in seconds and becomes the
        // notification's time in milliseconds.
        data.put("type", "zd.chat.msg");
        data.put("author", "Agent Ann");
        data.put("message", "How can I help?");
        data.put("timestamp", "1700000000");
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build();
    }

    private NotificationManager notificationManager() {
        return BMApplication.getInstance().getSystemService(NotificationManager.class);
    }

    @Test
    public void bannerInForegroundShowsAndHidesAndItsClickOpensTheDeepLink() throws Exception {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent(BMApplication.getInstance(), WebActivity.class).putExtra("url", "http://127.0.0.1/")).setup().get();
        // setup() resumed the activity, which is what makes the app count as in front.
        assertTrue(AppFrontBackHelper.isAppFront);
        service.onMessageReceived(airshipMessage());
        service.onMessageReceived(chatMessage());  // queued before the banner shows, and still shown
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup overlay = activity.getNotificationView();
        // Only one banner view is added to the overlay, and the chat message never adds one.
        assertEquals(1, overlay.getChildCount());
        PushDialogView banner = (PushDialogView) overlay.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Sale", ((TextView) banner.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Summer sale: 50% off", ((TextView) banner.findViewById(R.id.tv_content)).getText().toString());
        // A banner view is reported with eventType 2, while a posted notification's view uses 1.
        assertEquals("42", awaitStat("view", 2).get("pushConfigId"));
        assertEquals(1, shadowOf(notificationManager()).size());  // the chat's; the banner posts none
        // After 7 seconds of main-looper time the banner has hidden itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, banner.getVisibility());

        // a second message reuses the banner; a click reports it and opens the link (RN not ready: via the splash)
        service.onMessageReceived(airshipMessage());
        shadowOf(Looper.getMainLooper()).idle();
        // The same banner object is shown again rather than a second view added.
        assertEquals(1, overlay.getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // The click hides the banner within a second, reports a click with eventType 2 and the
        // title, and routes DEEP_LINK through SplashActivity because RN is not started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("Sale", awaitStat("click", 2).get("messageTitle"));
        Intent started = shadowOf(BMApplication.getInstance()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(DEEP_LINK, started.getStringExtra("key_router"));
    }

    @Test
    public void zendeskChatMessageBecomesANotificationThatOpensTheChat() throws Exception {
        service.onMessageReceived(chatMessage());
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Agent Ann", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("How can I help?", notification.extras.getString(Notification.EXTRA_TEXT));
        // The timestamp in seconds times 1000 gives this value in milliseconds.
        assertEquals(1700000000000L, notification.when);
        notification.contentIntent.send();  // to ZenDeskReceiver
        shadowOf(Looper.getMainLooper()).idle();
        // The tap opens Zendesk's MessagingActivity, and chat messages send no push statistic at
        // all.
        assertEquals("zendesk.messaging.MessagingActivity",
                shadowOf(BMApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pushStats().isEmpty());
    }

    @Test
    public void airshipMessageInBackgroundIsPostedAndItsOpenIsKeptForJs() throws Exception {
        // The token is handed over before the message, so the message arrives after registration,
        // as it would on a device.
        service.onNewToken("fcm-token-1");
        shadowOf(Looper.getMainLooper()).idle();
        service.onMessageReceived(airshipMessage());
        shadowOf(Looper.getMainLooper()).idle();

        // In the background the Airship message is posted as a notification, and its view is
        // reported with eventType 1 together with event_scenes.
        Notification notification = shadowOf(notificationManager()).getAllNotifications().get(0);
        assertEquals("Summer sale: 50% off", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("promotion", awaitStat("view", 1).get("eventScenes"));
        // the app's own channel, named after the app
        assertEquals(UAirship.getAppName(), notificationManager().getNotificationChannel("com.talnonia.android").getName());

        // opened while RN is not running: the app is launched and the payload waits in preferences for
        // MainActivity (the tap is handed to Airship's receiver directly, as the manifest does not declare it)
        new NotificationProxyReceiver().onReceive(BMApplication.getInstance(),
                shadowOf(notification.contentIntent).getSavedIntent());
        // The tap is reported with eventType 1; the message data is kept as JSON under
        // sp_push_event with the actions string unchanged, and the splash screen is started.
        assertEquals("Sale", awaitStat("click", 1).get("messageTitle"));
        Map<?, ?> kept = new Gson().fromJson(SPUtils.getString("sp_push_event"), Map.class);
        assertEquals("{\"^d\":\"" + DEEP_LINK + "\"}", kept.get("com.urbanairship.actions"));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(BMApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTokenAndSignedInUserAreRegisteredWithAirship() {
        // Nothing is stored until onNewToken passes a token to LBPushManager.
        assertNull(LBPushManager.getPushToken());
        service.onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", LBPushManager.getPushToken());
        // the push user follows the app's user, and is unbound when the app's data is reset
        UserUtil.setUserInfo(JsonUtil.fromJson("{\"token\":\"t\",\"userId\":\"u-5\"}", UserInfo.class));
        LBPushManager.bindUserWithUA(UserUtil.getUserId());  // as Config.initInActivity does
        assertEquals("u-5", UAirship.shared().getContact().getNamedUserId());
        // resetAppData clears the named user that bindUserWithUA set.
        Config.resetAppData();
        assertNull(UAirship.shared().getContact().getNamedUserId());
    }

    @Test
    public void airshipPushIsCountedOnlyWhileNotificationsAreEnabledButTheBannerAlways() throws Exception {
        // With notifications disabled, the eventType 1 call sends nothing and the eventType 2 call
        // is still sent, so exactly one statistic reaches the backend.
        shadowOf(notificationManager()).setNotificationsEnabled(false);
        Map<String, String> data = new HashMap<>();
        data.put("com.urbanairship.push.ALERT", "Back in stock");
        data.put("push_config_id", "7");
        StatisticUtil.sendPushEvent(new PushMessage(data), "view", 1);
        StatisticUtil.sendPushEvent(new PushMessage(data), "view", 2);
        // without a title the alert stands in for it
        assertEquals("Back in stock", awaitStat("view", 2).get("messageTitle"));
        assertEquals(1, pushStats().size());
    }
}

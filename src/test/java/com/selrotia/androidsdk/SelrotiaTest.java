/*
 * Checks that events from three app entry points reach the event SDK's queue in call order, each
 * stamped the same way. One comes from the bridge module's tracking call and two from test-screen
 * actions. The SDK is started through the app's own configuration step, which the test reaches by
 * reflection and checks for production mode and a 60-second flush interval. Before each test the
 * SDK's static instance is cleared so that step builds a fresh singleton.
 */
package com.selrotia.androidsdk;

import android.app.Application;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talnonia.android.activity.TestActivity;
import com.talnonia.android.module.RNBridgeModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.Map;

import static com.talnonia.android.module.ModuleHost.invoke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelrotiaTest {

    @Before
    public void setUp() {
        // Without this, a singleton built by an earlier test would be reused, and its queue would
        // already hold events.
        Selrotia.instance = null;
    }

    @Test
    public void appEventsAreStampedAndQueued() throws Exception {
        Selrotia selrotia = startFromAppConfig();

        RNBridgeModule bridge = new RNBridgeModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        invoke(bridge, "trackSelrotia", JavaOnlyMap.of(
                "eventType", "pageview", "action", "view", "data", JavaOnlyMap.of("page", "home")));
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).get();
        invoke(activity, "sendProductRemoveCart");
        invoke(activity, "sendOrderPurchase");

        // There is one queued event per call: index 0 is the page view, 1 the cart removal and 2
        // the purchase.
        assertEquals(3, selrotia.queue.size());
        // Every event must carry the visitor id stored in the SDK's preferences at this point.
        String vuid = selrotia.getPreferences().getVuid();
        for (SelrotiaEvent event : selrotia.queue) {
            Map<String, Object> fields = event.getFields();
            assertEquals("YOUR_SELROTIA_APP_ID", fields.get("app_id"));
            assertEquals("android", fields.get("platform"));
            assertEquals(Selrotia.MOBILE_SDK_VERSION, fields.get("selrotia_mobile_sdk_version"));
            // The stamp must be a string of exactly ten digits, so a longer count or a non-numeric
            // value fails.
            assertTrue(((String) fields.get("ts")).matches("\\d{10}"));
            assertEquals(vuid, fields.get("vuid"));
        }
        assertEquals("home", selrotia.queue.get(0).getFields().get("page"));
        assertEquals("001", selrotia.queue.get(1).getFields().get("product_id"));
        assertEquals("remove_from_cart", selrotia.queue.get(1).getFields().get("vdl_action"));
        assertEquals("order", selrotia.queue.get(2).eventType());
        assertEquals("purchase", selrotia.queue.get(2).getFields().get("vdl_action"));
    }

    /** Starts the SDK through the app's own start-up step. */
    private static Selrotia startFromAppConfig() throws Exception {
        // The config step is a static method taking a Context. It is looked up by name, made
        // accessible, and invoked with a null receiver on the test application.
        Method init = com.talnonia.android.base.Config.class.getDeclaredMethod("initSelrotia", android.content.Context.class);
        init.setAccessible(true);
        init.invoke(null, RuntimeEnvironment.getApplication());
        Selrotia selrotia = Selrotia.getInstance();
        assertEquals(SelrotiaEnvironment.PRODUCTION, selrotia.getConfig().environment);
        assertEquals(60, selrotia.getConfig().flushIntervalSeconds);
        return selrotia;
    }
}

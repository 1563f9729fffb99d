/*
 * Robolectric tests that feed links through DeepLinkActivity and RouterUtil.router and check which
 * screen each link starts, with which extras, request code and transition. Each started intent is
 * read back from the application's or the calling activity's shadow queue, and every read removes
 * the intent, so the assertions must consume starts in the order they happen. setUp resets the
 * static flags that decide between splash, main screen and JS delivery, and tearDown destroys the
 * RN instance a test may have created through initRN.
 */
package com.talnonia.android.router;

import static com.talnonia.android.module.ModuleHost.initRN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talnonia.android.R;
import com.talnonia.android.activity.AppConfigActivity;
import com.talnonia.android.activity.DeepLinkActivity;
import com.talnonia.android.activity.ImageEditActivity;
import com.talnonia.android.activity.MainActivity;
import com.talnonia.android.activity.RNActivity;
import com.talnonia.android.activity.RNPayActivity;
import com.talnonia.android.activity.SolvvyActivity;
import com.talnonia.android.activity.SplashActivity;
import com.talnonia.android.activity.WebActivity;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.Config;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.util.AppFrontBackHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.rn.JsCalls;

/** Links from outside (DeepLinkActivity) and the in-app URL router. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    /**
     * Prefix of every in-app link below, so for example APP + "debug" is a path under
     * RouterPath.DOMAIN.
     */
    private static final String APP = RouterPath.DOMAIN + "/";

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // JsCalls is static, so clearing it keeps events from earlier tests out of the
        // RouterWillOpenEvent check.
        JsCalls.clear();
        // A new process: no activity started, RN not created.
        AppFrontBackHelper.activityStartCount = 0;
        AppFrontBackHelper.isAppFront = false;
        // The field is private, so it is reset by reflection; while it is false, links are routed
        // through the splash screen until initRN is called.
        ReflectionHelpers.setStaticField(RNInstanceManager.class, "isRNInitialized", false);
    }

    @After
    public void tearDown() {
        // Releases the RN instance that initRN may have created, so the next test starts from the
        // state setUp describes.
        RNInstanceManager.destroy();
    }

    /**
     * Pops the next activity started anywhere in the app and fails unless it targets the given
     * class; if nothing was started, the intent is null and getComponent throws, which also fails
     * the test.
     */
    private static Intent next(Class<?> screen) {
        Intent intent = shadowOf(BMApplication.getInstance()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** As a browser delivers a link; the screen forwards it and closes, and Android then stops it. */
    private static void openLink(String link) {
        // setup() runs create, start and resume, and DeepLinkActivity must call finish() during
        // them; stopping and destroying it afterwards keeps this screen from still counting as
        // started when the next link's app state is decided.
        ActivityController<DeepLinkActivity> screen = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void deepLinkOpensSplashOrMainOrReachesJsByAppState() throws Exception {
        // The same link is opened in all three app states, so only the state changes the outcome.
        String link = APP + "react/goods/list?id=7";
        // RN not ready: the splash starts with the link; a OneLink is left to AppsFlyer
        openLink(link);
        assertEquals(link, next(SplashActivity.class).getStringExtra(MainActivity.KEY_ROUTER));
        openLink(RouterPath.DOMAIN_ONELINK + "/abc");
        assertNull(next(SplashActivity.class).getStringExtra(MainActivity.KEY_ROUTER));

        // From here RN counts as ready, and with no activity started the app counts as in the
        // background.
        initRN();
        // in background: the main screen opens on the home tab with the link
        openLink(link);
        Intent main = next(MainActivity.class);
        assertEquals(RouterPath.MAIN.HOME, main.getStringExtra(MainActivity.KEY_TAB));
        assertEquals(link, main.getStringExtra(MainActivity.KEY_ROUTER));

        // in foreground: JS gets it
        Robolectric.buildActivity(Activity.class).setup();
        // The plain activity built just above stays resumed, so the app now counts as in the
        // foreground.
        openLink(link);
        // No screen is started at all; the filter and List.of(link) require exactly one
        // RouterWillOpenEvent, and that call must carry this link, while other JS calls are
        // ignored.
        assertNull(shadowOf(BMApplication.getInstance()).getNextStartedActivity());
        assertEquals(List.of(link), JsCalls.all().stream().filter(c -> "RouterWillOpenEvent".equals(c.args.get(0)))
                .map(c -> c.args.get(1)).collect(Collectors.toList()));
    }

    @Test
    public void routerOpensTheScreenOfEachPath() {
        // A plain resumed activity is the caller; intents that don't target an app screen are read
        // from its own shadow queue.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // An outside https URL opens RNActivity with the "web" module; the launch options hold the
        // whole URL plus each query parameter as a string, so a=1 gives "1".
        RouterUtil.router(from, "https://m.example.test/p?a=1");
        Intent web = next(RNActivity.class);
        assertEquals("web", web.getStringExtra("rn_module_name"));
        Bundle options = web.getBundleExtra("rn_launch_options");
        assertEquals("https://m.example.test/p?a=1", options.getString("url"));
        assertEquals("1", options.getString("a"));

        // The id parameter picks the tab and is consumed rather than forwarded, while other
        // parameters such as from=push pass through as string extras.
        RouterUtil.router(from, APP + "main?id=" + RouterPath.MAIN.CART + "&from=push");
        Intent main = next(MainActivity.class);
        assertEquals(RouterPath.MAIN.CART, main.getStringExtra(MainActivity.KEY_TAB));
        assertEquals("push", main.getStringExtra("from"));
        assertFalse(main.hasExtra("id"));

        // The target URL is encoded so that its own "://" and path stay inside one url parameter;
        // the router hands WebActivity the decoded value.
        RouterUtil.router(from, APP + "web?url=" + Uri.encode("https://m.example.test/help"));
        assertEquals("https://m.example.test/help", next(WebActivity.class).getStringExtra(WebActivity.URL_KEY));

        // openApp starts no app screen, only an ACTION_VIEW intent for the decoded link.
        RouterUtil.router(from, APP + "native/openApp?link=" + Uri.encode("https://shop.example.test/x?q=1"));
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example.test/x?q=1", view.getDataString());

        // The tel parameter becomes a tel: URI for ACTION_DIAL, for example 5551234 gives
        // "tel:5551234".
        RouterUtil.router(from, APP + "native/openTel?tel=5551234");
        Intent dial = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        // The module name is everything after react/, with its slashes kept, so react/goods/list
        // gives "goods/list".
        RouterUtil.router(from, APP + "react/goods/list?cat=9");
        Intent rn = next(RNActivity.class);
        assertEquals("goods/list", rn.getStringExtra("rn_module_name"));
        assertEquals("9", rn.getBundleExtra("rn_launch_options").getString("cat"));

        // The checkout module opens RNPayActivity instead of RNActivity.
        RouterUtil.router(from, APP + "react/checkout?order=5");
        assertEquals("5", next(RNPayActivity.class).getBundleExtra("rn_launch_options").getString("order"));

        // This module opens ImageEditActivity for a result, and its options go into the static
        // RNActivity.IMAGE_EDIT_LAUNCH_OPTIONS rather than into the intent.
        RouterUtil.router(from, APP + "react/goods/custom?sku=3");
        ShadowActivity.IntentForResult edit = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ImageEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(RNActivity.GET_RESULT_FROM_IMAGE_EDIT, edit.requestCode);
        assertEquals("3", RNActivity.IMAGE_EDIT_LAUNCH_OPTIONS.getString("sku"));
        // The same start also sits in the plain queue; popping it here leaves the queue empty
        // before the unknown path is checked.
        next(ImageEditActivity.class);

        RouterUtil.router(from, APP + "solvvy/web?url=" + Uri.encode("https://help.example.test"));
        assertEquals("https://help.example.test", next(SolvvyActivity.class).getStringExtra("url"));

        // A path with no registered screen starts nothing.
        RouterUtil.router(from, APP + "no/such/page");
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void nativePagesOpenForTheRequestCodeAndDebugOnlyWhenRegistered() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Until initRouter runs in a debug build, "debug" is not registered and starts nothing.
        RouterUtil.router(from, APP + "debug");
        assertNull(shadowOf(from).getNextStartedActivity());

        // The request code can come from the query string, where "7" is read as the int 7, or from
        // the extra bundle under REQUEST_CODE_KEY; either way the screen is started for a result.
        RouterUtil.router(from, APP + "solvvy/web?requestCode=7");
        assertEquals(7, shadowOf(from).getNextStartedActivityForResult().requestCode);
        Bundle bundle = new Bundle();
        bundle.putInt(RouterPath.REQUEST_CODE_KEY, 9);
        RouterUtil.router(from, APP + "solvvy/web", bundle);
        assertEquals(9, shadowOf(from).getNextStartedActivityForResult().requestCode);

        // a debug build registers the page at start-up
        Config.isDebug = true;
        try {
            // initRouter reads Config.isDebug, so the flag has to be set before this call for the
            // debug page to be registered.
            RouterUtil.initRouter();
            // Drops the two for-result starts made above so that next() sees only the debug page.
            shadowOf(from).clearNextStartedActivities();
            RouterUtil.router(from, APP + "debug");
            next(AppConfigActivity.class);
        } finally {
            Config.isDebug = false;
            // routerMap is static, so the entry is removed by hand; otherwise later tests would
            // find "debug" registered.
            ReflectionHelpers.<Map<String, Class>>getStaticField(RouterUtil.class, "routerMap").remove("debug");
        }
    }

    @Test
    public void openStyleSelectsTheTransition() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The row index is the openStyle value: 0 slides in from the right, 1 from the bottom, 2
        // sets no animation (both ids 0) and 3 fades; each row lists the enter id, then the exit
        // id.
        int[][] transitions = {{R.anim.right_in, R.anim.fade_out}, {R.anim.bottom_in, R.anim.fade_out}, {0, 0},
                {R.anim.fade_in, R.anim.fade_out}};
        for (int style = 0; style < transitions.length; style++) {
            // Each call replaces the caller's pending transition, so only the latest call's ids
            // are checked.
            RouterUtil.router(from, APP + "react/goods/list?openStyle=" + style);
            assertEquals(transitions[style][0], shadowOf(from).getPendingTransitionEnterAnimationResourceId());
            assertEquals(transitions[style][1], shadowOf(from).getPendingTransitionExitAnimationResourceId());
        }
        Bundle bundle = new Bundle();
        // The style can also be passed as an int under OPEN_STYLE in the extra bundle; 1 again
        // gives bottom_in.
        bundle.putInt(RouterPath.OPEN_STYLE, 1);
        RouterUtil.router(from, APP + "react/goods/list", bundle);
        assertEquals(R.anim.bottom_in, shadowOf(from).getPendingTransitionEnterAnimationResourceId());
    }
}

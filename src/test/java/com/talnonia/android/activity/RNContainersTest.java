/*
 * Tests the RN page containers, RNActivity, RNPayActivity and RNFragment, under Robolectric. A
 * page renders only after its name is registered through RNRouterModule. Otherwise it shows an
 * error status that a tap retries once the route exists. setUp pauses the choreographer and clears
 * JsCalls, tests keep the ReactApplicationContext from initRN, and tearDown destroys the instance
 * manager. Helpers take the next started activity and build it, filter recorded emit calls by
 * event name, and check the last runApplication call for the component and moduleId.
 */
package com.talnonia.android.activity;

import static com.talnonia.android.module.ModuleHost.initRN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talnonia.android.R;
import com.talnonia.android.activity.fragment.RNFragment;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.BaseRNActivity;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.module.RNRouterModule;
import com.talnonia.android.router.RouterPath;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.widget.StatusLayout;
import com.talnonia.android.widget.navigation.BMNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.rn.JsCalls;

/** The RN page containers, the route allowlist and the page lifecycle sent to JS. */
@RunWith(RobolectricTestRunner.class)
public class RNContainersTest {
    /**
     * Set by the latest initRN; registerRoute needs it, so a test must call initRN first.
     */
    private ReactApplicationContext context;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        JsCalls.clear();
    }

    @After
    public void tearDown() {
        RNInstanceManager.destroy();
    }

    /** As JS does once its bundle has defined the page. */
    private void registerRoute(String name) {
        ((RNRouterModule) context.getCatalystInstance().getNativeModule(RNRouterModule.REACT_NAME)).registerRouter(name);
    }

    /**
     * Takes the application's next started activity, removing it from the queue, and asserts its
     * class.
     */
    private static Intent next(Class<?> screen) {
        Intent intent = shadowOf(BMApplication.getInstance()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen, next(screen)).setup();
    }

    /**
     * Keeps only "emit" calls whose first argument is the event name and returns their second
     * argument, the payload map.
     */
    private static List<Map<?, ?>> events(String name) {
        return JsCalls.all().stream().filter(c -> "emit".equals(c.method) && name.equals(c.args.get(0)))
                .map(c -> (Map<?, ?>) c.args.get(1)).collect(Collectors.toList());
    }

    /** The page on screen: its root view was started and JS was asked to run the component. */
    private static Map<?, ?> assertRendered(BaseRNActivity page, String component) {
        // Runs the posts that attach the root view and start the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ViewGroup rnView = page.findViewById(R.id.rnView);
        assertTrue(rnView.getChildAt(0) instanceof ReactRootView);
        assertEquals(StatusLayout.Status.None, ((StatusLayout) page.findViewById(R.id.statusLayout)).getStatus());
        // reduce((a, b) -> b) picks the last runApplication call, the one for this page. get()
        // fails the test if there was none.
        JsCalls.Call run = JsCalls.all().stream().filter(c -> "runApplication".equals(c.method)).reduce((a, b) -> b).get();
        assertEquals(component, run.args.get(0));
        // initialProps carry the page's query parameters as well as its moduleId.
        Map<?, ?> props = (Map<?, ?>) ((Map<?, ?>) run.args.get(1)).get("initialProps");
        assertEquals(page.getModuleId(), props.get("moduleId"));
        return props;
    }

    /** Not registered by JS: the error page, retried by a tap once JS has registered the route. */
    private void assertRetriedAfterRegistering(BaseRNActivity page, String component) {
        StatusLayout status = page.findViewById(R.id.statusLayout);
        assertEquals(StatusLayout.Status.Error, status.getStatus());
        assertEquals("This page does not exist. Tap to retry.",
                ((TextView) status.findViewById(R.id.textView)).getText().toString());
        // The title bar stays visible on the error page, and nothing is mounted in rnView.
        assertEquals(View.VISIBLE, page.findViewById(R.id.titleBar).getVisibility());
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.rnView)).getChildCount());

        registerRoute(component);
        // The status layout's first child takes the retry tap, and the caller then asserts the
        // render.
        status.getChildAt(0).performClick();
    }

    @Test
    public void rnPageRendersOnceItsRouteIsRegistered() throws Exception {
        context = initRN();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RouterUtil.router(from, RouterPath.DOMAIN + "/react/goods/list?cat=9");
        RNActivity page = open(RNActivity.class).get();
        assertRetriedAfterRegistering(page, "goods/list");

        Map<?, ?> props = assertRendered(page, "goods/list");
        // The query parameter cat=9 arrives as the string prop "9".
        assertEquals("9", props.get("cat"));
        // its bottom bar opens the main screen's tabs
        BMNavigation navigation = page.findViewById(R.id.bmNavigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        navigation.getNavigationLayout().getItemLayoutByKey(RouterPath.MAIN.CART).performClick();
        // Tapping the cart item starts MainActivity with KEY_TAB set to the cart tab.
        assertEquals(RouterPath.MAIN.CART, next(MainActivity.class).getStringExtra(MainActivity.KEY_TAB));

        // a new JS context registers its routes anew
        context = initRN();
        // goods/list, registered under the old context, no longer counts.
        assertFalse(RouterUtil.checkRNRouter("goods/list"));
    }

    @Test
    public void checkoutRendersInRNPayActivity() throws Exception {
        context = initRN();
        Bundle options = new Bundle();
        options.putString("order", "5");
        RNPayActivity.startActivity(BMApplication.getInstance(), "checkout", options);
        Intent intent = shadowOf(BMApplication.getInstance()).peekNextStartedActivity();
        // Started from the application context, the intent must carry FLAG_ACTIVITY_NEW_TASK. peek
        // leaves it in the queue for open to take.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        RNPayActivity page = open(RNPayActivity.class).get();
        assertRetriedAfterRegistering(page, "checkout");

        assertEquals("5", assertRendered(page, "checkout").get("order"));
        // The pay page hides the bottom navigation.
        assertEquals(View.GONE, page.findViewById(R.id.bmNavigation).getVisibility());
    }

    @Test
    public void pageLifecycleReachesJsAndResultsReachJsAndFragments() throws Exception {
        context = initRN();
        // Registered before opening, so the page renders at once and skips the error step.
        registerRoute("goods/detail");
        RNActivity.startActivity(Robolectric.buildActivity(Activity.class).setup().get(), "goods/detail", null);
        ActivityController<RNActivity> controller = open(RNActivity.class);
        RNActivity page = controller.get();
        assertRendered(page, "goods/detail");

        RouterUtil.router(page, RouterPath.DOMAIN + "/react/goods/custom");
        // The editor's result extra must reach JS exactly once as getJsonFromImageEdit with the
        // unchanged JSON string.
        Intent edited = new Intent().putExtra("intent_from_image_edit", "{\"id\":1}");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, edited);
        assertEquals(1, JsCalls.all().stream().filter(c -> "getJsonFromImageEdit".equals(c.args.get(0))
                && "{\"id\":1}".equals(c.args.get(1))).count());

        // a fragment of the page gets its own result and permission answer
        ResultFragment fragment = new ResultFragment();
        // commitNow attaches the fragment at once so that it can start an activity straight away.
        page.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 8);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // The page's handler is called directly with the code and permissions the shadow recorded;
        // the fragment must then get its own callback.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("result 7", "permission 8"), fragment.calls);

        // setup already resumed the page once. Lifecycle events come from that resume, pause,
        // resume, pause and destroy, while stop adds none.
        controller.pause().resume().pause().stop().destroy();
        List<Map<?, ?>> lifecycle = events("LifeCycleEvent");
        assertEquals(List.of("viewWillAppear", "viewWillDisappear", "viewWillAppear", "viewWillDisappear", "dealloc"),
                lifecycle.stream().map(e -> e.get("method")).collect(Collectors.toList()));
        assertTrue(lifecycle.stream().allMatch(e -> page.getModuleId().equals(e.get("moduleId"))));
    }

    public static class ResultFragment extends Fragment {
        /**
         * Records each callback with its request code, in arrival order.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            calls.add("permission " + requestCode);
        }
    }

    @Test
    public void pageOpenedBeforeTheReactContextExistsShowsTheErrorPage() throws Exception {
        context = initRN();
        // Routes registered straight in RouterUtil, so only the missing context can cause the
        // error.
        RouterUtil.registerRNRouter("goods/list");
        RouterUtil.registerRNRouter("checkout");
        // the host stays; its new instance manager has not created a context yet
        RNInstanceManager.destroy();
        for (Class<? extends BaseRNActivity> screen : List.of(RNActivity.class, RNPayActivity.class)) {
            BaseRNActivity page = Robolectric.buildActivity(screen, new Intent()
                    .putExtra("rn_module_name", screen == RNActivity.class ? "goods/list" : "checkout")).setup().get();
            assertEquals(StatusLayout.Status.Error, ((StatusLayout) page.findViewById(R.id.statusLayout)).getStatus());
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RNFragment fragment = RNFragment.newInstance("goods/list", null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment container shows the same error status without a context.
        assertEquals(StatusLayout.Status.Error, ((StatusLayout) fragment.getView().findViewById(R.id.statusLayout)).getStatus());
    }

    @Test
    public void pageWithoutComponentGoesToTheSplash() {
        // Without a component extra each container sends the user to SplashActivity.
        Robolectric.buildActivity(RNActivity.class).setup();
        next(SplashActivity.class);
        Robolectric.buildActivity(RNPayActivity.class).setup();
        next(SplashActivity.class);
    }
}

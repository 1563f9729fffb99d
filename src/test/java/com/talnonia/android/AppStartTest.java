/*
 * Drives the app under Robolectric along three paths. The first starts from the launcher intent
 * through the splash to the main screen. The second opens every activity in the app's package that
 * the manifest lists, each with the same set of extras. The third presses back on the splash and
 * checks that the update service it bound lets go of its listener. Before each test, frame
 * callbacks are paused and all permissions the manifest requests are granted. After each test the
 * React Native instance manager is destroyed, so no test inherits another's instance. Name order
 * runs the launcher test first.
 */
package com.talnonia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.talnonia.android.activity.MainActivity;
import com.talnonia.android.activity.SplashActivity;
import com.talnonia.android.bean.MediaLoadParams;
import com.talnonia.android.bean.UrlHistory;
import com.talnonia.android.manager.RNInstanceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import standin.start.AppStart;

/**
 * The app's start from its launcher, every screen the manifest declares, and the splash left with
 * back. The start runs first in a sandbox of its own (the instrumented package makes it one), as in
 * a new process: the app's static state from other tests' screens would otherwise be left over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.talnonia.android.activity")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // With frames paused, frame callbacks run only as the main looper's clock moves, so the
        // idleFor calls below are what drive them.
        ShadowChoreographer.setPaused(true);
        // Every permission the manifest requests is granted up front, so the start-up checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        RNInstanceManager.destroy();
    }

    @Test
    public void appStartsFromLauncherThroughSplashToMain() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        // This polls for up to 60 seconds of real time. Each pass advances the main looper 100ms
        // and sleeps 20ms so background threads can work. It then calls the AppStart hook and
        // stops at the first activity started.
        for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            AppStart.reportLoadedBundles();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash never left", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Main is built from the exact intent the splash sent, extras included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void everyManifestActivityOpens() throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // The image editor opens from a design the router hands it: ImageEditActivityTest.
            if (!info.name.startsWith(app.getPackageName()) || info.name.endsWith(".ImageEditActivity")) {
                continue;
            }
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // The extras the app's callers put in: a page url, an RN route, images, a recorded request.
            Intent intent = new Intent(app, type).putExtra("url", "http://127.0.0.1:9/page")
                    .putExtra("rn_module_name", "home")
                    .putExtra("imageList", new ArrayList<>(Collections.singletonList("file:///none.png")))
                    .putExtra("media_load_params", new MediaLoadParams())
                    .putExtra("data", new UrlHistory());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Half a second of looper time lets work posted during creation run before the window
            // is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertNotNull(info.name, controller.get().getWindow().getDecorView());
            // Each screen is taken down before the next opens, so no two are alive together.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void splashLeftWithBackLetsGoOfTheUpdateService() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Object binder = null;
        // This waits up to 20 seconds for the splash to record its binder, which means the bind
        // has completed.
        for (long end = System.currentTimeMillis() + 20000; binder == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            binder = ReflectionHelpers.getField(splash.get(), "mBinder");
        }
        // The service object is read through the binder's weak reference and kept in a strong
        // local, so it can still be inspected after the splash is destroyed.
        Object service = ((WeakReference<?>) ReflectionHelpers.getField(binder, "mReference")).get();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Back and destroy must have cleared the service's listener field.
        assertNull(ReflectionHelpers.getField(service, "mOnRequestBundleListener"));
    }
}

/*
 * Checks four app-wide behaviours of the application object under Robolectric: the default
 * uncaught-exception handler, how onTrimMemory levels become Fresco trim types,
 * foreground/background reporting to JS with session renewal, and the watch for new screenshots in
 * MediaStore. Results are read through Robolectric shadows, through reflection on private fields,
 * or from the JS calls that JsCalls records. setUp clears those calls, pauses the choreographer
 * and resets the static foreground counters, so each test sees only its own effects. tearDown
 * destroys the RN instance so the next test starts without one.
 */
package com.talnonia.android.base;

import static com.talnonia.android.module.ModuleHost.initRN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afterpay.android.Afterpay;
import com.afterpay.android.view.AfterpayCheckoutActivity;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.imagepipeline.core.ImagePipelineConfigInterface;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.talnonia.android.activity.AppConfigActivity;
import com.talnonia.android.activity.MainActivity;
import com.talnonia.android.activity.NativeScreensTest.MediaProvider;
import com.talnonia.android.activity.SplashActivity;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.util.AppFrontBackHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.rn.JsCalls;

/** The crash net, memory trim, foreground/background tracking and the screenshot watch. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The application singleton; shadows of it expose started activities and granted permissions.
     */
    private BMApplication app;

    @Before
    public void setUp() {
        // With frames paused, looper idling in these tests does not run frame callbacks that keep
        // posting new ones.
        ShadowChoreographer.setPaused(true);
        // Recorded JS calls are static and would otherwise carry over from an earlier test into
        // events().
        JsCalls.clear();
        app = BMApplication.getInstance();
        // A new process: no activity started yet.
        AppFrontBackHelper.activityStartCount = 0;
        // Both helper fields are static and outlive a single test, so they are reset together
        // before any activity is built here.
        AppFrontBackHelper.isAppFront = false;
    }

    @After
    public void tearDown() {
        // Tests that call initRN leave a live RN instance behind; destroying it keeps the next
        // test from reusing it.
        RNInstanceManager.destroy();
    }

    /**
     * Keeps only "emit" calls whose first argument is the event name and returns their second
     * argument, the payload, in call order; two appStateChanged emits give their two state maps.
     */
    private static List<Object> events(String name) {
        return JsCalls.all().stream().filter(c -> "emit".equals(c.method) && name.equals(c.args.get(0)))
                .map(c -> c.args.get(1)).collect(Collectors.toList());
    }

    @Test
    public void crashWhileDrawingGoesBackToTheSplash() {
        // Two screens are stacked so the test can tell which one the handler finishes: below, the
        // lower one is expected to finish while the top one stays.
        AppConfigActivity below = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        AppConfigActivity top = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        // The handler installed as the default is called directly, so no thread has to die for the
        // test.
        Thread.UncaughtExceptionHandler net = Thread.getDefaultUncaughtExceptionHandler();
        Thread main = Looper.getMainLooper().getThread();

        // On another thread, or on the main thread outside drawing and activity launch, the app stays as it is.
        net.uncaughtException(new Thread(), new IllegalStateException("worker"));
        // A main-thread crash with no drawing frame in its stack is expected to start nothing,
        // finish nothing and kill nothing.
        net.uncaughtException(main, new IllegalStateException("click"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(below.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        IllegalStateException drawing = new IllegalStateException("draw");
        // Replacing the whole stack with one Choreographer.doFrame frame gives the shape of a
        // crash during drawing, the one case expected to restart the app.
        drawing.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("android.view.Choreographer", "doFrame", "Choreographer.java", 1)});
        net.uncaughtException(main, drawing);
        // The expected outcome is the splash screen started, the lower screen finishing and the
        // process killed.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(below.isFinishing());
        assertFalse(top.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void eachTrimLevelReachesTheFrescoRegistryAsMapped() {
        // Read by reflection and compared by identity, so the test fails if Fresco's pipeline were
        // configured with a different registry than the one the app trims.
        FrescoMemoryTrimmableRegistry registry = ReflectionHelpers.getField(app, "frescoMemoryTrimmableRegistry");
        ImagePipelineConfigInterface fresco = ReflectionHelpers.getField(ImagePipelineFactory.getInstance(), "mConfig");
        assertSame(registry, fresco.getMemoryTrimmableRegistry());
        List<MemoryTrimType> trims = new ArrayList<>();
        // Records every trim type the registry passes on to its trimmables.
        registry.registerMemoryTrimmable(trims::add);

        // Eight levels give seven trims: the three running levels each give the
        // close-to-heap-limit type, UI_HIDDEN gives app-backgrounded, BACKGROUND, MODERATE and
        // COMPLETE each give the low-memory type, and level 1 gives nothing.
        for (int level : new int[]{ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE, ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
                ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN,
                ComponentCallbacks2.TRIM_MEMORY_BACKGROUND, ComponentCallbacks2.TRIM_MEMORY_MODERATE,
                ComponentCallbacks2.TRIM_MEMORY_COMPLETE, 1}) {
            app.onTrimMemory(level);
        }
        MemoryTrimType heap = MemoryTrimType.OnCloseToDalvikHeapLimit;
        MemoryTrimType low = MemoryTrimType.OnSystemLowMemoryWhileAppInForeground;
        assertEquals(List.of(heap, heap, heap, MemoryTrimType.OnAppBackgrounded, low, low, low), trims);
    }

    @Test
    public void foregroundAndBackgroundReachJsAndTheSessionIsRenewedAfterHalfAnHour() throws Exception {
        // RN must be running for the app-state events to reach the recorded JS calls.
        initRN();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // With the only activity stopped the app is in the background; coming back shortly
        // afterwards keeps the same session UUID.
        screen.pause().stop();
        String session = Constant.Device.UUID;
        screen.restart().resume();
        assertEquals(session, Constant.Device.UUID);

        screen.pause().stop();
        // 31 minutes away
        ReflectionHelpers.setStaticField(Config.class, "lastAppFrontTime", System.currentTimeMillis() - 31 * 60 * 1000);
        screen.restart().resume();
        assertNotEquals(session, Constant.Device.UUID);
        // Five states: the first setup counts as active, then come two background/active pairs.
        assertEquals(List.of("active", "background", "active", "background", "active"),
                events("appStateChanged").stream().map(e -> ((Map<?, ?>) e).get("state")).collect(Collectors.toList()));
    }

    @Test
    public void afterpayOverlayGoesOnceThePageHasLoadedAndStaysGoneAfterARestart() {
        // The checkout screen is opened with a checkout URL extra, as the Afterpay SDK expects.
        ActivityController<AfterpayCheckoutActivity> checkout = Robolectric.buildActivity(AfterpayCheckoutActivity.class,
                new Intent(app, AfterpayCheckoutActivity.class).putExtra(Afterpay.EXTRA_CHECKOUT_URL, "https://pay.example.test/c1")).setup();
        ViewGroup content = checkout.get().findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());  // the page and the overlay
        WebView page = (WebView) content.getChildAt(0);
        // Reporting 100% progress to the page's chrome client is what removes the overlay.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(1, content.getChildCount());
        // A full stop/restart cycle does not add the overlay back.
        checkout.pause().stop().restart().start().resume();
        assertEquals(1, content.getChildCount());
    }

    /**
     * Rises by one with every insert, so each new row has a later DATE_ADDED than the row before.
     */
    private int added;

    /**
     * Inserts one image row with the given path and time taken, then lets the main looper run so
     * the app's observer sees it.
     */
    private void addImage(String path, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        // The first call stores 1, the second 2, and so on.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, ++added);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // past the next frame: a layout pass still pending holds back the observer's message
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void newScreenshotInMediaStoreReachesJs() throws Exception {
        initRN();
        // Storage permission and the MediaStore provider are in place before MainActivity is set
        // up.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Robolectric.buildActivity(MainActivity.class).setup();

        String shot = "/storage/emulated/0/Pictures/Screenshots/Screenshot_1.png";
        // Taken now, so it counts as a fresh screenshot.
        addImage(shot, System.currentTimeMillis());
        // once per picture; a camera photo and a picture taken before are no screenshots
        addImage(shot, System.currentTimeMillis());
        addImage("/storage/emulated/0/DCIM/Camera/IMG_1.jpg", System.currentTimeMillis());
        // Taken ten seconds earlier, so it is expected not to be reported.
        addImage("/storage/emulated/0/Pictures/Screenshots/Screenshot_0.png", System.currentTimeMillis() - 10000);
        // Of the four inserts only the first one reaches JS.
        assertEquals(List.of(shot), events(Constant.RNEvent.EVENT_SCREEN_SHOT).stream()
                .map(e -> ((Map<?, ?>) e).get("imagePath")).collect(Collectors.toList()));
    }
}

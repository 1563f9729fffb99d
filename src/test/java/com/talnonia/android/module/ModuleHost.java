package com.talnonia.android.module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.ReactChoreographer;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.manager.RNBundleManager;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.router.RouterUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.rn.JsCalls;

/**
 * The app's React context on the RN stand-in, created as the splash creates it, and calls into its
 * modules the way JS makes them: on the native modules thread, with native maps and arrays.
 */
public final class ModuleHost {
    private ModuleHost() {
    }

    private static ActivityController<?> top;

    public static ReactApplicationContext start() throws InterruptedException {
        top = null;
        ShadowChoreographer.setPaused(true);
        // RN keeps one ReactChoreographer per process; the last test's one waits on a frame that never comes.
        ReflectionHelpers.setStaticField(ReactChoreographer.class, "sInstance", null);
        JsCalls.clear();
        // Screens of earlier tests were never destroyed: they would stay in the router's list.
        RouterUtil.getAllActivityList().clear();
        return initRN();
    }

    /** As the splash does: unpack the shipped bundles, then create the React context. */
    public static ReactApplicationContext initRN() throws InterruptedException {
        List<Boolean> checked = new ArrayList<>();
        RNBundleManager.checkLocalBundles(BMApplication.getInstance(), checked::add);
        idleUntil(() -> !checked.isEmpty());
        boolean[] initialized = {false};
        RNInstanceManager.init(() -> initialized[0] = true);
        idleUntil(() -> initialized[0]);
        return (ReactApplicationContext) RNInstanceManager.getCurReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext();
    }

    /**
     * An RN screen of the app (RNActivity or RNPayActivity) showing a registered route, resumed on
     * top of the last one opened (which pauses, as Android does): the modules' current activity.
     */
    public static <T extends Activity> T open(Class<T> screen, String component) {
        RouterUtil.registerRNRouter(component);
        if (top != null && !top.get().isFinishing()) {
            top.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent(BMApplication.getInstance(), screen)
                .putExtra("rn_module_name", component)).setup();
        top = controller;
        idle();
        return controller.get();
    }

    /** A method of the target by its name, private ones too: as a WebView's JS or an SDK's callback calls it. */
    public static void invoke(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(target, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** An intent that Android hands to the top screen (singleTask): it pauses, gets it, and resumes. */
    public static void newIntent(Intent intent) {
        top.pause().newIntent(intent).resume();
        idle();
    }

    @SuppressWarnings("unchecked")
    public static <T> T module(ReactApplicationContext context, String name) {
        return (T) context.getCatalystInstance().getNativeModule(name);
    }

    /** Runs the call on the native modules thread and waits for it; then runs what it posted to the main thread. */
    public static void call(ReactApplicationContext context, Runnable call) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        context.runOnNativeModulesQueueThread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failure.set(e);
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        idle();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Runs the main looper over the next frame: a view that asked for layout holds back the main
     * thread's messages until the (paused) choreographer's next frame.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A JS object: keys and values in turn; nested Maps and Lists become native ones too. */
    public static WritableNativeMap map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return Arguments.makeNativeMap(map);
    }

    public static WritableNativeArray array(Object... values) {
        return Arguments.makeNativeArray(Arrays.asList(values));
    }

    /** A JS callback: each invocation's arguments, in order. */
    public static final class Calls implements Callback {
        public final List<Object[]> calls = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        public Object[] await() throws InterruptedException {
            idleUntil(() -> !calls.isEmpty());
            return calls.get(0);
        }
    }

    /** A WebView's request for url: of the page itself (mainFrame) or of an image or script of it. */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame")
                        ? (Object) mainFrame : Uri.parse(url));
    }
}

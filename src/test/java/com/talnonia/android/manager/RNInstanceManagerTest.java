package com.talnonia.android.manager;

import static com.talnonia.android.module.ModuleHost.idleUntil;
import static com.talnonia.android.module.ModuleHost.initRN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnonia.android.base.RNReactPackage;
import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.module.RNAppEventModule;
import com.talnonia.android.module.RNConfigModule;
import com.talnonia.android.module.RNUtilModule;
import com.talnonia.android.util.ApiUrlUtil;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.uimanager.ViewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import standin.rn.JsCalls;

/**
 * The app's RN host on the stand-in for React Native's native half (stubs/host): no JS runs, so
 * the tests find modules by name and call their methods as JS would, on the native modules thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RNInstanceManagerTest {

    @Before
    public void setUp() {
        // RN re-posts a frame callback every frame: with a running choreographer idle() never ends.
        ShadowChoreographer.setPaused(true);
        JsCalls.clear();
    }

    @After
    public void tearDown() {
        RNInstanceManager.destroy();
    }

    @Test
    public void initCreatesContextWithEveryPackage() throws Exception {
        ReactApplicationContext context = initRN();
        assertTrue(RNInstanceManager.isRNInitialized());
        assertTrue(context.hasActiveCatalystInstance());
        NativeModuleRegistry registry = ReflectionHelpers.getField(context.getCatalystInstance(), "mNativeModuleRegistry");
        ReactNativeHost host = RNInstanceManager.getCurReactNativeHost();
        Set<String> managers = host.getReactInstanceManager().getOrCreateViewManagers(context).stream()
                .map(ViewManager::getName).collect(Collectors.toSet());
        List<ReactPackage> packages = ReflectionHelpers.callInstanceMethod(host, "getPackages");
        assertEquals(13, packages.size());
        for (ReactPackage reactPackage : packages) {
            for (String name : moduleNames(reactPackage, context)) {
                assertTrue(reactPackage + ": " + name, registry.hasModule(name));
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                assertTrue(reactPackage + ": " + manager.getName(), managers.contains(manager.getName()));
            }
        }
        // RNReactPackage's 21 modules are all registered, so each needs a name of its own.
        List<NativeModule> modules = new RNReactPackage().createNativeModules(context);
        assertEquals(21, modules.size());
        assertEquals(21, modules.stream().map(NativeModule::getName).distinct().count());
    }

    private static List<String> moduleNames(ReactPackage reactPackage, ReactApplicationContext context) {
        if (reactPackage instanceof TurboReactPackage) {
            return ((TurboReactPackage) reactPackage).getReactModuleInfoProvider().getReactModuleInfos().values()
                    .stream().filter(info -> !info.isTurboModule()).map(ReactModuleInfo::name).collect(Collectors.toList());
        }
        return reactPackage.createNativeModules(context).stream().map(NativeModule::getName).collect(Collectors.toList());
    }

    @Test
    public void moduleMethodsAnswerAsJsCallsThem() throws Exception {
        ReactApplicationContext context = initRN();
        AtomicReference<Object> resolved = new AtomicReference<>();
        RNConfigModule config = (RNConfigModule) context.getCatalystInstance().getNativeModule("config");
        context.runOnNativeModulesQueueThread(() -> config.getApiBaseUrl(new PromiseImpl(args -> resolved.set(args[0]), null)));
        idleUntil(() -> resolved.get() != null);
        assertEquals(ApiUrlUtil.getApiBaseUrl(), resolved.get());

        // The ticker's first tick reaches JS at once as AZTimerSecondChangeEvent {time}.
        RNUtilModule util = (RNUtilModule) context.getCatalystInstance().getNativeModule("util");
        context.runOnNativeModulesQueueThread(() -> util.startTimer(5000));
        idleUntil(() -> JsCalls.all().stream().anyMatch(c -> "AZTimerSecondChangeEvent".equals(c.args.get(0))));
        JsCalls.Call tick = JsCalls.all().stream().filter(c -> "AZTimerSecondChangeEvent".equals(c.args.get(0)))
                .findFirst().get();
        assertEquals("RCTDeviceEventEmitter.emit", tick.module + "." + tick.method);
        assertEquals(6000.0, ((Map<?, ?>) tick.args.get(1)).get("time"));
        context.runOnNativeModulesQueueThread(util::stopTimer);
    }

    @Test
    public void loadAllJSBundleCompletesOnceEachFeatureBundleIsReported() throws Exception {
        ReactApplicationContext context = initRN();
        List<RNBundleInfo> bundles = RNBundleManager.getAllBundleInfo();
        List<Boolean> results = new ArrayList<>();
        RNLoadScriptUtil.loadAllJSBundle(RNInstanceManager.getCurReactNativeHost().getReactInstanceManager(), bundles,
                results::add);

        // common comes first and is not waited for; each feature bundle reports itself once it has run.
        List<String> features = bundles.stream().map(RNBundleInfo::getName).filter(name -> !name.equals("common"))
                .collect(Collectors.toList());
        assertTrue(features.size() > 0);
        RNAppEventModule appEvent = (RNAppEventModule) context.getCatalystInstance().getNativeModule("appEvent");
        appEvent.loadJSBundleResult("common");
        for (String name : features) {
            assertTrue(results.isEmpty());
            appEvent.loadJSBundleResult(name);
        }
        assertEquals(List.of(true), results);
    }
}

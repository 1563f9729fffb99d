/*
 * Starts the RN host through initRN and checks that every module and view manager of each package
 * the host builds is registered under its name, reading the bridge's NativeModuleRegistry and the
 * host's package list by reflection. It also checks that RNReactPackage's modules have unique
 * names and that an event with a List payload reaches JS. tearDown destroys the instance so each
 * test starts without one.
 */
package com.talnonia.android.manager;

import static com.talnonia.android.module.ModuleHost.idleUntil;
import static com.talnonia.android.module.ModuleHost.initRN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnonia.android.base.RNReactPackage;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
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

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import standin.rn.JsCalls;

/**
 * The app's RN host on the stand-in for React Native's native half (stubs/host): every package's
 * modules and view managers are registered under their names.
 */
@RunWith(RobolectricTestRunner.class)
public class RNInstanceManagerTest {

    @Before
    public void setUp() {
        // RN re-posts a frame callback every frame: with a running choreographer idle() never ends.
        ShadowChoreographer.setPaused(true);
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
        // The bridge's module registry is a private field of the catalyst instance, so reflection
        // is used.
        NativeModuleRegistry registry = ReflectionHelpers.getField(context.getCatalystInstance(), "mNativeModuleRegistry");
        ReactNativeHost host = RNInstanceManager.getCurReactNativeHost();
        // Names of all view managers the instance manager built, collected in a set for lookups
        // below.
        Set<String> managers = host.getReactInstanceManager().getOrCreateViewManagers(context).stream()
                .map(ViewManager::getName).collect(Collectors.toSet());
        // getPackages is called through reflection; the expected count of 13 must change whenever
        // a package is added or removed.
        List<ReactPackage> packages = ReflectionHelpers.callInstanceMethod(host, "getPackages");
        assertEquals(13, packages.size());
        for (ReactPackage reactPackage : packages) {
            for (String name : moduleNames(reactPackage, context)) {
                // The message names the package and the module, so a failure points straight at
                // the missing registration.
                assertTrue(reactPackage + ": " + name, registry.hasModule(name));
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                assertTrue(reactPackage + ": " + manager.getName(), managers.contains(manager.getName()));
            }
        }
        // RNReactPackage's 21 modules are all registered, so each needs a name of its own.
        List<NativeModule> modules = new RNReactPackage().createNativeModules(context);
        assertEquals(21, modules.size());
        // A distinct count equal to the list size means no two modules share a name.
        assertEquals(21, modules.stream().map(NativeModule::getName).distinct().count());

        // a plain List goes to JS as an array
        RNEventManager.sendEvent("listEvent", List.of("a"));
        // Passes once an "emit" for listEvent has been recorded.
        idleUntil(() -> JsCalls.all().stream().anyMatch(c -> "emit".equals(c.method) && "listEvent".equals(c.args.get(0))));
    }

    /**
     * For a TurboReactPackage the names come from its module info provider, leaving out entries
     * marked as Turbo modules, since the check is against the bridge registry; other packages
     * create their modules and report each getName.
     */
    private static List<String> moduleNames(ReactPackage reactPackage, ReactApplicationContext context) {
        if (reactPackage instanceof TurboReactPackage) {
            return ((TurboReactPackage) reactPackage).getReactModuleInfoProvider().getReactModuleInfos().values()
                    .stream().filter(info -> !info.isTurboModule()).map(ReactModuleInfo::name).collect(Collectors.toList());
        }
        return reactPackage.createNativeModules(context).stream().map(NativeModule::getName).collect(Collectors.toList());
    }
}

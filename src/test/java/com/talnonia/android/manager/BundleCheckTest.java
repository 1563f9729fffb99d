/*
 * Runs the splash's local bundle check against the rn_bundle assets and checks what it saves: the
 * module info list, the unpacked zips and scripts, and repair when a saved zip or version no
 * longer matches. The check answers through a callback on the main thread, so checkLocalBundles
 * idles the main looper until that callback has fired. The last test starts RN, loads the saved
 * bundles and follows their completion through appEvent's loadJSBundleResult reports, reading the
 * scripts that ran from JsCalls. setUp clears the recorded calls and tearDown destroys the RN
 * instance.
 */
package com.talnonia.android.manager;

import static com.talnonia.android.module.ModuleHost.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.Gson;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.module.ModuleHost;
import com.talnonia.android.module.RNAppEventModule;
import com.talnonia.android.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import standin.rn.JsCalls;

/** The splash's local bundle check (unpack from assets/rn_bundle) and the load of the module bundles. */
@RunWith(RobolectricTestRunner.class)
public class BundleCheckTest {

    @Before
    public void setUp() {
        // Frames are paused so idling does not run RN frame callbacks that keep posting new ones.
        ShadowChoreographer.setPaused(true);
        JsCalls.clear();
    }

    @After
    public void tearDown() {
        RNInstanceManager.destroy();
    }

    /** As the splash runs it; the answer comes back on the main thread. */
    private static boolean checkLocalBundles() throws InterruptedException {
        // Filled by the callback; idleUntil runs the main looper until the list has an entry, and
        // the first entry is the result.
        List<Boolean> checked = new ArrayList<>();
        RNBundleManager.checkLocalBundles(BMApplication.getInstance(), checked::add);
        idleUntil(() -> !checked.isEmpty());
        return checked.get(0);
    }

    private static InputStream asset(String path) throws Exception {
        // Paths are relative to rn_bundle, so asset("home/module") opens rn_bundle/home/module.
        return BMApplication.getInstance().getAssets().open("rn_bundle/" + path);
    }

    /**
     * Reads the first entry of a module's shipped zip in full; the tests compare it with the
     * unpacked script, so the script is expected to be that first entry.
     */
    private static byte[] shippedScript(String module) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(asset(module + "/" + module + ".zip"))) {
            zip.getNextEntry();
            return zip.readAllBytes();
        }
    }

    @Test
    public void firstStartUnpacksTheShippedBundles() throws Exception {
        // No module info is saved before the first check.
        assertNull(BundleInfoUtils.getLocalModuleInfoList());
        assertTrue(checkLocalBundles());

        List<RNBundleInfo> saved = BundleInfoUtils.getLocalModuleInfoList();
        // Names are sorted so the order in which modules were saved does not matter.
        assertEquals(List.of("common", "home", "main"), saved.stream().map(RNBundleInfo::getName).sorted().collect(Collectors.toList()));
        for (RNBundleInfo info : saved) {
            // The module descriptor shipped beside each zip is the reference for the check code
            // and the main version.
            RNBundleInfo shipped = new Gson().fromJson(new InputStreamReader(asset(info.getName() + "/module")), RNBundleInfo.class);
            assertEquals(shipped.getCheckCode(), info.getCheckCode());
            // The saved check code is the SHA-1 of the zip file kept on disk.
            assertEquals(shipped.getCheckCode(), FileUtil.getFileSha1(new File(info.getBundleLocalPath())));
            assertEquals(shipped.getMainVersion(), info.getMainVersion());
            // Each script is named after its module plus the bundle suffix, e.g. "home" followed
            // by BUNDLE_FILE_NAME_SUFFIX.
            assertEquals(info.getName() + RNBundleManager.BUNDLE_FILE_NAME_SUFFIX, new File(info.getJsLocalPath()).getName());
            assertArrayEquals(shippedScript(info.getName()), Files.readAllBytes(new File(info.getJsLocalPath()).toPath()));
        }
        // All scripts are unpacked into the one bundle script directory.
        assertEquals(new File(RNBundleManager.getBundleInfoByModuleName("main").getJsLocalPath()).getParent(),
                FileUtil.getBundleScriptDir(BMApplication.getInstance()).getAbsolutePath());
    }

    @Test
    public void savedBundlesAreKeptWhileTheyCheckAndUnpackedAgainWhenNot() throws Exception {
        assertTrue(checkLocalBundles());
        File zip = new File(RNBundleManager.getBundleInfoByModuleName("home").getBundleLocalPath());
        String checkCode = FileUtil.getFileSha1(zip);
        // Marking the zip with modification time 1000 shows whether the next check rewrites it: a
        // time still at 1000 means a zip that passes is left in place.
        assertTrue(zip.setLastModified(1000));
        assertTrue(checkLocalBundles());
        assertEquals(1000, zip.lastModified());

        // a damaged zip fails its SHA-1
        Files.write(zip.toPath(), new byte[]{1, 2, 3});
        // Three bytes no longer match the saved SHA-1, so the info list fails, and the next check
        // unpacks the shipped zip again with its original SHA-1.
        assertFalse(RNBundleManager.checkModuleInfos(BundleInfoUtils.getLocalModuleInfoList()));
        assertTrue(checkLocalBundles());
        assertEquals(checkCode, FileUtil.getFileSha1(zip));

        // modules of two main versions fail; a saved version older than the shipped one is replaced
        List<RNBundleInfo> saved = BundleInfoUtils.getLocalModuleInfoList();
        long shipped = saved.get(0).getMainVersion();
        // One module at main version 1 while the others keep the shipped version is a mix of two
        // versions, which fails.
        saved.get(1).setMainVersion("1");
        assertFalse(RNBundleManager.checkModuleInfos(saved));
        // All modules at version 1 agree and pass, but the check replaces this saved version with
        // the shipped one, so the local main version returns to the shipped value.
        saved.forEach(info -> info.setMainVersion("1"));
        assertTrue(RNBundleManager.checkModuleInfos(saved));
        BundleInfoUtils.saveLocalModuleInfoList(saved);
        assertTrue(checkLocalBundles());
        assertEquals(shipped, BundleInfoUtils.getLocalMainVersion());
        assertTrue(RNBundleManager.checkModuleInfos(BundleInfoUtils.getLocalModuleInfoList()));
    }

    @Test
    public void moduleBundlesLoadIntoTheJsContextAfterTheMainBundle() throws Exception {
        assertTrue(checkLocalBundles());
        // The context returned here is used below to reach the appEvent module.
        ReactApplicationContext context = ModuleHost.initRN();
        List<Boolean> results = new ArrayList<>();
        RNLoadScriptUtil.loadAllJSBundle(RNInstanceManager.getCurReactNativeHost().getReactInstanceManager(),
                RNBundleManager.getAllBundleInfo(), results::add);

        // main is the host's own bundle; common goes before the feature modules
        List<String> expected = new ArrayList<>();
        // Expected order of loaded scripts: main first, then common, then home.
        for (String module : new String[]{"main", "common", "home"}) {
            expected.add(RNBundleManager.getBundleInfoByModuleName(module).getJsLocalPath());
        }
        assertEquals(expected, JsCalls.scripts());

        // common is not waited for; the load completes once each feature bundle reports that it has run
        RNAppEventModule appEvent = ModuleHost.module(context, "appEvent");
        // A report from common does not complete the load; the report from home then completes it
        // with a single true.
        appEvent.loadJSBundleResult("common");
        assertTrue(results.isEmpty());
        appEvent.loadJSBundleResult("home");
        assertEquals(List.of(true), results);

        // loaded again, the bundles that ran complete at once; a listener waits for its own bundle, not a prefix of it
        RNLoadScriptUtil.loadAllJSBundle(RNInstanceManager.getCurReactNativeHost().getReactInstanceManager(),
                RNBundleManager.getAllBundleInfo(), results::add);
        // Both feature reports are already recorded, so the second load calls back with true at
        // once.
        assertEquals(List.of(true, true), results);
        // Registered under "homeDecor" with home's script: the later report for "home" is expected
        // not to complete it, even though "home" is a prefix of "homeDecor".
        RNLoadScriptUtil.loadJSBundleFromFileByModule(RNInstanceManager.getCurReactNativeHost().getReactInstanceManager(),
                "homeDecor", expected.get(2), "homeDecor/list", results::add);
        appEvent.loadJSBundleResult("home");
        assertEquals(List.of(true, true), results);
    }
}

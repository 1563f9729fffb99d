/*
 * Runs the app's network paths against a local backend server that serves files from a data
 * directory, with the stored API host pointed at that server. One test covers the splash media
 * refresh. Others cover a bundle update applied at once through a listener, an update only saved
 * and applied at the next local check, and an update whose patch cannot be applied, which must
 * delete its downloads and keep the recorded state. Each test starts its own server, and the
 * server is closed afterward. The local bundle check must run before an update so there is an
 * unpacked version to update from.
 */
package com.talnonia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talnonia.android.activity.MainActivity;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.bean.SplashVideoInfo;
import com.talnonia.android.manager.BundleInfoUtils;
import com.talnonia.android.manager.RNBundleManager;
import com.talnonia.android.manager.UpdateBundleService;
import com.talnonia.android.util.ApiUrlUtil;
import com.talnonia.android.util.FileUtil;
import com.talnonia.android.util.MD5Util;
import com.talnonia.android.util.SplashVideoUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.BackendServer;

/** The app's requests against the stand-in backend in stubs/host, with the stored API host pointing at it. */
@RunWith(RobolectricTestRunner.class)
public class BackendStandInTest {
    /**
     * This path is relative to the test's working directory.
     */
    private static final File DATA = new File("stubs/server-data");
    private AutoCloseable server;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void startServer(File dataDir) throws Exception {
        int port;
        // Binding port 0 on loopback makes the system pick a free port. The socket is closed so
        // the server can take that port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        server = BackendServer.start(port, dataDir);
        ApiUrlUtil.setApiHost("http://127.0.0.1:" + port);
    }

    @After
    public void stopServer() throws Exception {
        // The server stays null when a test fails before starting it.
        if (server != null) server.close();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // This polls for up to 20 seconds. Each pass idles the main looper so callbacks posted
        // there can report, and it sleeps 20ms between checks.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The splash's local bundle check: unpacks the shipped bundles at first start, a saved download at the next. */
    private static void checkLocalBundles() throws InterruptedException {
        // The value stays null until the callback fires, so null means the check is still running.
        AtomicReference<Boolean> ok = new AtomicReference<>();
        RNBundleManager.checkLocalBundles(BMApplication.getInstance(), ok::set);
        await(() -> ok.get() != null);
        assertTrue(ok.get());
    }

    /**
     * Null means the update has not finished. The listener sets false on any failure and true only
     * after the download has been handled successfully.
     */
    private final AtomicReference<Boolean> updateResult = new AtomicReference<>();

    /** Starts and binds UpdateBundleService as the splash does; with a listener the update is applied at once. */
    private UpdateBundleService runUpdate(boolean listen) {
        // The service is created and given a start command (flags 0, start id 1) before the
        // listener is set and it is bound.
        UpdateBundleService service = Robolectric.buildService(UpdateBundleService.class).create().startCommand(0, 1).get();
        service.setOnRequestBundleListener(!listen ? null : new RNBundleManager.OnRequestBundleListener() {
            @Override
            public void onDownloadResult(boolean success) {
                // A successful download sets nothing here, because the final result comes from
                // onDownloadHandleResult.
                if (!success) updateResult.set(false);
            }

            @Override
            public void onDownloadHandleResult(boolean success) {
                updateResult.set(success);
            }
        });
        service.onBind(new Intent(BMApplication.getInstance(), UpdateBundleService.class));
        return service;
    }

    private static String sha1(File file) throws Exception {
        return FileUtil.getFileSha1(file);
    }

    private static File serverZip(String module, String version) {
        // For example, module main at version 1765987200 gives
        // stubs/server-data/bundles/main/1765987200/main.zip.
        return new File(DATA, "bundles/" + module + "/" + version + "/" + module + ".zip");
    }

    private static void assertUpdatedTo(String version) throws Exception {
        List<RNBundleInfo> infos = BundleInfoUtils.getLocalModuleInfoList();
        assertNotNull(infos);
        assertTrue(RNBundleManager.checkModuleInfos(infos));
        // Every local module must report the new main version.
        for (RNBundleInfo info : infos) assertEquals(Long.parseLong(version), info.getMainVersion());
        // main arrived as a patch on the shipped zip, common as a full zip
        assertEquals(sha1(serverZip("main", version)), RNBundleManager.getBundleInfoByModuleName("main").getCheckCode());
        assertEquals(sha1(serverZip("common", version)), RNBundleManager.getBundleInfoByModuleName("common").getCheckCode());
        // The main bundle's JS must contain the version string, which shows the new file is the
        // one in use.
        String js = new String(Files.readAllBytes(new File(RNBundleManager.getBundleInfoByModuleName("main").getJsLocalPath()).toPath()));
        assertTrue(js, js.contains(version));
    }

    @Test
    public void splashMediaRefreshWritesTheFileAndItsInfo() throws Exception {
        startServer(DATA);
        // Opening the main screen starts the media refresh, and the wait ends when the stored
        // media info appears.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> SplashVideoUtil.getLocalVideoInfo() != null);

        SplashVideoInfo info = SplashVideoUtil.getLocalVideoInfo();
        File media = new File(info.getLocalMediaPath());
        assertTrue(media.getPath().startsWith(FileUtil.getVideoPath()));
        // The file on disk must match the server's file byte for byte, compared by MD5.
        assertEquals(MD5Util.md5File(new File(DATA, "media/splash.png")), MD5Util.md5File(media));
        assertEquals(info.getLocalMediaPath(), info.getPlayPath());
        assertTrue(info.isImage());
        assertEquals("react/goods/list", info.getLink());
    }

    @Test
    public void bundleUpdateDownloadsZipAndPatchAndAppliesThem() throws Exception {
        startServer(DATA);
        checkLocalBundles();
        runUpdate(true);
        await(() -> updateResult.get() != null);
        assertTrue(updateResult.get());
        assertUpdatedTo("1765987200");
        // After a successful apply, nothing is left in the download directory.
        assertEquals(0, FileUtil.getBundleDownloadFileDir(BMApplication.getInstance()).list().length);
    }

    @Test
    public void bundleUpdateWithoutListenerIsSavedAndUsedAtNextLaunch() throws Exception {
        startServer(DATA);
        checkLocalBundles();
        runUpdate(false);
        // Without a listener, the update only records its downloaded version while the local
        // version stays at the shipped one.
        await(() -> BundleInfoUtils.getDownloadMainVersion() == 1765987200L);
        assertEquals(1765900800L, BundleInfoUtils.getLocalMainVersion());

        // The second local check finds the saved download and applies it.
        checkLocalBundles();
        assertUpdatedTo("1765987200");
    }

    @Test
    public void failedUpdateDeletesItsDownloads() throws Exception {
        File data = tmp.newFolder("server-data");
        // The temporary data directory holds only the main bundle, copied from the shared data.
        FileUtil.copyFile(new File(DATA, "bundles/main").getAbsolutePath(), new File(data, "bundles/main").getAbsolutePath());
        startServer(data);
        checkLocalBundles();
        // The recorded SHA-1 list is kept as a string so it can be compared after the failure.
        String saved = BundleInfoUtils.getLocalModulesSha1().toString();
        // the local main zip is damaged after its check: the patch made for its recorded SHA-1 cannot rebuild the new zip
        File zip = new File(RNBundleManager.getBundleInfoByModuleName("main").getBundleLocalPath());
        byte[] bytes = Files.readAllBytes(zip.toPath());
        // The second half of the file is zeroed, so a 1000-byte zip keeps bytes 0..499 and loses
        // 500..999.
        Arrays.fill(bytes, bytes.length / 2, bytes.length, (byte) 0);
        Files.write(zip.toPath(), bytes);

        UpdateBundleService service = runUpdate(true);
        // it stops itself once a download has failed (with nothing to download it would not)
        await(() -> updateResult.get() != null && shadowOf(service).isStoppedBySelf());
        assertEquals(false, updateResult.get());
        assertEquals(0, FileUtil.getBundleDownloadFileDir(BMApplication.getInstance()).list().length);
        assertEquals(saved, BundleInfoUtils.getLocalModulesSha1().toString());
        // A download version of -1 means no downloaded version is recorded.
        assertEquals(-1L, BundleInfoUtils.getDownloadMainVersion());
    }
}

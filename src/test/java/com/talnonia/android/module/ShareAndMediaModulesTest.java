/*
 * Drives the router, share, imagePicker, photoBrowser and permissions native modules as JS would,
 * on a fresh React context that setUp builds through ModuleHost.start and tearDown destroys. Each
 * test first opens RN screens with ModuleHost.open, because the modules act on the screen resumed
 * last. It then runs the module calls inside ModuleHost.call on the native modules thread.
 * Afterwards it reads the intents the screen started from Robolectric's shadow, or hands a result
 * back to the screen with answer(). Finally it reads what the module passed to its JS callback
 * through ModuleHost.Calls.
 */
package com.talnonia.android.module;

import static com.talnonia.android.module.ModuleHost.array;
import static com.talnonia.android.module.ModuleHost.call;
import static com.talnonia.android.module.ModuleHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.viewpager.widget.ViewPager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.talnonia.android.R;
import com.talnonia.android.activity.ImageViewerActivity;
import com.talnonia.android.activity.PhotoAlbumActivity;
import com.talnonia.android.activity.RNActivity;
import com.talnonia.android.activity.WebActivity;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.bean.MediaInfo;
import com.talnonia.android.bean.MediaLoadParams;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.util.ImageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.rn.JsCalls;

/** The router, share, imagePicker, photoBrowser and permissions modules called from an RN screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndMediaModulesTest {
    /**
     * Replaced in every setUp; each test talks only to the context it created.
     */
    private ReactApplicationContext context;

    @Before
    public void setUp() throws Exception {
        // start() also empties the shared choreographer, the recorded JS calls and the router's
        // activity list, so earlier tests' screens and events do not leak into this one.
        context = ModuleHost.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so each start() in setUp is paired with a
        // destroy.
        RNInstanceManager.destroy();
    }

    /** The activities the screen started, in order. */
    private static List<Intent> started(Activity screen) {
        List<Intent> intents = new ArrayList<>();
        // Draining the shadow's queue until it returns null means a later call sees only intents
        // started after this one.
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            // Robolectric hands back the newest intent first, so inserting each at index 0
            // restores start order: popping C, then B, then A yields [A, B, C].
            intents.add(0, intent);
        }
        return intents;
    }

    /**
     * Delivers the result to the screen as onActivityResult, then idles the main looper so work
     * the module posted there runs. It returns the intent that was started, so the test can check
     * what the module asked for.
     */
    private static Intent answer(Activity screen, int resultCode, Intent data) {
        // The screen must already have started an activity for result; otherwise started is null
        // and the next line cannot read its intent.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(started.intent, resultCode, data);
        ModuleHost.idle();
        return started.intent;
    }

    /**
     * Writes a width by height PNG so module code that decodes, crops or compresses the image
     * finds a real file.
     */
    private static File image(String path, int width, int height) throws Exception {
        File file = new File(path);
        // The parent folders may not exist yet, and FileOutputStream cannot create them.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void routerOpensPopsAndClosesRnScreens() throws Exception {
        RNRouterModule router = ModuleHost.module(context, "router");
        // detail is opened last, so it is the resumed screen and the modules' current activity;
        // list is paused beneath it.
        RNActivity list = ModuleHost.open(RNActivity.class, "goods/list");
        RNActivity detail = ModuleHost.open(RNActivity.class, "goods/detail");
        ModuleHost.Calls moduleId = new ModuleHost.Calls();
        // All three calls run in one task on the native modules thread, in this order.
        call(context, () -> {
            router.displayModuleId(moduleId);
            router.registerRouter("goods/review");
            router.openURL("talnonia://www.talnonia.com/web?url=https%3A%2F%2Fm.example.test%2Fhelp");
        });
        // displayModuleId answers with the module id of the top screen, detail, not list.
        assertEquals(detail.getModuleId(), moduleId.await()[0]);
        assertTrue(RouterUtil.checkRNRouter("goods/review"));
        // The talnonia web link carrying an encoded page URL is opened from the current screen as
        // a WebActivity.
        assertEquals(WebActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // close finishes the screen whose module id it is given, even one that is not on top.
        call(context, () -> router.close(list.getModuleId()));
        assertTrue(list.isFinishing());
        assertFalse(detail.isFinishing());
        // pop finishes the current screen, which is detail once list has gone.
        call(context, router::pop);
        assertTrue(detail.isFinishing());

        RNActivity first = ModuleHost.open(RNActivity.class, "goods/a");
        RNActivity second = ModuleHost.open(RNActivity.class, "goods/b");
        // third is opened last, so it is the top screen when the pop runs.
        RNActivity third = ModuleHost.open(RNActivity.class, "goods/c");
        ModuleHost.Calls popped = new ModuleHost.Calls();
        // With arguments 2 and 2 the two topmost screens, third and second, finish and first
        // stays.
        call(context, () -> router.popWithTypeCallback(2, 2, popped));
        // Waits, idling the main looper, until the module answers; only then are the screens
        // checked.
        popped.await();
        assertTrue(second.isFinishing() && third.isFinishing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void shareOpensEachPlatformsShareScreen() throws Exception {
        RNShareModule share = ModuleHost.module(context, "share");
        shadowOf(BMApplication.getInstance()).grantPermissions(Manifest.permission.INTERNET);
        RNActivity screen = ModuleHost.open(RNActivity.class, "goods/detail");
        ModuleHost.Calls done = new ModuleHost.Calls();
        String link = "https://m.example.test/goods/1";
        call(context, () -> {
            // Order matters: started() returns the intents in this key order, so twitter is index
            // 0, googls 1, pinterest 2, system 3 and facebook 4.
            for (String key : new String[]{"twitter", "googls", "pinterest", "system", "facebook"}) {
                share.share(map("key", key, "title", "#dress", "content", "Nice dress", "link", link,
                        "imageUrl", "https://img.example.test/1.jpg"), done);
            }
        });
        // Each share answers done once, so five answers mean all five screens were started before
        // they are read.
        ModuleHost.idleUntil(() -> done.calls.size() == 5);
        List<Intent> intents = started(screen);
        Uri tweet = intents.get(0).getData();
        // The tweet intent's data URI carries the content as text and the link as url.
        assertEquals("Nice dress " + link, tweet.getQueryParameter("text") + " " + tweet.getQueryParameter("url"));
        // The googls key targets the package named here and puts the link in its CONTENT_URL
        // extra.
        assertEquals("com.google.android.apps.plus", intents.get(1).getPackage());
        assertEquals(link, intents.get(1).getStringExtra("com.google.android.apps.plus.CONTENT_URL"));
        Uri pin = intents.get(2).getData();
        assertEquals("www.pinterest.com/pin/create/button/", pin.getHost() + pin.getPath());
        // The Pinterest URL maps link to url, content to description and imageUrl to media, with
        // is_video false.
        assertEquals(link + " Nice dress https://img.example.test/1.jpg false", pin.getQueryParameter("url") + " "
                + pin.getQueryParameter("description") + " " + pin.getQueryParameter("media") + " " + pin.getQueryParameter("is_video"));
        Intent chooser = intents.get(3);
        // The system key wraps a text intent holding only the content in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Nice dress", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The facebook key starts FacebookActivity directly rather than going through a chooser.
        assertEquals("com.facebook.FacebookActivity", intents.get(4).getComponent().getClassName());
        // The callback is invoked with no arguments.
        assertEquals(0, done.calls.get(0).length);
    }

    @Test
    public void imagePickerReturnsTheCompressedPhotoFromGalleryCameraOrAlbum() throws Exception {
        RNImagePickerModule picker = ModuleHost.module(context, "imagePicker");
        RNActivity screen = ModuleHost.open(RNActivity.class, "account/avatar");
        ModuleHost.Calls denied = new ModuleHost.Calls();
        // Camera is not granted yet, so the module first asks for the permission; Robolectric
        // models that request as an activity started for result.
        call(context, () -> picker.launchCamera(map(), denied));
        // -1 is Android's PERMISSION_DENIED, delivered in the extras the permission request result
        // uses.
        answer(screen, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        // A refused permission answers code -2.
        assertEquals(-2, ((ReadableMap) denied.await()[0]).getInt("code"));

        // With these three granted, the later calls skip the permission request and start their
        // pickers directly.
        shadowOf(BMApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = image(screen.getCacheDir() + "/DCIM/photo.png", 400, 300);
        ModuleHost.Calls gallery = new ModuleHost.Calls();
        // With editing off and quality 80, the gallery path starts ACTION_PICK on the images URI
        // and reads the picked file URI back.
        call(context, () -> picker.launchImageLibrary(map("allowsEditing", false, "quality", 80), gallery));
        Intent pick = answer(screen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getAction() + " " + pick.getData());
        ReadableMap picked = (ReadableMap) gallery.await()[0];
        assertEquals(1, picked.getInt("code"));
        // Code 1 is success; the returned uri must point at a file with content.
        assertTrue(new File(Uri.parse(picked.getString("uri")).getPath()).length() > 0);

        // Camera, then the system crop (editing is on by default).
        ModuleHost.Calls camera = new ModuleHost.Calls();
        call(context, () -> picker.launchCamera(map("width", 100), camera));
        // The capture is answered with no data intent.
        Intent capture = answer(screen, Activity.RESULT_OK, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        image(ImageUtil.cameraImagePath, 400, 300);
        // Only peeks, so the crop request stays queued for answer() below.
        ShadowActivity.IntentForResult crop = shadowOf(screen).peekNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop's output is written before the crop result is delivered, so the module finds it
        // when it reads that result.
        image(ImageUtil.cropImagePath, 300, 300);
        answer(screen, Activity.RESULT_OK, new Intent());
        ReadableMap shot = (ReadableMap) camera.await()[0];
        assertEquals(1, shot.getInt("code"));
        // fileSize comes back as a string of the byte count.
        assertTrue(Long.parseLong(shot.getString("fileSize")) > 0);

        // Several photos go through the app's album screen.
        ModuleHost.Calls album = new ModuleHost.Calls();
        // Multiple selection goes through PhotoAlbumActivity rather than the system gallery, with
        // maxNumberOfPhotos becoming the album's limit.
        call(context, () -> picker.launchImageLibrary(map("isSelectMultiple", true, "maxNumberOfPhotos", 3), album));
        MediaInfo chosen = new MediaInfo();
        chosen.setPath(photo.getAbsolutePath());
        // The same photo is listed twice; the answer below shows both entries are returned,
        // duplicates included.
        ArrayList<MediaInfo> result = new ArrayList<>(List.of(chosen, chosen));
        Intent albumIntent = answer(screen, Activity.RESULT_OK, new Intent().putExtra("media_load_result", result));
        assertEquals(PhotoAlbumActivity.class.getName(), albumIntent.getComponent().getClassName());
        MediaLoadParams params = (MediaLoadParams) albumIntent.getSerializableExtra("media_load_params");
        assertEquals(3, params.getMaxNum());
        // The album is opened without GIFs and in multi-select mode.
        assertFalse(params.isNeedGif() || params.isSelectSingle());
        assertEquals(2, ((ReadableMap) album.await()[0]).getArray("uris").size());

        // Back from the gallery or the camera answers too.
        ModuleHost.Calls back = new ModuleHost.Calls();
        call(context, () -> picker.launchImageLibrary(map(), back));
        answer(screen, Activity.RESULT_CANCELED, null);
        // Cancelling either picker answers code -1.
        assertEquals(-1, ((ReadableMap) back.await()[0]).getInt("code"));
        ModuleHost.Calls noShot = new ModuleHost.Calls();
        call(context, () -> picker.launchCamera(map(), noShot));
        answer(screen, Activity.RESULT_CANCELED, null);
        assertEquals(-1, ((ReadableMap) noShot.await()[0]).getInt("code"));
    }

    @Test
    public void photoBrowserShowsTheListAndAnswersTheLastIndex() throws Exception {
        RNPhotoBrowserModule browser = ModuleHost.module(context, "photoBrowser");
        RNActivity screen = ModuleHost.open(RNActivity.class, "goods/detail");
        ModuleHost.Calls closedAt = new ModuleHost.Calls();
        // Three images starting at index 1, with the selection callback requested.
        call(context, () -> browser.show(map("imageList", array("a.jpg", "b.jpg", "c.jpg"), "index", 1,
                "needSelectedCallback", true), closedAt));
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageViewerActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(1, opened.intent.getIntExtra("curIndex", -1));

        // Robolectric does not launch the started intent, so the viewer is built from it by hand.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, opened.intent).setup().get();
        ((ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Swiping emits ImageViewerSelectedEvent to JS; its position arrives as 2.0 because JS
        // numbers are doubles.
        assertTrue(JsCalls.all().stream().anyMatch(c -> c.args.get(0).equals("ImageViewerSelectedEvent")
                && ((Map<?, ?>) c.args.get(1)).get("position").equals(2.0)));
        viewer.finish();
        ModuleHost.idleUntil(viewer::isFinishing);
        // Hands the viewer's result to the screen as Android would when the viewer closes.
        shadowOf(screen).receiveResult(opened.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // The callback gets the last shown index as an int, not the opening index 1.
        assertEquals(2, closedAt.await()[0]);
    }

    @Test
    public void permissionsReportEachStateAndOpenTheSettings() throws Exception {
        RNPermissionsModule permissions = ModuleHost.module(context, "permissions");
        RNActivity screen = ModuleHost.open(RNActivity.class, "account/settings");
        // Sets up one case per state: camera granted, coarse location refused with a rationale,
        // and notifications off; storage and photos stay ungranted.
        shadowOf(BMApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(BMApplication.getInstance().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        shadowOf((NotificationManager) BMApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        List<Object> answers = new ArrayList<>();
        call(context, () -> {
            // Each callback appends its first argument, so answers follow the call order below.
            permissions.checkCamera(args -> answers.add(args[0]));
            permissions.checkLocationWhenUse(args -> answers.add(args[0]));
            permissions.checkExternalStorage(args -> answers.add(args[0]));
            permissions.checkPhotoLibrary(args -> answers.add(args[0]));
            permissions.checkNotifications(args -> answers.add(args[0]));
            permissions.gotoSetting(args -> answers.add(args[0]));
        });
        // Camera is authorized, location with a rationale is denied, storage and photo library are
        // not_granted, disabled notifications are denied, and gotoSetting answers true.
        assertEquals(List.of("authorized", "denied", "not_granted", "not_granted", "denied", true), answers);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        // gotoSetting opens the app details screen for a package: URI of this app.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + screen.getPackageName(),
                settings.getAction() + " " + settings.getData());
    }
}

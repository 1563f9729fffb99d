package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.manager.RNBundleManager;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.module.RNAppEventModule;
import com.talnonia.android.util.ApiUrlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.rn.JsCalls;
import standin.rn.ShadowCatalystInstanceImpl;

/**
 * Host stand-in: starts the app on Robolectric as Android would. Robolectric has created the
 * application (BMApplication.onCreate in full); this grants the manifest's permissions as a user
 * would, starts the MAIN/LAUNCHER activity, runs the main looper for a bounded time, starts each
 * activity the app asks for, and prints every activity that comes up with its visible texts and
 * a PNG of its screen under target/start/; after a deep link, also what the app sent to JS. JS is absent: for each feature bundle loaded into the
 * JS context it calls appEvent.loadJSBundleResult, as the bundle's JS does.
 * Run (README): mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * [-Dlink=talnonia://www.talnonia.com/...] [-Dapi.host=http://127.0.0.1:8080]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private static final Map<ReactContext, Set<String>> reportedScripts = new WeakHashMap<>();
    private final File out = new File("target/start");
    private int shown;

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        if (System.getProperty("api.host") != null) {
            ApiUrlUtil.setApiHost(System.getProperty("api.host"));
        }
        out.mkdirs();

        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run(30);
        String link = System.getProperty("link");
        if (link != null && !link.isEmpty()) {
            int sent = JsCalls.all().size();
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
            run(15);
            for (JsCalls.Call call : JsCalls.all().subList(sent, JsCalls.all().size())) {
                System.out.println("[start] sent to JS: " + call);
            }
        }
    }

    /** Runs the main looper for up to the given seconds of the clock, doing the host's part. */
    private void run(int seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int step = 0; step < seconds * 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            reportLoadedBundles();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
                if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    running.remove(c);
                    if (!running.isEmpty()) {
                        running.get(running.size() - 1).restart().resume();
                    }
                }
            }
        }
    }

    private void launch(Intent intent) throws Exception {
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        if (info == null || !info.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("[start] not an activity of the app: " + intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
        // A singleTask activity that runs already gets the intent, and those above it finish.
        for (ActivityController<? extends Activity> c : running) {
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && c.get().getClass() == type) {
                // As on a device: it comes back before those above it stop.
                boolean stopped = running.get(running.size() - 1) != c;
                // (or, on top, it pauses while it gets it)
                running.get(running.size() - 1).pause();
                c.newIntent(intent);
                if (stopped) {
                    c.restart();
                }
                c.resume();
                while (running.get(running.size() - 1) != c) {
                    running.remove(running.size() - 1).stop().destroy();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                show(c.get());
                return;
            }
        }
        if (!running.isEmpty()) {
            running.get(running.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        show(controller.get());
    }

    /** As each feature bundle's JS does once it has run in the current context: report it to the app. */
    public static void reportLoadedBundles() {
        ReactContext context = RNInstanceManager.getCurReactNativeHost() == null ? null
                : RNInstanceManager.getCurReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        if (context == null) {
            return;
        }
        for (String script : ((ShadowCatalystInstanceImpl) Shadow.extract(context.getCatalystInstance())).scripts()) {
            if (!reportedScripts.computeIfAbsent(context, c -> new HashSet<>()).add(script)) {
                continue;
            }
            for (RNBundleInfo info : RNBundleManager.getAllBundleInfo()) {
                if (script.equals(info.getJsLocalPath()) && !"main".equals(info.getName())
                        && !"common".equals(info.getName())) {
                    System.out.println("[start] JS reports bundle " + info.getName());
                    ((RNAppEventModule) context.getCatalystInstance().getNativeModule("appEvent")).loadJSBundleResult(info.getName());
                }
            }
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[start] " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "")
                + " texts: " + texts);
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, (++shown) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[start] screen: " + png);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

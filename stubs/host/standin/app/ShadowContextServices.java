package standin.app;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Host stand-in (Robolectric): the app's own services run as on a device, on the main thread.
 * Starting one creates it and runs onStartCommand; binding creates it, asks onBind for its binder and hands that to the
 * connection; unbinding calls no onServiceDisconnected. Robolectric's own only records the calls.
 * A service no installed app offers is not bound (false, as on a device; Robolectric's hands a null binder, on which
 * Facebook's advertising-id lookup waits forever, holding one of the sandbox's shared AsyncTask threads).
 * Other apps' services keep Robolectric's behaviour.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowContextServices extends ShadowContextImpl {

    private static final Map<Application, Map<String, ServiceController<? extends Service>>> RUNNING = new WeakHashMap<>();
    private static final Map<ServiceConnection, String> BOUND = new WeakHashMap<>();
    private static int startId;

    private static ServiceInfo ownService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info != null && app.getPackageName().equals(info.serviceInfo.packageName) ? info.serviceInfo : null;
    }

    private static ServiceController<? extends Service> running(ServiceInfo info, Intent intent) throws ClassNotFoundException {
        Map<String, ServiceController<? extends Service>> services =
                RUNNING.computeIfAbsent(RuntimeEnvironment.getApplication(), app -> new HashMap<>());
        ServiceController<? extends Service> controller = services.get(info.name);
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create();
            services.put(info.name, controller);
        }
        return controller;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName component = super.startService(intent);
        ServiceInfo info = ownService(intent);
        if (info != null) {
            onMainThread(() -> running(info, intent).startCommand(0, ++startId));
        }
        return component;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ServiceInfo info = ownService(intent);
        if (info == null) {
            return RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) != null
                    && super.bindService(intent, connection, flags);
        }
        BOUND.put(connection, info.name);
        onMainThread(() -> {
            IBinder binder = running(info, intent).get().onBind(intent);
            connection.onServiceConnected(new ComponentName(info.packageName, info.name), binder);
        });
        return true;
    }

    private interface Step {
        void run() throws ClassNotFoundException;
    }

    /** As on a device, a service's lifecycle and its connections run on the main thread. */
    private static void onMainThread(Step step) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                step.run();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        if (BOUND.remove(connection) == null) {
            super.unbindService(connection);
        }
    }
}

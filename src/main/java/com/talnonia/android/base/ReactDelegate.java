/*
 * Drives one React Native root view for a host FragmentActivity or Fragment. It creates and starts
 * the root view, forwards lifecycle, back, key, intent, activity-result and permission events to
 * the host's instance manager, and emits LifeCycleEvent messages to JS tagged with the launch
 * moduleId. setReactNativeHost must be called before onCreate or any forwarded event, because most
 * methods use the host without a null check. onResume registers a layout listener that points the
 * rendered child's context at the host activity, and a permission result is delivered at the next
 * onResume.
 */
package com.talnonia.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.widget.RNReactRootView;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class ReactDelegate {
    /**
     * Holds the delegate only weakly, so a view tree observer that outlives the delegate does not
     * keep it alive; once the delegate is collected, every callback does nothing.
     */
    static class ReactRootViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private WeakReference<ReactDelegate> weakReference;

        /**
         * Replaces the reference only when given a different non-null delegate, so repeated
         * onResume calls keep the existing WeakReference.
         */
        public void setReactDelegate(ReactDelegate reactDelegate) {
            if (reactDelegate != null && (weakReference == null || weakReference.get() != reactDelegate)) {
                weakReference = new WeakReference<>(reactDelegate);
            }
        }

        private Context getContext() {
            if (weakReference != null && weakReference.get() != null) {
                return weakReference.get().getContext();
            }
            return null;
        }

        @Override
        public void onGlobalLayout() {
            ReactRootView rootView = getReactRootView();
            if (rootView != null && rootView.getChildCount() > 0) {
                correctContext(rootView.getChildAt(0));
            }
        }

        private ReactRootView getReactRootView() {
            if (weakReference != null && weakReference.get() != null) {
                return weakReference.get().mReactRootView;
            }
            return null;
        }

        private void correctContext(View rootView) {
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().correctContext(rootView);
            }
        }
    }

    /**
     * Set through setReactNativeHost; getReactNativeHost() is used without null checks, so a
     * missing host throws (inside the try blocks the exception is printed instead).
     */
    private ReactNativeHost curReactNativeHost;
    /**
     * Raw extras from the host: converted by getLaunchOptions at startup and read for moduleId in
     * every lifecycle event.
     */
    private Bundle launchOptions;
    private String mMainComponentName;
    private ReactRootView mReactRootView;
    private FragmentActivity mFragmentActivity;
    /**
     * Null for activity-hosted delegates; this decides which back handler is passed on resume and
     * whether appear/disappear events are gated on the current fragment.
     */
    private Fragment mFragment;
    private DoubleTapReloadRecognizer mDoubleTapReloadRecognizer;
    private PermissionListener mPermissionListener;
    /**
     * Set by onRequestPermissionsResult and consumed by the next onResume, so the permission
     * listener runs only after the host has resumed.
     */
    private Callback mPermissionsCallback;

    /**
     * One instance per delegate, so the remove-then-add in onResume always deals with the same
     * listener object.
     */
    private ReactRootViewGlobalLayoutListener reactRootViewGlobalLayoutListener = new ReactRootViewGlobalLayoutListener();

    /**
     * Uses fragment.getActivity(), so the fragment must already be attached; otherwise
     * mFragmentActivity is null and the assertion in getContext fails on first use.
     */
    public ReactDelegate(Fragment fragment, String mainComponentName, Bundle launchOptions) {
        this(fragment.getActivity(), mainComponentName, launchOptions);
        mFragment = fragment;
    }

    public ReactDelegate(FragmentActivity fragmentActivity, String mainComponentName, Bundle launchOptions) {
        mFragmentActivity = fragmentActivity;
        mMainComponentName = mainComponentName;
        this.launchOptions = launchOptions;
    }

    public void setReactNativeHost(ReactNativeHost reactNativeHost) {
        curReactNativeHost = reactNativeHost;
    }

    public ReactNativeHost getReactNativeHost() {
        return curReactNativeHost;
    }

    /**
     * Returns null, not an empty Bundle, for a null or empty map, so a nested empty map is stored
     * as a null bundle entry. Integer is tested before Number so ints keep their type, while other
     * numbers become doubles. Lists and other types are dropped. Example: {a:1, b:2L, c:{}} gives
     * a = int 1, b = double 2.0, c = null bundle.
     */
    private Bundle parseMapToBundle(Map<String, Object> extraData) {
        Bundle result = null;
        if (extraData != null && extraData.size() > 0) {
            result = new Bundle();
            for (String key : extraData.keySet()) {
                Object value = extraData.get(key);
                if (value instanceof Boolean) {
                    result.putBoolean(key, (boolean) value);
                } else if (value instanceof Integer) {
                    result.putInt(key, (int) value);
                } else if (value instanceof Number) {
                    result.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof String) {
                    result.putString(key, (String) value);
                } else if (value instanceof Map) {
                    result.putBundle(key, parseMapToBundle((Map<String, Object>) value));
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the launch extras into a fresh Bundle of booleans, numbers, strings and bundles.
     * Existing Bundles are kept, Maps go through parseMapToBundle, Lists become JSON strings via
     * JsonUtil, and other types are dropped. It always returns a non-null Bundle, which is empty
     * when launchOptions is null.
     */
    private Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        if (launchOptions != null) {
            for (String key : launchOptions.keySet()) {
                Object value = launchOptions.get(key);
                if (value instanceof Boolean) {
                    bundle.putBoolean(key, (boolean) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (int) value);
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Bundle) {
                    bundle.putBundle(key, (Bundle) value);
                } else if (value instanceof Map) {
                    bundle.putBundle(key, parseMapToBundle((Map<String, Object>) value));
                } else if (value instanceof List) {
                    bundle.putString(key, JsonUtil.toJson((List) value));
                }
            }
        }
        return bundle;
    }

    /**
     * Destroys the whole instance manager, not just this delegate's root view, and only if
     * creation of its initial context has already begun.
     */
    public void release() {
        if (getReactNativeHost().getReactInstanceManager().hasStartedCreatingInitialContext()) {
            getReactNativeHost().getReactInstanceManager().destroy();
        }
    }

    /**
     * With an empty component name nothing is loaded and the returned view is null, so the caller
     * must call loadApp later. The double-tap recognizer is created either way; onKeyUp asserts it
     * exists, so onCreate must run before key events reach the developer-support branch.
     */
    public ReactRootView onCreate() {
        if (!TextUtils.isEmpty(mMainComponentName)) {
            loadApp(mMainComponentName);
        }
        mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
        return mReactRootView;
    }

    /**
     * Does the work only once: a later call returns the existing root view and ignores its appKey,
     * until onDestroy clears the view.
     */
    public ReactRootView loadApp(String appKey) {
        if (mReactRootView == null) {
            mReactRootView = createRootView();
            mReactRootView.startReactApplication(
                    getReactNativeHost().getReactInstanceManager(),
                    appKey,
                    getLaunchOptions());
        }
        return mReactRootView;
    }

    /**
     * Built on the host activity, the same context that correctContext later forces into the
     * rendered child's wrapper.
     */
    private ReactRootView createRootView() {
        return new RNReactRootView(getContext());
    }

    private boolean requestOverlay() {
        boolean result = false;
        try {
            if (getReactNativeHost().getUseDeveloperSupport() &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                result = true;
                Intent serviceIntent =
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                getPlainActivity().startActivityForResult(serviceIntent, 1111);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

    /**
     * Drops the event when there is no React context yet or its catalyst instance is inactive, so
     * events sent before the bridge is up are lost rather than queued. The payload is {moduleId,
     * method}, and moduleId is null when launchOptions is null or lacks that key.
     */
    private void sendWindowLifeCycle(String method) {
        ReactContext context = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        if (context != null && context.hasActiveCatalystInstance()) {
            WritableMap rnParams = new WritableNativeMap();
            rnParams.putString("moduleId", launchOptions != null ? launchOptions.getString("moduleId") : null);
            rnParams.putString("method", method);
            L.v("sendWindowLifeCycle======>LifeCycleEvent: " + method + "  " + (launchOptions != null ? launchOptions.getString("moduleId") : null));
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("LifeCycleEvent", rnParams);
        }
    }

    public void viewWillDisappear() {
        sendWindowLifeCycle("viewWillDisappear");
    }

    public void viewWillAppear() {
        sendWindowLifeCycle("viewWillAppear");
    }

    /**
     * Sent to JS under the method name "dealloc", not "viewWillDestroy".
     */
    public void viewWillDestroy() {
        sendWindowLifeCycle("dealloc");
    }

    /**
     * Does nothing for activity-hosted delegates, which send appear/disappear only from onResume
     * and onPause.
     */
    public void onHiddenChanged(boolean hidden) {
        if (mFragment == null) {
            return;
        }
        if (hidden) {
            viewWillDisappear();
        } else {
            viewWillAppear();
        }
    }

    /**
     * onHostResume runs first, so the instance is resumed before JS gets viewWillAppear. The back
     * handler is the fragment when present, otherwise the activity, and it must implement
     * DefaultHardwareBackBtnHandler. If it does not, the cast throws and the catch skips the
     * listener setup, the appear event and the pending permission callback.
     */
    public void onResume() {
        try {
            if (getReactNativeHost().hasInstance() && getPlainActivity() != null) {
                getReactNativeHost().getReactInstanceManager()
                        .onHostResume(
                                getPlainActivity(),
                                (DefaultHardwareBackBtnHandler) (mFragment == null ? getPlainActivity() : mFragment));

                if (mReactRootView != null) {
                    reactRootViewGlobalLayoutListener.setReactDelegate(this);
                    // Removing before adding keeps at most one registration of the listener
                    // however often onResume runs.
                    mReactRootView.getViewTreeObserver().removeOnGlobalLayoutListener(reactRootViewGlobalLayoutListener);
                    mReactRootView.getViewTreeObserver().addOnGlobalLayoutListener(reactRootViewGlobalLayoutListener);
                }

                if (mFragment == null) {
                    viewWillAppear();
                } else {
                    // A fragment delegate announces itself only when the activity's getCurFragment
                    // returns this fragment, so a fragment that is not the current one sends no
                    // viewWillAppear when the activity resumes.
                    if (getPlainActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) getPlainActivity()).getCurFragment() == mFragment) {
                        viewWillAppear();
                    }
                }
            }

            // Sits outside the host check, so a pending permission result is delivered even
            // without an instance; it is cleared so it fires at most once.
            if (mPermissionsCallback != null) {
                mPermissionsCallback.invoke();
                mPermissionsCallback = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        try {
            // Mirrors onResume: the host is paused first, then viewWillDisappear is sent under the
            // same current-fragment rule.
            if (getReactNativeHost().hasInstance() && getPlainActivity() != null) {
                getReactNativeHost().getReactInstanceManager().onHostPause(getPlainActivity());

                if (mFragment == null) {
                    viewWillDisappear();
                } else {
                    if (getPlainActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) getPlainActivity()).getCurFragment() == mFragment) {
                        viewWillDisappear();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Unmounts and clears the root view first, so a later loadApp builds a fresh one. The dealloc
     * event comes after onHostDestroy and is only emitted if the React context is still active by
     * then.
     */
    public void onDestroy() {
        try {
            if (mReactRootView != null) {
                mReactRootView.getViewTreeObserver().removeOnGlobalLayoutListener(reactRootViewGlobalLayoutListener);
                mReactRootView.unmountReactApplication();
                mReactRootView = null;
            }
            if (getReactNativeHost().hasInstance() && getPlainActivity() != null) {
                getReactNativeHost().getReactInstanceManager().onHostDestroy(getPlainActivity());
                viewWillDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (getReactNativeHost().hasInstance() && getPlainActivity() != null) {
                getReactNativeHost().getReactInstanceManager().onActivityResult(getPlainActivity(), requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when developer support is on. Menu opens the dev options. Back opens them only in
     * RN debug mode and otherwise returns false, so normal back handling continues. Any other key
     * goes to the double-tap-R recognizer, which reloads the JS on a double tap. Returns true only
     * when the key was consumed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getReactNativeHost().hasInstance() && getPlainActivity() != null) {
            if (getReactNativeHost().getUseDeveloperSupport()) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (RNInstanceManager.isRNDebug()) {
                        getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
                        return true;
                    }
                    return false;
                } else {
                    boolean didDoubleTapR = Assertions.assertNotNull(mDoubleTapReloadRecognizer)
                            .didDoubleTapR(keyCode, getPlainActivity().getCurrentFocus());
                    if (didDoubleTapR) {
                        getReactNativeHost().getReactInstanceManager().getDevSupportManager().handleReloadJS();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true whenever an instance and activity exist, handing back navigation to the
     * instance manager. It returns false only when one of them is missing or the call throws,
     * leaving the host to handle back itself.
     */
    public boolean onBackPressed() {
        try {
            if (getReactNativeHost().hasInstance() && getPlainActivity() != null) {
                getReactNativeHost().getReactInstanceManager().onBackPressed();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the other forwarders, this one does not require an activity; only an existing
     * instance is needed.
     */
    public boolean onNewIntent(Intent intent) {
        try {
            if (getReactNativeHost().hasInstance()) {
                getReactNativeHost().getReactInstanceManager().onNewIntent(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The listener is stored only if an activity exists, and a second request before its result
     * arrives overwrites the earlier listener. Activity.requestPermissions requires API level 23
     * or higher.
     */
    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionListener listener) {
        if (getPlainActivity() != null) {
            mPermissionListener = listener;
            getPlainActivity().requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Only wraps the result; the listener runs at the next onResume. A second result arriving
     * before that resume replaces the first callback, so the earlier result is never delivered.
     * The listener is cleared only when it returns true, so a listener that returns false stays
     * registered for later results.
     */
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        mPermissionsCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (mPermissionListener != null &&
                        mPermissionListener.onRequestPermissionsResult(
                                requestCode,
                                permissions,
                                grantResults)) {
                    mPermissionListener = null;
                }
            }
        };
    }

    /**
     * getContext asserts non-null, so this either returns the activity or throws; the null checks
     * at call sites never actually see null.
     */
    private Activity getPlainActivity() {
        return (Activity) getContext();
    }

    private Context getContext() {
        return Assertions.assertNotNull(mFragmentActivity);
    }

    /**
     * Makes a view whose context is a ContextWrapper use the host activity as its base. The lookup
     * climbs exactly two superclasses from the wrapper's runtime class and expects to land on the
     * class that declares mBase. A wrapper at a different depth makes getDeclaredField throw, and
     * the error is printed and ignored.
     */
    public void correctContext(View view) {
        if (view != null) {
            Context context = view.getContext();
            if (context instanceof ContextWrapper) {
                ContextWrapper contextWrapper = (ContextWrapper) context;
                Context baseContext = getContext();
                // Skips the reflective write when the base already is the host, so repeated layout
                // passes do no extra work.
                if (baseContext != null && contextWrapper.getBaseContext() != baseContext) {
                    try {
                        // Point the wrapper's ContextWrapper.mBase at the host activity via reflection
                        Field field = contextWrapper.getClass().getSuperclass().getSuperclass().getDeclaredField("mBase");
                        field.setAccessible(true);
                        field.set(contextWrapper, baseContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

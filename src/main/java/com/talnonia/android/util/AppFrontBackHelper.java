/*
 * Tracks whether the app is in the foreground and shows a loading overlay on the checkout WebView
 * page. register hooks one set of lifecycle callbacks into the Application. These count started
 * minus stopped activities, and the first start and the last stop flip isAppFront, notify the
 * listener and send an app-state event to React Native. Each start of the page whose simple class
 * name is AfterpayCheckoutActivity adds the overlay and, by reflection, watches that page's
 * WebView progress to remove it.
 */
package com.talnonia.android.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.widget.AfterpayLoadingView;

import java.lang.reflect.Field;

public class AppFrontBackHelper {
    public static  boolean isAppFront=false;
    /**
     * Static, so it is shared by every instance. It rises in onActivityStarted and falls in
     * onActivityStopped, so 0 means no activity is started.
     */
    public static  int activityStartCount;
    private static final String TAG = "AppFrontBackHelper====>";
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks=new Application.ActivityLifecycleCallbacks() {
        // Handler() binds to the Looper of the thread that constructs the helper and throws if
        // that thread has none, so the helper must be built on a Looper thread such as the main
        // one.
        private Handler mHandler = new Handler();
        private AfterpayLoadingView mAfterpayLoadingView;
        ViewGroup containerView = null;
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityStartCount++;
            // Only the step from 0 to 1 counts as coming to the foreground; starting a second
            // activity while one is already started sends nothing.
            if (activityStartCount == 1) {
                isAppFront=true;
                if(onAppStatusListener!=null){
                    onAppStatusListener.onStatus(true);
                }
                RNEventManager.sendAppStateChangeEvent("active");
            }

            // Runs on every activity start; the method ignores pages other than the checkout one.
            initAfterPayLoading(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityStartCount--;
            if (activityStartCount == 0) {
                isAppFront=false;
                if(onAppStatusListener!=null){
                    onAppStatusListener.onStatus(false);
                }
                RNEventManager.sendAppStateChangeEvent("background");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

            // Dropping the overlay reference here lets the next launch of the checkout page create
            // and add a fresh overlay.
            if (TextUtils.equals(activity.getClass().getSimpleName(),"AfterpayCheckoutActivity")) {
                L.v(TAG,"销毁afterpay");
                mAfterpayLoadingView = null;
            }
        }

        public void initAfterPayLoading(Activity activity){
            try {
                if (TextUtils.equals(activity.getClass().getSimpleName(),"AfterpayCheckoutActivity")) {
                    L.v(TAG,"创建afterpay");
                    containerView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    // The overlay is held until the page is destroyed, so a restart of the same
                    // checkout page adds none, whether or not the first is still shown.
                    if (mAfterpayLoadingView == null) {
                        mAfterpayLoadingView = new AfterpayLoadingView(activity);
                        containerView.addView(mAfterpayLoadingView);
                    }
                    // The page's declared field must be named exactly "webView" and hold a
                    // WebView. If it is missing, of another type or null, the catch below takes
                    // the overlay down.
                    Field field = activity.getClass().getDeclaredField("webView");
                    field.setAccessible(true);
                    WebView webView = (WebView) field.get(activity);
                    // This replaces whatever WebChromeClient the page had set.
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView webView, int newProgress) {
                            super.onProgressChanged(webView, newProgress);
                            L.v(TAG, "" + newProgress);
                            if (newProgress >= 100) {
                                removeView();
                            } else if (newProgress >= 70) {
                                mHandler.postDelayed(()->{
                                    removeView();
                                },5000);
                            }
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
                removeView();
            }
        }

        // Safe to call repeatedly. It clears the container reference and every pending callback
        // on mHandler; the overlay reference stays until onActivityDestroyed.
        public void removeView(){
            if (containerView != null && mAfterpayLoadingView != null){
                containerView.removeView(mAfterpayLoadingView);
            }
            containerView = null;
            if (mHandler!=null){
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    };

    public void register(Application application, OnAppStatusListener onAppStatusListener){
        // The lifecycle callbacks read this field at each event, so the listener passed here is
        // the one notified; unRegister leaves it in place.
        this.onAppStatusListener=onAppStatusListener;
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void unRegister(Application application){
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }
    private OnAppStatusListener onAppStatusListener;
    public interface OnAppStatusListener{
        /** status 为true，则app处于前台; false for 后台;*/
        void onStatus(boolean status);
    }
}

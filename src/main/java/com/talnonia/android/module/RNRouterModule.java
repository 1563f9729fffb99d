/*
 * Exposes navigation to JavaScript on top of RouterUtil's activity stack. It registers route
 * names, opens URLs, finishes the current activity or several top ones, closes the activity
 * hosting a given module id, and reports the current module id. Work that changes activities is
 * posted to the UI thread, and pop and popWithTypeCallback refuse to act while MainActivity is
 * current. openURL and displayModuleId use getActivity, which falls back to
 * RouterUtil.getCurActivity when the bridge has no current activity.
 */
package com.talnonia.android.module;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.talnonia.android.activity.MainActivity;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.base.BaseFragmentActivity;
import com.talnonia.android.base.BaseRNActivity;
import com.talnonia.android.base.BaseRNFragment;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.util.CheckNull;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.List;

public class RNRouterModule extends ReactContextBaseJavaModule {

    public static final String REACT_NAME = "router";


    public RNRouterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void registerRouter(String routerName) {
        // Empty names are dropped, so RouterUtil never receives a null or empty route.
        if (TextUtils.isEmpty(routerName)) {
            return;
        }
        RouterUtil.registerRNRouter(routerName);
    }

    public Activity getActivity() {
        return getCurrentActivity() == null ? RouterUtil.getCurActivity() : getCurrentActivity();
    }

    @ReactMethod
    public void openURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The activity is resolved when the UI-thread task runs, not when openURL was called.
        UiThreadUtil.runOnUiThread(() -> {
            RouterUtil.router(getActivity(), url);
        });
    }

    @ReactMethod
    public void pop(){
        // Checked on the calling thread and again inside the task, because the current activity
        // can change before the posted finish runs.
        if (getCurrentActivity() == null || getCurrentActivity().isFinishing()) {
            return;
        }
        // MainActivity is never finished by pop.
        if (getCurrentActivity() instanceof MainActivity) {
            return;
        }
        UiThreadUtil.runOnUiThread(()->{
            if (getCurrentActivity() != null) {
                getCurrentActivity().finish();
            }
        });
    }

    @ReactMethod
    public void close(String moduleId){
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }
        // Walks RouterUtil's list in its own order and finishes only the first live BaseRNActivity
        // whose module id matches; fragment-hosted modules are not examined.
        for (BaseActivity activity : RouterUtil.getAllActivityList()) {
            if (!activity.isFinishing()) {
                if (activity instanceof BaseRNActivity) {
                    if (TextUtils.equals(moduleId, ((BaseRNActivity) activity).getModuleId())) {
                        activity.finish();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 退栈
     * @param type 退栈动画类型
     * @param num 退几层
     */
    @ReactMethod
    public void popWithTypeCallback(int type, int num,Callback callback){
        if (getCurrentActivity() == null) {
            return;
        }
        if (getCurrentActivity() instanceof MainActivity) {
            return;
        }
        UiThreadUtil.runOnUiThread(()->{
            try {
                // num 1 finishes just the current activity; any other value asks
                // RouterUtil.getLastActivityList for num activities, so num 3 finishes each live
                // entry of that list.
                if (num == 1) {
                    if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                        getCurrentActivity().finish();
                        RouterUtil.popAnim(getCurrentActivity(), type);
                    }
                }else {
                    List<BaseActivity> list = RouterUtil.getLastActivityList(num);
                    if (CheckNull.notNull(list)) {
                        for (Activity activity : list) {
                            if (activity == null || activity.isFinishing()) {
                                continue;
                            }
                            activity.finish();
                            RouterUtil.popAnim(activity, type);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The callback takes no arguments and fires even when nothing was finished.
            if (callback != null) {
                callback.invoke();
            }
        });
    }

    /**
     * 获取当前RN页面的模块id
     */
    @ReactMethod
    public void displayModuleId(Callback callback) {
        if (callback == null) {
            return;
        }
        // Stays null for activities that are neither BaseRNActivity nor BaseFragmentActivity, or
        // whose current fragment is not a BaseRNFragment, and null is then passed to the callback.
        String moduleId = null;
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BaseRNActivity) {
                moduleId = ((BaseRNActivity) activity).getModuleId();
            }else if (activity instanceof BaseFragmentActivity){
                // Only the fragment currently shown by the activity is inspected.
                Fragment fragment = ((BaseFragmentActivity) activity).getCurFragment();
                if (fragment != null && fragment instanceof BaseRNFragment) {
                    moduleId = ((BaseRNFragment) fragment).getModuleId();
                }
            }
        }
        callback.invoke(moduleId);
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }
}

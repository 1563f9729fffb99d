/*
 * Clears references that the system InputMethodManager keeps to views of a destroyed Activity.
 * applyFix registers lifecycle callbacks on the Application, and only the destroy callback does
 * any work. On each onActivityDestroyed, the private fields named in IMM_VIEW_FIELDS are read by
 * reflection and set to null when they hold a view of that activity.
 */
package com.talnonia.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * InputMethodManager 持有已销毁 Activity 的 View 导致的内存泄漏：Activity 销毁时清掉这些引用
 */
public class LeakingFix {
    private static final String[] IMM_VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void applyFix(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                fixInputMethodManager(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    private static void fixInputMethodManager(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        for (String name : IMM_VIEW_FIELDS) {
            try {
                // Each field is looked up on its own, so one missing or inaccessible field on a
                // given OS version does not stop the others from being checked.
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                // Only views whose context is this exact activity are cleared, so a view served
                // for another activity that is still alive is left in place.
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable e) {
                // 该系统版本没有此字段或不允许访问
            }
        }
    }
}

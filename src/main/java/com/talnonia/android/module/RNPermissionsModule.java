/*
 * Answers JavaScript questions about runtime permissions by passing a status string to a callback,
 * and can open the app's settings screen. Each check method gets an activity from getActivity,
 * which prefers the bridge's current activity and falls back to RouterUtil.getCurActivity.
 * checkPermission then maps one manifest permission to "authorized", "denied", "not_granted" or an
 * empty string. An exception during a check is reported as "denied", and a null callback turns a
 * check into a no-op.
 */
package com.talnonia.android.module;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;

import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.util.CommonUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNPermissionsModule extends ReactContextBaseJavaModule {

    private static final String REACT_NAME = "permissions";

    public RNPermissionsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public Activity getActivity() {
        // Uses RouterUtil's current activity when the bridge reports none; both can still be null.
        return getCurrentActivity() == null ? RouterUtil.getCurActivity() : getCurrentActivity();
    }

    /**
     * 推送通知权限
     */
    @ReactMethod
    public void checkNotifications(Callback callBack) {
        if (callBack == null) {
            return;
        }
        try {
            // Notifications use the system-wide enabled flag rather than a runtime permission, so
            // this check only yields "authorized" or "denied", never "not_granted".
            boolean areNotificationEnable = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
            callBack.invoke(areNotificationEnable ? "authorized" : "denied");
        } catch (Exception e) {
            callBack.invoke("denied");
        }
    }

    /**
     * 使用时-获取定位权限（只检查粗略定位权限）
     */
    @ReactMethod
    public void checkLocationWhenUse(Callback callBack) {
        if (callBack == null) {
            return;
        }
        try {
            // A null activity yields an empty string here rather than "denied", because
            // checkPermission returns "" in that case.
            String result = checkPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            callBack.invoke(result);
        } catch (Exception e) {
            callBack.invoke("denied");
        }
    }

    /**
     * 获取相机权限
     */
    @ReactMethod
    public void checkCamera(Callback callBack) {
        if (callBack == null) {
            return;
        }
        try {
            String result = checkPermission(getActivity(), Manifest.permission.CAMERA);
            callBack.invoke(result);
        } catch (Exception e) {
            callBack.invoke("denied");
        }
    }

    /**
     * 获取外部存储权限
     */
    @ReactMethod
    public void checkExternalStorage(Callback callBack) {
        if (callBack == null) {
            return;
        }
        try {
            // The storage and photo library checks differ only in the permission: write versus
            // read external storage.
            String result = checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            callBack.invoke(result);
        } catch (Exception e) {
            callBack.invoke("denied");
        }
    }

    @ReactMethod
    public void checkPhotoLibrary(Callback callBack) {
        if (callBack == null) {
            return;
        }
        try {
            String result = checkPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            callBack.invoke(result);
        } catch (Exception e) {
            callBack.invoke("denied");
        }
    }

    @ReactMethod
    public void gotoSetting(Callback callBack) {
        Activity activity = getActivity();
        // Settings are opened before the callback is checked, so a null callback still launches
        // the settings screen.
        CommonUtil.startAppSetting(activity, 1);
        if (callBack == null) {
            return;
        }
        try {
            // True is sent as soon as the launch call returns, not after the user comes back from
            // settings.
            callBack.invoke(true);
        } catch (Exception e) {
            callBack.invoke("denied");
        }
    }

    /**
     * 获取权限授权状态
     * authorized 已授权
     * denied 未授权，且应向用户说明申请理由
     * not_granted 未授权，且不需要说明理由
     * 空字符串 activity 或权限为空
     */
    private String checkPermission(Activity activity, String permission) {
        if (activity == null || TextUtils.isEmpty(permission)) {
            return "";
        }
        // PermissionChecker can also report app-op denials, and those take the else branches like
        // any other non-grant.
        int check = PermissionChecker.checkSelfPermission(activity, permission);
        if (check == PackageManager.PERMISSION_GRANTED) {
            return "authorized";
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return "denied";
        } else {
            return "not_granted";
        }
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }
}

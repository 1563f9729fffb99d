/*
 * Fragment counterpart of the React Native host activity: it builds its ReactDelegate the same way
 * and forwards lifecycle, result and permission callbacks to it, plus hide and show changes.
 * Unlike the activity, it calls no super method for activity or permission results. onKeyUp
 * overrides nothing, so the hosting activity must call it itself. Default back handling,
 * checkPermission and checkSelfPermission are passed to the hosting activity through
 * getActivity(), so they need the fragment to be attached.
 */
package com.talnonia.android.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talnonia.android.base.Constant.RN;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

public abstract class BaseRNFragment extends BaseFragment implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    protected static final String TAG = "BaseRNFragment=====> ";
    protected String moduleId;
    protected ReactDelegate mDelegate;
    protected boolean hasRNOnResume = false;
    protected boolean hasOnResume = false;

    protected ReactDelegate createReactActivityDelegate(ReactNativeHost host, String module, Bundle bundle) {
        if (bundle==null) bundle = new Bundle();
        moduleId = module+"_"+System.currentTimeMillis();
        bundle.putString(RN.MODULE,module);
        bundle.putString(RN.MODULE_ID,moduleId);
        ReactDelegate reactDelegate = new ReactDelegate(this,module,bundle);
        reactDelegate.setReactNativeHost(host);
        return  reactDelegate;
    }

    public String getModuleId() {
        return moduleId;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Visibility changes reach the delegate only while it is marked resumed, so a paused
        // fragment that is hidden or shown sends it no extra call.
        if (mDelegate != null && hasRNOnResume) {
            mDelegate.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hasOnResume = true;
        if (mDelegate != null && !hasRNOnResume) {
            mDelegate.onResume();
            hasRNOnResume = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hasOnResume = false;
        if (mDelegate != null) {
            mDelegate.onPause();
            hasRNOnResume = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDelegate != null) {
            mDelegate.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDelegate != null) {
            mDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true only when a delegate exists and consumes the key, so the caller must fall back
     * to its own handling otherwise.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (mDelegate != null
                && mDelegate.onKeyUp(keyCode, event));
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // getActivity() is null once the fragment is detached, so this and the two permission
        // checks below require an attached fragment.
        getActivity().onBackPressed();
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return getActivity().checkPermission(permission,pid,uid);
    }

    @Override
    public int checkSelfPermission(String permission) {
        return getActivity().checkSelfPermission(permission);
    }

    @Override
    public void requestPermissions(
            String[] permissions, int requestCode, PermissionListener listener) {
        if (mDelegate != null) {
            mDelegate.requestPermissions(permissions, requestCode, listener);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        if (mDelegate != null) {
            mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}

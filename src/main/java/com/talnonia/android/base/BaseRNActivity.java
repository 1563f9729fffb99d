/*
 * Hosts a React Native module in an activity by forwarding lifecycle, result, key, back, intent
 * and permission callbacks to the ReactDelegate held in mDelegate. A subclass builds the delegate
 * with createReactActivityDelegate, which tags the launch bundle with the module name and a
 * per-instance module id, and assigns it to mDelegate. Until mDelegate is assigned, every forward
 * is skipped and only the activity's own handling runs. hasRNOnResume keeps the delegate's
 * onResume from running twice without an onPause in between.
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

public abstract class BaseRNActivity extends BaseActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    protected static final String TAG = "BaseRNActivity=====> ";
    protected String moduleId;
    protected ReactDelegate mDelegate;
    protected boolean hasRNOnResume = false;
    protected boolean hasOnResume = false;

    protected ReactDelegate createReactActivityDelegate(ReactNativeHost host,String module,Bundle bundle) {
        if (bundle==null) bundle = new Bundle();
        // Appending the current time in milliseconds makes ids differ between instances, e.g.
        // module "home" created at time 1234 gets "home_1234"; the same id is stored in the bundle
        // and returned by getModuleId.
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
    protected void onResume() {
        super.onResume();
        hasOnResume = true;
        // Resumes the delegate only if it has not been resumed since the last pause; onPause
        // clears the flag again.
        if (mDelegate != null && !hasRNOnResume) {
            mDelegate.onResume();
            hasRNOnResume = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasOnResume = false;
        if (mDelegate != null) {
            mDelegate.onPause();
            hasRNOnResume = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDelegate != null) {
            mDelegate.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDelegate != null) {
            mDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The delegate sees the key first, and the activity's default handling runs only when
        // there is no delegate or the delegate returns false.
        return (mDelegate != null
                        && mDelegate.onKeyUp(keyCode, event))
                || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (mDelegate!= null && mDelegate.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Goes straight to the platform back handling, skipping the delegate check that
        // onBackPressed makes.
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // An intent the delegate consumes never reaches the activity's own onNewIntent.
        if (mDelegate != null && mDelegate.onNewIntent(intent)) {
            return;
        }
        super.onNewIntent(intent);
    }

    /**
     * The request goes through the delegate, which is also given the result in
     * onRequestPermissionsResult; with no delegate nothing is requested.
     */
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
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mDelegate != null) {
            mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}

/*
 * Handles exceptions from React Native native module calls: it logs them and, in debug builds with
 * Bugly set up, reports them. It then posts analytics tracking and a jump back to the splash
 * screen onto the handler's thread.
 */
package com.talnonia.android.base;

import android.os.Bundle;
import android.os.Handler;

import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.third.firebase.FirebaseUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.StatisticUtil;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.tencent.bugly.crashreport.CrashReport;

public class RNNativeModuleCallExceptionHandler implements NativeModuleCallExceptionHandler {
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this object; posted work runs there, not on the thread that threw.
     */
    Handler mHandler = new Handler();

    @Override
    public void handleException(Exception e) {
        e.printStackTrace();
        L.e("handleException=====>" + e.toString());
        if (Config.isDebug && Config.isBuglyInit) {
            // Reporting failures are caught here so that the recovery posted below still runs.
            try {
                CrashReport.postCatchedException(e);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        mHandler.post(() -> {
            Bundle params = new Bundle();
            params.putString("screen_name", e.toString());
            StatisticUtil.trackFirebase("screen_view", params);
            FirebaseUtil.trackException(e);
            RouterUtil.gotoSplash();
        });
    }
}

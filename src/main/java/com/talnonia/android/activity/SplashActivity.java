/*
 * Shows the splash video while React Native bundles load and common start-up data is requested,
 * and opens MainActivity only when all of these have finished. Each completion path calls
 * gotoMainActivity: the video ending or the skip button, RN init reaching status 2, and the
 * common-init callback. The last one to finish is the call that passes every gate. While a bundle
 * update is running, a bound UpdateBundleService reports download results. A successful download
 * holds navigation until the files are processed, then checkRN(false) re-initializes RN with the
 * processed bundles.
 */
package com.talnonia.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talnonia.android.R;
import com.talnonia.android.activity.fragment.PlayerFragment;
import com.talnonia.android.base.BMApplication;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.manager.RNBundleManager;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.manager.RNLoadScriptUtil;
import com.talnonia.android.manager.UpdateBundleService;
import com.talnonia.android.util.ApiDataCacheUtil;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.SPUtils;
import com.talnonia.android.util.SystemUtil;

import java.util.Date;

/**
 * 欢迎页
 */
public class SplashActivity extends BaseActivity {

    /**
     * Set only by onVideoCompleted, which both the playback-end callback and the skip button
     * reach; it is one of the gates in gotoMainActivity.
     */
    private boolean hasVideoCompleted = false;

    private View mBtnSkip;      // 跳过视频按钮
    private View mFirstView;
    private String mRedirectUri;

    /**
     * 0 means not started, 1 means initializing and 2 means ready, as the log in onVideoCompleted
     * maps them; gotoMainActivity proceeds only at 2, and checkRN resets it to 0.
     */
    private int rnInitStatus = 0;
    /**
     * Set to 2 between a successful bundle download and its file-handling result, and 0 otherwise;
     * while it is 2, gotoMainActivity returns early.
     */
    private int rnDownloadStatus = 0;
    /**
     * Set in the common-init callback whatever the response holds, so the request finishing, not
     * its content, opens this gate.
     */
    private boolean commonInitCompleted = false;

    /**
     * A null context falls back to the application instance, and NEW_TASK lets a non-Activity
     * context start the screen; any exception is printed and swallowed, so callers never see a
     * failed launch.
     */
    public static void startActivity(Context context, Bundle bundle) {
        try {
            if (context == null) {
                context = BMApplication.getInstance();
            }
            Intent intent = new Intent(context, SplashActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the stored value with the current epoch milliseconds on every creation of
        // this activity, including recreations.
        SPUtils.putLong("sp_first_start_time", new Date().getTime());
    }

    @Override
    public void onBackPressed() {
        // Back leaves the splash at once, without waiting for the video, RN or init data.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent matters because gotoMainActivity forwards getIntent().getExtras();
        // without it the extras of the first launch would be passed on.
        setIntent(intent);
        L.v(TAG, "onNewIntent");
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // A launcher start into a task that already has other activities below this one finishes
        // immediately, so the user returns to the existing screens instead of replaying the
        // splash.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mFirstView = findViewById(R.id.view_first);
        mBtnSkip = findViewById(R.id.btn_skip);
        TextView appName = findViewById(R.id.blush_mark);
        appName.setText(CommonUtil.getString(R.string.app_name).toUpperCase());
        //按钮下边距加上导航栏高度，避免被虚拟按键遮挡
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mBtnSkip.getLayoutParams();
        // Example: a 48 px navigation bar plus dp2px(15), which is 45 px at density 3, gives a 93
        // px bottom margin.
        int navigationBarHeight = SystemUtil.getNavigationBarHeight(mActivity);
        params.bottomMargin = navigationBarHeight + CommonUtil.dp2px(15);
        // Skipping takes the same path as the video ending, so navigation still waits for RN and
        // the init data.
        mBtnSkip.setOnClickListener(v -> onVideoCompleted());

        SystemUtil.getLocale(this);

        // The player, the RN check and the two requests all start here and run concurrently;
        // whichever callback completes last triggers navigation.
        initPlayer();//初始化视频及PlayerFragment
        checkRN(true);
        // The home-data result is not awaited; only reqCommonInitInfo feeds a gate.
        ApiDataCacheUtil.reqHomeData();
        ApiDataCacheUtil.reqCommonInitInfo(httpResponse -> {
            commonInitCompleted = true;
            gotoMainActivity();
        });
    }

    private void initPlayer() {
        PlayerFragment playerFragment = (PlayerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_player);
        playerFragment.setOnPlayendListener(new PlayerFragment.OnPlayendListener() {
            @Override
            public void onPlayend() {
                onVideoCompleted();
            }

            @Override
            public void onPlayCycleVideo(boolean needCycle) {
                // Shows mFirstView while the cycling video is needed and hides it otherwise.
                mFirstView.setVisibility(needCycle ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRedirect(String redirect) {
                // Only stored here; gotoMainActivity adds it to the forwarded extras if it is
                // non-empty.
                mRedirectUri = redirect;
            }
        });
        playerFragment.playVideo();
    }

    private void onVideoCompleted() {
        L.v("onVideoCompleted======> rnInitStatus: "
                + (rnInitStatus == 0 ? "RN还未开始初始化"
                : rnInitStatus == 1 ? "RN正在初始化中" : "RN已经初始化完成"));
        hasVideoCompleted = true;
        gotoMainActivity();
    }

    /**
     * In RN debug mode the local bundle check and the update service are skipped and the instance
     * is initialized directly. Otherwise the status resets to 0 and stays there if the local
     * bundle check reports not ok.
     */
    private void checkRN(boolean bindUpdateService) {
        if (RNInstanceManager.isRNDebug()) {
            rnInitStatus = 1;
            RNInstanceManager.init(() -> {
                rnInitStatus = 2;
                gotoMainActivity();
            });
            return;
        }
        rnInitStatus = 0;//重置初始化状态
        RNBundleManager.checkLocalBundles(this, ok -> {
            if (!ok) {
                return;
            }
            // initRN runs only while the status is still 0, so a repeated callback does not start
            // a second initialization.
            if (rnInitStatus != 0) {
                return;
            }
            rnInitStatus = 1;
            initRN();
            // Only the first call from onInit binds the update service; the re-check after a
            // download passes false, so it does not bind again.
            if (bindUpdateService) {
                UpdateBundleService.startAndBind(this, mServiceConnection);
                rnDownloadStatus = 0;
            }
        });
    }

    /**
     * 初始化RN实例，捆绑Module
     */
    private void initRN() {
        // Two stages: create the RN instance, then load every known JS bundle into its
        // ReactInstanceManager. Only a successful load sets status 2; a failed load leaves it at
        // 1.
        RNInstanceManager.init(() -> {
            RNLoadScriptUtil.loadAllJSBundle(RNInstanceManager.getCurReactNativeHost().getReactInstanceManager(), RNBundleManager.getAllBundleInfo(), (ok) -> {
                if (ok) {//加载完成
                    rnInitStatus = 2;
                    gotoMainActivity();
                }
            });
        });
    }

    /**
     * Every gate must pass: video done, RN status 2, no download awaiting file handling, and
     * common init returned. Otherwise the call returns and a later callback retries.
     */
    private void gotoMainActivity() {
        if (!hasVideoCompleted || rnInitStatus != 2) {//视频未结束 RN未初始化
            return;
        }
        if (rnDownloadStatus == 2) {// RN正在下载中且文件处理未完成
            return;
        }
        if(!commonInitCompleted){//公共初始化数据未返回
            return;
        }
        // The listener is removed before unbinding, so download callbacks stop reaching this
        // finishing activity.
        if (mBinder != null) {
            mBinder.removeOnRequestBundleListener();
        }
        UpdateBundleService.unBind(this, mServiceConnection);
        if (!TextUtils.isEmpty(mRedirectUri)) {
            getIntent().putExtra(MainActivity.KEY_ROUTER, mRedirectUri);
        }
        // All extras of the current intent are passed on, including the route added just above.
        MainActivity.startActivity(this, null, getIntent().getExtras());
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Stays null until the service connects with an UpdateBinder; onDestroy uses it to tell
     * whether the service is still bound.
     */
    private UpdateBundleService.UpdateBinder mBinder;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            if (service instanceof UpdateBundleService.UpdateBinder) {
                //获取到服务对象UpdateBinder
                mBinder = (UpdateBundleService.UpdateBinder) service;
                mBinder.setOnRequestBundleListener(new RNBundleManager.OnRequestBundleListener() {

                    @Override
                    public void onDownloadResult(boolean isSuccess) {
                        L.v(TAG, "bundle=下载结果====>" + isSuccess);
                        if (isSuccess) {
                            // A successful download holds navigation until onDownloadHandleResult
                            // reports the file processing; a failed download lets the existing
                            // bundles be used.
                            rnDownloadStatus = 2;
                        } else {
                            rnDownloadStatus = 0;
                        }
                    }

                    @Override
                    public void onDownloadHandleResult(boolean success) {
                        // Navigation is released whether processing succeeded or failed.
                        // checkRN(false) then resets rnInitStatus to 0 and reloads the bundles
                        // from disk without binding the service again.
                        rnDownloadStatus = 0;
                        if (success) {
                            L.v(TAG, "bundle=下载成功===文件处理成功====>" + success);
                        } else {
                            L.v(TAG, "bundle=下载成功===文件处理失败====>" + success);
                        }
                        checkRN(false);
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBinder.removeOnRequestBundleListener();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before gotoMainActivity ran (e.g. with back): the update service is still bound.
        if (mBinder != null) {
            mBinder.removeOnRequestBundleListener();
            UpdateBundleService.unBind(this, mServiceConnection);
        }
    }

    @Override
    public int getLayoutId() {
        // Supplies the splash layout, whose views onInit looks up.
        return R.layout.activity_splash;
    }
}

/*
 * Base activity for screens. onCreate registers the activity with RouterUtil, gives it a
 * per-instance TAG, makes the status bar transparent, locks portrait unless overridden and hides
 * the action bar. It then sets the layout from getLayoutId, runs initView and the onInit hook, and
 * registers on EventBus. initView lays a notification container over the content root, which
 * onDestroy empties after dismissing the dialog, unregistering, leaving RouterUtil and freeing
 * bitmaps. MessageEvents from other senders reach onReceiveMessageEvent.
 */
package com.talnonia.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talnonia.android.bean.MessageEvent;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.third.EventBusUtil;
import com.talnonia.android.util.DialogUtil;
import com.talnonia.android.util.ImageUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.SystemUtil;
import com.talnonia.android.widget.dialog.LoadingDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected LoadingDialog loadingDialog;
    protected Activity mActivity;
    /**
     * Null until setTAG runs in onCreate; onMessageEvent needs it set, which holds because
     * EventBus registration comes later.
     */
    protected String TAG = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        RouterUtil.addActivity(this);

        // Simple class name plus current milliseconds, so two instances of the same screen get
        // different tags and can skip events carrying their own tag.
        setTAG();
        L.e("onCreate===========> " + TAG);

        SystemUtil.transparentStatusBar(this.getWindow());

        if (isScreenOrientationPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        int layoutId = getLayoutId();
        // -1 is the base default and leaves the content view unset.
        if (layoutId != -1) {
            setContentView(layoutId);
        }
        // Runs after setContentView, so the notification container is added after, and drawn
        // above, the layout's views; onInit then sees both.
        initView();
        onInit(savedInstanceState);
        // Registered last, so events are only delivered once views and onInit are set up.
        EventBusUtil.register(this);
    }

    protected void changeStatusBarTextColor(boolean darkText) {
        SystemUtil.changeStatusBarTextColor(getWindow(), darkText);
    }


    @Override
    protected void onResume() {
        super.onResume();
        L.e("onResume===========> " + TAG);
    }


    @Override
    protected void onPause() {
        super.onPause();
        L.e("onPause===========> " + TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.e("onDestroy===========> " + TAG);
        // Not dismissProgress: isDestroyed() is already true here.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        EventBusUtil.unregister(this);
        RouterUtil.removeActivity(this);
        // 从根节点开始，递归释放 view 占用的 bitmap
        ImageUtil.recycleBitmap((ViewGroup) getWindow().getDecorView());
        ImageUtil.clearAnimationCache();
        ViewGroup notificationView = getNotificationView();
        if (notificationView != null) {
            notificationView.removeAllViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events whose getFrom() equals this instance's TAG are dropped.
        if (TAG.equals(event.getFrom())) {
            return;
        }
        switch (event.getEventType()) {
            default:
                break;
        }
        onReceiveMessageEvent(event);
    }

    /**
     * Subclasses that override this need to call super to keep the hot-reload recreation.
     */
    protected void onReceiveMessageEvent(MessageEvent event) {
        if (event.getEventType() == MessageEvent.EventType.hotReload) {
            RouterUtil.reCreateAll();
        }
    }


    public void finishNoAnim() {
        finish();
        // Called right after finish() with 0, 0 so the closing transition runs without animation.
        overridePendingTransition(0, 0);
    }


    private void setTAG() {
        TAG = getClass().getSimpleName() + System.currentTimeMillis();
    }

    public String getTAG() {
        return TAG;
    }


    /**
     * Does nothing once finishing; the dialog is built on first use and reused afterwards.
     */
    public void showProgress() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.getLoadingDialog(this);
        }
        loadingDialog.show();
    }


    public void dismissProgress() {
        if (loadingDialog != null) {
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); below it the dialog is
            // dismissed without that check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!isDestroyed()) {
                    loadingDialog.dismiss();
                }
            } else loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private FrameLayout mNotificationView;

    /**
     * Called from onCreate; an override that skips super leaves mNotificationView null, so
     * getNotificationView returns null.
     */
    public void initView() {
        ViewGroup rootView = getRootView();
        mNotificationView = new FrameLayout(this);
        // Full width and as tall as its children, placed at the top of the content container by
        // default.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.addView(mNotificationView, params);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with ViewPump lets its interceptors act on every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private ViewGroup getRootView() {
        Window window = getWindow();
        // android.R.id.content is the container that holds the layout given to setContentView.
        return (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
    }

    public ViewGroup getNotificationView() {
        return mNotificationView;
    }

    public void onInit(Bundle savedInstanceState) {

    }

    public int getLayoutId() {
        return -1;
    }

    protected boolean isScreenOrientationPortrait() {
        // Returning false skips the portrait lock in onCreate, leaving orientation to the manifest
        // or system.
        return true;
    }
}

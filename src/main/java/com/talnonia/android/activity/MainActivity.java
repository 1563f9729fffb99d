/*
 * Hosts the main bottom-tab screen, with one React Native fragment per tab key, each created on
 * first use and cached through putFragment/getFragment. The first intent and any later one via
 * onNewIntent are parsed to restart the navigation, switch tab, or forward a router string and a
 * stored push payload as RN events. On init it also fetches splash video info and keeps a local
 * copy in step with the server by checking the md5 and downloading when needed. A back key-up that
 * the current RN fragment does not consume schedules a process exit after 500 ms.
 */
package com.talnonia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.talnonia.android.R;
import com.talnonia.android.activity.fragment.RNFragment;
import com.talnonia.android.api.BusinessApi;
import com.talnonia.android.api.DownloadResponseHandler;
import com.talnonia.android.api.JsonResponseHandler;
import com.talnonia.android.api.base.HttpUtil;
import com.talnonia.android.base.BaseFragmentActivity;
import com.talnonia.android.base.BaseRNFragment;
import com.talnonia.android.base.Config;
import com.talnonia.android.bean.MessageEvent;
import com.talnonia.android.bean.SplashVideoInfo;
import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.util.FileUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.MD5Util;
import com.talnonia.android.util.SPUtils;
import com.talnonia.android.util.SplashVideoUtil;
import com.talnonia.android.util.StatisticUtil;
import com.talnonia.android.util.StringUtil;
import com.talnonia.android.widget.navigation.BMNavigation;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseFragmentActivity {

    public static final String KEY_TAB = "tabKey";
    public static final String KEY_ROUTER = "key_router";
    public static final String KEY_RESTART = "key_restart";

    private BMNavigation mBMNavigation;

    /**
     * Kept as fields so onActivityResult can forward results to every tab fragment created so far.
     */
    private Fragment homeFragment;
    private Fragment searchFragment;
    private Fragment saleFragment;
    private Fragment cartFragment;
    private Fragment accountFragment;

    /**
     * Any exception while building or starting the intent is printed and swallowed.
     */
    public static void startActivity(Context context, String tabKey, Bundle bundle) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(KEY_TAB, tabKey);
            if (null != bundle) {
                intent.putExtras(bundle);
            }
            MainActivity.startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        super.initView();
        mBMNavigation = findViewById(R.id.bmNavigation);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // Navigation is set up before parseIntent because tab switching in parseIntent goes
        // through mBMNavigation.
        Config.initInActivity(this);
        initNavigation();
        parseIntent(getIntent());
        requestVideoInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 0 when no first-start time was ever stored.
        long firstStartTime = SPUtils.getLong("sp_first_start_time", 0);

        // Not sent while React Native runs in debug mode.
        if (!RNInstanceManager.isRNDebug()) {
            RNEventManager.sendEvent("MainWindowDidAppearEvent", "" + firstStartTime);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        parseIntent(intent);
    }

    @Override
    protected void onReceiveMessageEvent(MessageEvent event) {
        super.onReceiveMessageEvent(event);
        mBMNavigation.onMessageEvent(event);
    }

    private void parseIntent(Intent intent) {
        if (null != intent) {
            boolean needRestart = intent.getBooleanExtra(KEY_RESTART, false);
            // A restart drops every fragment and rebuilds the navigation; tab and router extras in
            // the same intent are then ignored.
            if (needRestart) {
                destroyAllFragment();
                initNavigation();
                return;
            }
            String keyTab = intent.getStringExtra(KEY_TAB);
            if (!TextUtils.isEmpty(keyTab)) {
                mBMNavigation.getNavigationLayout().tabChange(keyTab);
            }
            String router = intent.getStringExtra(KEY_ROUTER);
            if (!TextUtils.isEmpty(router)) {
                RNEventManager.sendEvent("RouterWillOpenEvent", router);
                // The stored push payload is sent once with the router event and then cleared to
                // an empty string, so later router intents do not resend it.
                String pushEvent = SPUtils.getString("sp_push_event");
                if (!TextUtils.isEmpty(pushEvent)) {
                    RNEventManager.sendEvent("NotificationDidClickEvent", pushEvent);
                    SPUtils.putString("sp_push_event", "");
                }
            }
        }
    }

    public void initNavigation() {
        mBMNavigation.initBMNavigation(0, (key, isUserClick) -> {
            switchTab(key);
            if (isUserClick) {
                // Only user taps are tracked, using the statistic key of the tapped tab.
                StatisticUtil.track(mBMNavigation.getNavigationLayout().getItemLayoutByKey(key).getTabInfo().statisticKey, null);

                // Double-tap on the home tab: two user clicks within 200 ms. Example: stored 1000,
                // click at 1150 gives delta 150, so the event fires and the stored time resets to
                // 0. The next click's delta then exceeds 200, so a triple tap fires only once, and
                // deltaTime > 0 rejects equal or earlier clocks.
                if (TextUtils.equals(key, "react/home")) {
                    long lastClickHomeTime = SPUtils.getLong("sp_clickHomeTime", 0);
                    long curClickHomeTime = System.currentTimeMillis();
                    long deltaTime = curClickHomeTime - lastClickHomeTime;
                    if (deltaTime > 0 && deltaTime < 200) {
                        SPUtils.putLong("sp_clickHomeTime", 0);
                        Map<String, String> map = new HashMap<>();
                        map.put("index", "0");
                        RNEventManager.sendEvent("MainPageDoubleClickEvent", map);
                    } else {
                        SPUtils.putLong("sp_clickHomeTime", curClickHomeTime);
                    }
                }

            }
            return false;
        });
    }

    private void switchTab(String tabKey) {
        if (TextUtils.isEmpty(tabKey)) {
            return;
        }
        // Cached fragments are reused, so each tab's RN view is created once.
        Fragment fragment = getFragment(tabKey);
        if (null == fragment) {
            switch (tabKey) {
                case "react/goods/search":
                    // The module name is the key without "react/", e.g. "goods/search".
                    fragment = RNFragment.newInstance("react/goods/search".replace("react/", ""), null);
                    searchFragment = fragment;
                    break;
                case "react/goods/news":
                    fragment = RNFragment.newInstance("react/goods/news".replace("react/", ""), null);
                    saleFragment = fragment;
                    break;
                case "react/cart":
                    Bundle bundle = new Bundle();
                    // The cart shown as a tab gets showBack false in its arguments.
                    bundle.putBoolean("showBack", false);
                    fragment = RNFragment.newInstance("react/cart".replace("react/", ""), bundle);
                    cartFragment = fragment;
                    break;
                case "react/account":
                    fragment = RNFragment.newInstance("react/account".replace("react/", ""), null);
                    accountFragment = fragment;
                    break;
                case "react/home":
                    fragment = RNFragment.newInstance("react/home".replace("react/", ""), null);
                    homeFragment = fragment;
                    break;
                // An unknown key returns without creating or showing anything, leaving the current
                // tab in place.
                default:
                    return;
            }

            putFragment(tabKey, fragment);
        }

        showFragment(R.id.main_fragment, tabKey, fragment);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The current RN fragment gets the key first; if it handles it, nothing else runs.
        Fragment fragment = getCurFragment();
        if (null != fragment && fragment instanceof BaseRNFragment) {
            if (((BaseRNFragment) fragment).onKeyUp(keyCode, event)) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A single 500 ms timer closes every activity and then kills the process. It is
            // started on each unconsumed back key-up, and super.onKeyUp still runs below.
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    L.v("System.exit====>");
                    RouterUtil.exitAllActivityExceptSpecify(null);
                    System.exit(0);
                }
            }.start();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to each created tab fragment whatever the request code.
        if (null != homeFragment) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (null != searchFragment) {
            searchFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (null != saleFragment) {
            saleFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (null != cartFragment) {
            cartFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (null != accountFragment) {
            accountFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    private void requestVideoInfo() {
        new BusinessApi().reqSplashVideoInfo(new JsonResponseHandler<SplashVideoInfo>() {
            @Override
            public void onSuccess(int statusCode, SplashVideoInfo content, Map<String, List<String>> headers) {
                super.onSuccess(statusCode, content, headers);
                // A missing response or empty md5 clears the stored local video info.
                if (null != content && !TextUtils.isEmpty(content.getMd5())) {
                    SplashVideoInfo localVideoInfo = SplashVideoUtil.getLocalVideoInfo();
                    if (null != localVideoInfo) {
                        // Stored info whose file is gone from disk triggers a fresh download.
                        if (!new File(localVideoInfo.getLocalMediaPath()).exists()) {
                            downloadVideo(content);
                            return;
                        }
                        // The match is decided by StringUtil.equals over the server md5, the
                        // stored md5 and the md5 computed from the file on disk.
                        boolean localFileEqualsServerFile = StringUtil.equals(content.getMd5(), localVideoInfo.getMd5(), MD5Util.md5File(new File(localVideoInfo.getLocalMediaPath())));
                        if (localFileEqualsServerFile) {
                            // On a match the existing file is kept and the server info is saved
                            // with the old local path.
                            SplashVideoUtil.saveLocalVideoInfo(content.setLocalMediaPath(localVideoInfo.getLocalMediaPath()));
                        } else {
                            downloadVideo(content);
                        }
                    } else {
                        downloadVideo(content);
                    }
                } else {
                    SplashVideoUtil.saveLocalVideoInfo(null);
                }
            }

            // Failures are ignored, leaving the stored video info unchanged.
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            }
        });
    }


    private void downloadVideo(SplashVideoInfo videoInfo) {
        if (null != videoInfo && !TextUtils.isEmpty(videoInfo.getRemoteMediaUrl())) {
            String url = videoInfo.getRemoteMediaUrl();
            String suffix = "";
            // The suffix comes from the last URL path segment, e.g. ".../intro.mp4" gives ".mp4".
            // A segment like ".mp4" whose only dot is at index 0 gives no suffix, since
            // lastIndexOf must be > 0.
            String lastPathSegment = Uri.parse(url).getLastPathSegment();
            if (!TextUtils.isEmpty(lastPathSegment) && lastPathSegment.lastIndexOf(".") > 0) {
                suffix = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            }
            // The file name is the md5 of the URL plus the suffix, so the same URL always maps to
            // the same local path.
            String localMediaPath = FileUtil.getVideoPath() + MD5Util.md5(url) + suffix;
            HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", "no_need");
            HttpUtil.getInstance().download(url, header, new DownloadResponseHandler(localMediaPath) {
                @Override
                public void onSuccess(int statusCode, File content, Map<String, List<String>> headers) {
                    super.onSuccess(statusCode, content, headers);
                    // Video info is saved only after a successful download, so the stored path
                    // points at a complete file.
                    SplashVideoUtil.saveLocalVideoInfo(videoInfo.setLocalMediaPath(localMediaPath));
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    super.onFailure(statusCode, content, error);
                    // On failure the file at the target path is deleted.
                    FileUtil.deleteFile(localMediaPath);
                }
            });
        }
    }
}

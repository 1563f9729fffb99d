/*
 * Shows a React Native component, named in the fragment arguments, inside the rnView container.
 * onInit reads the name and launch options and takes the module name from the part before the
 * first slash. loadRNBundle then attaches the view through a React delegate only when the current
 * host is usable: always in developer mode, and otherwise only when the router accepts the name
 * and the React context has an active catalyst instance. With no name or no host it goes back to
 * the splash screen. Any other failure shows an error layout whose retry reruns loadRNBundle.
 */
package com.talnonia.android.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.talnonia.android.R;
import com.talnonia.android.activity.SplashActivity;
import com.talnonia.android.base.BaseRNFragment;
import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.manager.RNBundleManager;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.LanguageUtil;
import com.talnonia.android.widget.StatusLayout;
import com.talnonia.android.widget.TitleBar;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;

/**
 * @desc: RN外壳容器
 */
public class RNFragment extends BaseRNFragment {
    private FrameLayout rnView;
    private String componentName;
    private String moduleName;
    private Bundle launchOptions;
    private ReactNativeHost curReactNativeHost;
    private TitleBar titleBar;
    private StatusLayout statusLayout;

    /**
     * These argument keys must match those read in onInit. The launch bundle is passed through to
     * the React delegate.
     */
    public static RNFragment newInstance(String moduleName, Bundle bundle) {
        RNFragment rnFragment = new RNFragment();
        Bundle args = new Bundle();
        args.putString("rn_module_name", moduleName);
        args.putBundle("rn_launch_options", bundle);
        rnFragment.setArguments(args);
        return rnFragment;
    }

    @Override
    public void initView() {
        super.initView();
        rnView = mRootView.findViewById(R.id.rnView);
        titleBar = mRootView.findViewById(R.id.titleBar);
        titleBar.setVisibility(View.GONE);
        statusLayout = mRootView.findViewById(R.id.statusLayout);
        statusLayout.setStatus(StatusLayout.Status.None);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        componentName = getArguments().getString("rn_module_name");
        launchOptions = getArguments().getBundle("rn_launch_options");
        if (TextUtils.isEmpty(componentName)) {
            L.v("BaseRNFragment=====> No Module Name: " + componentName);
            gotoSplash();
            return;
        }
        // For example, "home/detail" gives module "home", while a name with no slash is used
        // whole. The bundle info looked up below is only logged.
        int slash;
        if ((slash = componentName.indexOf("/")) != -1) {
            moduleName = componentName.substring(0, slash);
        }
        else {
            moduleName = componentName;
        }
        RNBundleInfo rnBundleInfo = RNBundleManager.getBundleInfoByModuleName(moduleName);
        L.v("BaseRNFragment=====> " + componentName + "  " + JsonUtil.toJson(rnBundleInfo));
        loadRNBundle();
    }

    private void loadRNBundle() {
        curReactNativeHost = RNInstanceManager.getCurReactNativeHost();
        if (curReactNativeHost == null) {
            gotoSplash();
            return;
        }
        if (curReactNativeHost.getUseDeveloperSupport()) {
            loadView();
        } else {
            // The context is fetched again for each check, and the && chain stops at the first
            // failing check, so no method is called on a null context.
            if (RouterUtil.checkRNRouter(componentName)
                    && curReactNativeHost.getReactInstanceManager().getCurrentReactContext() != null
                    && curReactNativeHost.getReactInstanceManager().getCurrentReactContext().hasCatalystInstance()
                    && curReactNativeHost.getReactInstanceManager().getCurrentReactContext().hasActiveCatalystInstance()) {
                loadView();
            }else {
                loadError(StatusLayout.Status.Error);
            }
        }

    }

    private void gotoSplash() {
        // Closes every activity and opens the splash screen, restarting from the top when this
        // page cannot be built.
        RouterUtil.exitAllActivityExceptSpecify(null);
        SplashActivity.startActivity(mActivity, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rn;
    }

    /**
     * Clears any earlier error state, then replaces whatever rnView holds with the new root view
     * filling it.
     */
    protected void loadView() {
        titleBar.setVisibility(View.GONE);
        statusLayout.setStatus(StatusLayout.Status.None);
        mDelegate = createReactActivityDelegate(curReactNativeHost, componentName, launchOptions);
        ReactRootView reactRootView = mDelegate.onCreate();
        if (reactRootView != null) {
            rnView.removeAllViews();
            rnView.addView(reactRootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // If the fragment was resumed before the view was built, as the inherited flags
            // record, the delegate is resumed here once. The flag then stops a second call.
            if (hasOnResume && !hasRNOnResume) {
                mDelegate.onResume();
                hasRNOnResume = true;
            }
        }
    }

    /**
     * A null status is treated as None, and the title bar shows only for a non-None status. Only
     * Error sets a message and a retry click that reruns loadRNBundle.
     */
    public void loadError(StatusLayout.Status status) {
        status = status == null ? StatusLayout.Status.None : status;
        titleBar.setVisibility(status == StatusLayout.Status.None ? View.GONE : View.VISIBLE);
        changeStatusBarTextColor(true);
        statusLayout.setStatus(status);
        if (status == StatusLayout.Status.Error) {
            statusLayout.setErrorText(LanguageUtil.$t("page_not_exist"));
            statusLayout.setOnErrorClick((view) -> {
                loadRNBundle();
            });
        }
    }
}

/*
 * Hosts a React Native component full-screen and hands the results of Braintree payment flows back
 * to JavaScript promises. startActivity puts the component name and launch options into the
 * intent, and onInit reads them back. A missing name or a missing React Native host sends the user
 * to the splash screen. Otherwise loadRNBundle either mounts the component through loadView or
 * shows an error state whose retry calls loadRNBundle again. onResume and onActivityResult read
 * static clients and promises from RNBridgeModule and RNThreeDModule, settling a PayPal browser
 * switch or a 3-D Secure result on the promise that module holds.
 */
package com.talnonia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseRNActivity;
import com.talnonia.android.bean.MessageEvent;
import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.manager.RNBundleManager;
import com.talnonia.android.manager.RNInstanceManager;
import com.talnonia.android.module.RNBridgeModule;
import com.talnonia.android.module.RNThreeDModule;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.LanguageUtil;
import com.talnonia.android.util.StatisticUtil;
import com.talnonia.android.widget.StatusLayout;
import com.talnonia.android.widget.TitleBar;
import com.talnonia.android.widget.navigation.BMNavigation;
import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.BraintreeRequestCodes;
import com.braintreepayments.api.BrowserSwitchResult;
import com.braintreepayments.api.PayPalClient;
import com.braintreepayments.api.ThreeDSecureClient;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;

public class RNPayActivity extends BaseRNActivity {

    public static final String KEY_ROUTER = "key_router";
    private BMNavigation mBMNavigation;
    /**
     * Set only by initNavigation and checked by showNavigation, so show requests are ignored for
     * components without bottom navigation.
     */
    private boolean needNavigation = false;
    private Bundle launchOptions;
    private ReactNativeHost curReactNativeHost;
    private String componentName;
    private String moduleName;
    private FrameLayout rnView;
    private TitleBar titleBar;
    private StatusLayout statusLayout;
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new extras rather than
        // the ones the activity was first started with.
        setIntent(intent);
    }

    public static void startActivity(Context context, String componentName,
                                     Bundle launchOptions) {
        // Any exception from building or starting the intent is caught, printed and reported
        // through StatisticUtil with the component name, so the caller never sees it.
        try {
            Intent intent = new Intent(context, RNPayActivity.class);
            // Required when context is not an Activity, such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // These two extra keys must match the ones onInit reads.
            intent.putExtra("rn_module_name", componentName);
            intent.putExtra("rn_launch_options", launchOptions);
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
            StatisticUtil.track("TransactionTooLargeException", componentName);
        }
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        // The title bar and navigation start hidden; loadError and initNavigation decide later
        // whether they appear.
        super.initView();
        rnView = findViewById(R.id.rnView);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setVisibility(View.GONE);
        titleBar.setBackOnClickListener(v -> finish());
        statusLayout = findViewById(R.id.statusLayout);
        statusLayout.setStatus(StatusLayout.Status.None);

        mBMNavigation = findViewById(R.id.bmNavigation);
        mBMNavigation.setVisibility(View.GONE);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // A null or empty component name cannot be mounted, so the user is sent to the splash
        // screen instead.
        componentName = getIntent().getStringExtra("rn_module_name");
        launchOptions = getIntent().getBundleExtra("rn_launch_options");

        if (TextUtils.isEmpty(componentName)) {
            L.v("BaseRNActivity=====> No Module Name: " + componentName);
            gotoSplash();
            return;
        }
        int slash = componentName.indexOf("/");
        // The module name is the part before the first slash, so "goods/list" gives "goods", and a
        // name without a slash is used whole; the bundle info looked up with it is only logged.
        moduleName = slash != -1 ? componentName.substring(0, slash) : componentName;
        RNBundleInfo rnBundleInfo = RNBundleManager.getBundleInfoByModuleName(moduleName);

        L.v("BaseRNActivity=====> " + moduleName + "  " + componentName + "  " + JsonUtil.toJson(rnBundleInfo));
        loadRNBundle();
    }

    private void loadRNBundle() {
        // With no current host there is nothing to run the component on, so this falls back to the
        // splash screen like a missing name does.
        curReactNativeHost = RNInstanceManager.getCurReactNativeHost();
        if (curReactNativeHost == null) {
            gotoSplash();
            return;
        }
        // In developer support mode the view is mounted without checks. Otherwise RouterUtil must
        // accept the component name and the current React context must have an active catalyst
        // instance, or the error state is shown.
        if (curReactNativeHost.getUseDeveloperSupport()) {
            loadView();
        } else {
            if (RouterUtil.checkRNRouter(componentName)) {
                if (curReactNativeHost.getReactInstanceManager().getCurrentReactContext() != null && curReactNativeHost.getReactInstanceManager().getCurrentReactContext().hasCatalystInstance() && curReactNativeHost.getReactInstanceManager().getCurrentReactContext().hasActiveCatalystInstance()) {
                    loadView();
                } else {
                    loadError(StatusLayout.Status.Error);
                }
            } else {
                loadError(StatusLayout.Status.Error);
            }
        }
    }

    private void gotoSplash() {
        // Closes other activities through RouterUtil, starts the splash screen, then applies the
        // RouterUtil push animation to this transition.
        RouterUtil.exitAllActivityExceptSpecify(null);
        SplashActivity.startActivity(RNPayActivity.this, null);
        RouterUtil.pushAnim(RNPayActivity.this, 3);
    }

    private void loadView() {
        titleBar.setVisibility(View.GONE);
        statusLayout.setStatus(StatusLayout.Status.None);
        // Each call builds a new delegate and replaces mDelegate, so a retry after an error starts
        // from a fresh root view.
        mDelegate = createReactActivityDelegate(curReactNativeHost, componentName, launchOptions);
        ReactRootView reactRootView = mDelegate.onCreate();
        if (reactRootView != null) {
            // Clearing the container first keeps a retry from stacking a second root view over the
            // first.
            rnView.removeAllViews();
            rnView.addView(reactRootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // If the activity was already resumed before the view existed, as in a retry tapped on
            // screen, the delegate missed onResume, so it is called once here and the flag stops a
            // second call.
            if (hasOnResume && !hasRNOnResume) {
                mDelegate.onResume();
                hasRNOnResume = true;
            }
        }
        initNavigation();
    }

    /**
     * A null status is treated as None. The title bar is shown for any other status so the user
     * still has a back button, and the error text and retry handler are set only for Error.
     */
    public void loadError(StatusLayout.Status status) {
        if (status == null) {
            status = StatusLayout.Status.None;
        }
        titleBar.setVisibility(status == StatusLayout.Status.None ? View.GONE : View.VISIBLE);
        changeStatusBarTextColor(true);
        statusLayout.setStatus(status);
        if (status == StatusLayout.Status.Error) {
            statusLayout.setErrorText(LanguageUtil.$t("page_not_exist"));
            statusLayout.setOnErrorClick(v -> {
                loadRNBundle();
            });
        }
    }

    private void initNavigation() {
        //是否拥有navigation
        needNavigation = "goods/guide".equals(componentName) || "goods/list".equals(componentName);
        if (needNavigation && mBMNavigation != null) {
            mBMNavigation.initBMNavigation(-1, (tabKey, fromUser) -> {
                // A tab tap routes to the main screen with that tab key instead of switching
                // anything inside this activity.
                RouterUtil.routerMain(mActivity, tabKey, null);
                return false;
            });
            mBMNavigation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onReceiveMessageEvent(MessageEvent message) {
        super.onReceiveMessageEvent(message);
        if (mBMNavigation != null) {
            // Forwards every message event to the navigation bar so it can react as it does on
            // other screens.
            mBMNavigation.onMessageEvent(message);
        }
    }

    public void showNavigation(boolean show) {
        if (needNavigation && mBMNavigation != null) {
            mBMNavigation.show(show);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rn;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A PayPal or 3-D Secure browser flow returns by resuming this activity, so pending
        // browser-switch results are collected here; each flow runs only when both of its static
        // clients exist and a non-null result was delivered.
        BraintreeClient braintreeClient = RNBridgeModule.getBraintreeClient();
        PayPalClient paypalClient = RNBridgeModule.getPayPalClient();
        if (braintreeClient != null && paypalClient != null) {
            BrowserSwitchResult browserSwitchResult = braintreeClient.deliverBrowserSwitchResult(this);
            if (browserSwitchResult != null) {
                paypalClient.onBrowserSwitchResult(browserSwitchResult, (paypalAccountNonce, error) -> {
                    Promise promise = RNBridgeModule.getPromise();
                    if (paypalAccountNonce != null) {
                        // On success the promise resolves with the nonce string; otherwise it is
                        // rejected with code "-1" and the error message.
                        promise.resolve(paypalAccountNonce.getString());
                    } else {
                        promise.reject("-1", error.getMessage());
                    }
                });
            }
        }
        BraintreeClient threeDSecureBraintreeClient = RNThreeDModule.getBraintreeClient();
        ThreeDSecureClient threeDSecureClient = RNThreeDModule.getThreeDSecureClient();
        if (threeDSecureBraintreeClient != null && threeDSecureClient != null) {
            BrowserSwitchResult browserSwitchResult = threeDSecureBraintreeClient.deliverBrowserSwitchResult(this);
            if (browserSwitchResult != null) {
                threeDSecureClient.onBrowserSwitchResult(browserSwitchResult, (threeDSecureResult, error) -> {
                    Promise promise = RNThreeDModule.getPromise();
                    // The 3-D Secure callback resolves with the tokenized card string, rejects
                    // with the error message, or rejects with "User Cancel" when neither a result
                    // nor an error arrives.
                    if (promise != null) {
                        if (threeDSecureResult != null) {
                            promise.resolve(threeDSecureResult.getTokenizedCard().getString());
                        } else if (error != null) {
                            promise.reject("-1", error.getMessage());
                        } else {
                            promise.reject("-1", "User Cancel");
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拉起其他App,再返回时调用sdk进行回调返回结果
        ThreeDSecureClient threeDSecureClient = RNThreeDModule.getThreeDSecureClient();
        // Only the 3-D Secure request code is handled here; other results go only to the
        // superclass, and the promise is settled the same way as in onResume.
        if (threeDSecureClient != null && requestCode == BraintreeRequestCodes.THREE_D_SECURE) {
            threeDSecureClient.onActivityResult(resultCode, data, (threeDSecureResult, error) -> {
                Promise promise = RNThreeDModule.getPromise();
                if (promise != null) {
                    if (threeDSecureResult != null) {
                        promise.resolve(threeDSecureResult.getTokenizedCard().getString());
                    } else if (error != null) {
                        promise.reject("-1", error.getMessage());
                    } else {
                        promise.reject("-1", "User Cancel");
                    }
                }
            });
        }
    }

}

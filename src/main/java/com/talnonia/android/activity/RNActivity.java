/*
 * Hosts a React Native screen named by the "rn_module_name" extra and passes it the launch options
 * Bundle. The static startActivity routes a few names to other activities. onInit takes the text
 * before the first slash as the module name and calls loadRNBundle. That method checks the shared
 * ReactNativeHost and either mounts the root view through loadView, shows an error page whose
 * retry runs loadRNBundle again, or restarts at the splash screen. It also hands results back to
 * Braintree PayPal and 3-D Secure promises held by the bridge modules, and forwards the image
 * editor's result as an RN event.
 */
package com.talnonia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseRNActivity;
import com.talnonia.android.bean.MessageEvent;
import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.manager.RNBundleManager;
import com.talnonia.android.manager.RNEventManager;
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
import com.braintreepayments.api.BrowserSwitchResult;
import com.braintreepayments.api.PayPalClient;
import com.braintreepayments.api.ThreeDSecureClient;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;

public class RNActivity extends BaseRNActivity {

    /**
     * Request code for ImageEditActivity; onActivityResult matches on it to forward the edited
     * JSON.
     */
    public static final int GET_RESULT_FROM_IMAGE_EDIT = 0x3F176;
    /**
     * Holds the options for ImageEditActivity between startActivity and the editor reading them; a
     * later "goods/custom" launch overwrites it.
     */
    public static Bundle IMAGE_EDIT_LAUNCH_OPTIONS;
    private TitleBar titleBar;
    private FrameLayout rnView;
    private StatusLayout statusLayout;
    private String componentName;

    private boolean needNavigation = false;

    private BMNavigation mBMNavigation;
    private ReactNativeHost curReactNativeHost;
    private String moduleName;
    private Bundle launchOptions;

    /**
     * "checkout" opens RNPayActivity and "goods/custom" opens ImageEditActivity; every other name
     * opens this activity. For "goods/custom", context must be an Activity, because it is cast to
     * start for a result.
     */
    public static void startActivity(Context context, String moduleName, Bundle launchOptions) {
        try {
            Intent nextIntent = new Intent(context, RNActivity.class);
            // The two checks are exclusive, so "checkout" opens RNPayActivity, "goods/custom"
            // opens ImageEditActivity and any other name opens this activity.
            if (TextUtils.equals("checkout", moduleName)) {
                nextIntent = new Intent(context, RNPayActivity.class);
            }
            if (TextUtils.equals("goods/custom", moduleName)) {
                nextIntent = new Intent(context, ImageEditActivity.class);
            }
            nextIntent.putExtra("rn_module_name", moduleName);
            if (TextUtils.equals("goods/custom", moduleName)) {
                // 通过静态变量传递数据，防止携带数据过大导致TransactionTooLargeException
                IMAGE_EDIT_LAUNCH_OPTIONS = launchOptions;
                ((Activity) context).startActivityForResult(nextIntent, GET_RESULT_FROM_IMAGE_EDIT);
            } else {
                // The other targets get the options inside the intent, where a very large Bundle
                // can make the launch throw.
                nextIntent.putExtra("rn_launch_options", launchOptions);
                context.startActivity(nextIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception here is tracked under the TransactionTooLargeException event name
            // with the module name, whatever its actual type.
            StatisticUtil.track("TransactionTooLargeException", moduleName);
        }
    }

    public int getLayoutId() {
        return R.layout.activity_rn;
    }

    public void initView() {
        super.initView();
        rnView = findViewById(R.id.rnView);
        titleBar = findViewById(R.id.titleBar);
        // The title bar stays hidden while RN content is shown; loadError makes it visible for
        // non-None states so the user can still go back.
        titleBar.setVisibility(View.GONE);
        titleBar.setBackOnClickListener(view -> finish());
        statusLayout = findViewById(R.id.statusLayout);
        statusLayout.setStatus(StatusLayout.Status.None);
        mBMNavigation = findViewById(R.id.bmNavigation);
        mBMNavigation.setVisibility(View.GONE);
    }

    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        Intent intent = getIntent();
        componentName = intent.getStringExtra("rn_module_name");
        launchOptions = intent.getBundleExtra("rn_launch_options");

        // With no component name there is nothing to mount, so the app restarts at the splash
        // screen.
        if (TextUtils.isEmpty(componentName)) {
            L.v("BaseRNActivity=====> No Module Name: " + componentName);
            gotoSplash();
            return;
        }
        String tempModuleName = componentName;
        // A component name like "goods/list" gives the module name "goods"; a name without a slash
        // is used whole.
        int slash = componentName.indexOf("/");
        if (slash != -1) {
            tempModuleName = componentName.substring(0, slash);
        }
        moduleName = tempModuleName;
        // The bundle info is only logged here; loading does not depend on it.
        RNBundleInfo bundleInfo = RNBundleManager.getBundleInfoByModuleName(moduleName);
        L.v("BaseRNActivity=====> " + moduleName + "  " + componentName + "  " + JsonUtil.toJson(bundleInfo));
        loadRNBundle();
    }

    private void loadRNBundle() {
        curReactNativeHost = RNInstanceManager.getCurReactNativeHost();
        if (curReactNativeHost == null) {
            gotoSplash();
            return;
        }
        // With developer support on, the view is mounted without the router or React context
        // checks.
        if (curReactNativeHost.getUseDeveloperSupport()) {
            loadView();
        } else if (RouterUtil.checkRNRouter(componentName)
                && curReactNativeHost.getReactInstanceManager().getCurrentReactContext() != null
                && curReactNativeHost.getReactInstanceManager().getCurrentReactContext().hasCatalystInstance()
                && curReactNativeHost.getReactInstanceManager().getCurrentReactContext().hasActiveCatalystInstance()
        ) {
            loadView();
        } else {
            loadError(StatusLayout.Status.Error);
        }

    }

    /**
     * Clears the activity stack, then opens the splash screen with a transition.
     */
    private void gotoSplash() {
        RouterUtil.exitAllActivityExceptSpecify(null);
        SplashActivity.startActivity(this, null);
        RouterUtil.pushAnim(this, 3);
    }

    private void loadView() {
        titleBar.setVisibility(View.GONE);
        statusLayout.setStatus(StatusLayout.Status.None);
        // A new delegate is created on every call, so a retry from the error page replaces the
        // previous root view instead of adding a second one.
        mDelegate = createReactActivityDelegate(curReactNativeHost, componentName, launchOptions);
        ReactRootView reactRootView = mDelegate.onCreate();
        if (reactRootView != null) {
            rnView.removeAllViews();
            rnView.addView(reactRootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // If the hasOnResume flag is set while hasRNOnResume is not, the delegate is resumed
            // here and the flag is set, so the RN side is resumed only once.
            if (hasOnResume && !hasRNOnResume) {
                mDelegate.onResume();
                hasRNOnResume = true;
            }
        }
        initNavigation();
    }

    /**
     * A null status is treated as None. Only the Error status sets the "page_not_exist" text and a
     * retry that runs the whole host check again.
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
            statusLayout.setOnErrorClick(view -> loadRNBundle());
        }
    }

    private void initNavigation() {
        // Only the "goods/guide" and "goods/list" components get the bottom navigation; for the
        // others it stays hidden and showNavigation does nothing.
        needNavigation = "goods/guide".equals(componentName) || "goods/list".equals(componentName);
        if (needNavigation && mBMNavigation != null) {
            // Tapping a tab routes to the main screen for that tab key; the listener returns false
            // every time.
            mBMNavigation.initBMNavigation(-1, (tabKey, fromUser) -> {
                RouterUtil.routerMain(mActivity, tabKey, null);
                return false;
            });
            mBMNavigation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onReceiveMessageEvent(MessageEvent event) {
        super.onReceiveMessageEvent(event);
        // Every message event is also forwarded to the navigation bar while it exists.
        if (mBMNavigation != null) {
            mBMNavigation.onMessageEvent(event);
        }
    }

    public void showNavigation(boolean show) {
        if (needNavigation && mBMNavigation != null) {
            mBMNavigation.show(show);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BraintreeClient braintreeClient = RNBridgeModule.getBraintreeClient();
        PayPalClient payPalClient = RNBridgeModule.getPayPalClient();
        Promise promise = RNBridgeModule.getPromise();
        // After returning from a PayPal browser switch, the result is handed to the PayPal client,
        // and the bridge's promise is resolved with the nonce string or rejected with code "-1".
        if (braintreeClient != null && payPalClient != null) {
            // Check for deep linking result
            BrowserSwitchResult browserSwitchResult = braintreeClient.deliverBrowserSwitchResult(this);
            if (browserSwitchResult != null) {
                payPalClient.onBrowserSwitchResult(browserSwitchResult, (payPalAccountNonce, error) -> {
                    // When the callback has neither a nonce nor an error, the promise is left
                    // unsettled.
                    if (payPalAccountNonce != null) {
                        promise.resolve(payPalAccountNonce.getString());
                    } else if (error != null) {
                        promise.reject("-1", error.getMessage());
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful image edit is forwarded; its JSON string is sent to JS as the
        // "getJsonFromImageEdit" event.
        if (requestCode == GET_RESULT_FROM_IMAGE_EDIT && resultCode == RESULT_OK) {
            RNEventManager.sendEvent("getJsonFromImageEdit", data.getStringExtra(ImageEditActivity.INTENT_FROM_IMAGE_EDIT));
        }
        // This runs for every request code whenever a 3-D Secure client exists, not only after a
        // 3-D Secure flow.
        ThreeDSecureClient threeDSecureClient = RNThreeDModule.getThreeDSecureClient();
        if (threeDSecureClient != null) {
            threeDSecureClient.onActivityResult(resultCode, data, (threeDSecureResult, error) -> {
                Promise promise = RNThreeDModule.getPromise();
                if (promise != null) {
                    if (threeDSecureResult != null) {
                        // Success resolves with the tokenized card string; with no result and no
                        // error, the promise is rejected with "User Cancel".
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

/*
 * Shows the current API and web base URLs, package name, version, Android ID, user ID, token and
 * push channel ID, and lets the user copy them or open screens that change the base URLs. initView
 * binds the views and sets up the title bar, then onInit fills each field once. onClick either
 * starts another screen or copies the tapped field's text. Both URL-editing screens are started
 * with request code 100, and onActivityResult rereads the two URL fields when that code comes back
 * with RESULT_OK.
 */
package com.talnonia.android.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.base.Config;
import com.talnonia.android.base.Constant;
import com.talnonia.android.bean.UrlHistory;
import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.router.RouterUtil;
import com.talnonia.android.third.push.LBPushManager;
import com.talnonia.android.util.ApiUrlUtil;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.DialogUtil;
import com.talnonia.android.util.UserUtil;
import com.talnonia.android.widget.TitleBar;

/**
 * App信息界面
 */

public class AppConfigActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView mApiText;
    private TextView mWebText;
    private TextView mPackageText;
    private TextView mVersionText;
    private TextView mImeiText;
    private TextView mAndroidIdText;
    private TextView mUserIdText;
    private TextView mTokenText;
    private TextView mPushChannelIdText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_information;
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.titleBar);
        // The right-hand Apply action resets stored app data, sends a host-change event named
        // AZAPIHostDidChangeEvent with no payload, and then restarts the main screen.
        titleBar.setBackOnClickListener(view -> finish())
                .setRightText("Apply")
                .setRightBold(true)
                .setRightStyle(CommonUtil.getColor(R.color.titleTextColor), 16)
                .setRightOnClickListener(view -> {
                    Config.resetAppData();
                    RNEventManager.sendEvent("AZAPIHostDidChangeEvent", null);
                    RouterUtil.restartMain(mActivity);
                });
        mApiText = findViewById(R.id.info_api_text);
        mWebText = findViewById(R.id.info_web_text);
        mPackageText = findViewById(R.id.info_package_text);
        mVersionText = findViewById(R.id.info_version_text);
        mImeiText = findViewById(R.id.info_imei_text);
        mAndroidIdText = findViewById(R.id.info_androidId_text);
        mUserIdText = findViewById(R.id.info_userId_text);
        mTokenText = findViewById(R.id.info_token_text);
        mPushChannelIdText = findViewById(R.id.info_pushId_text);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // Values are read only once, here; later, only the two URL fields are refreshed, in
        // onActivityResult.
        mApiText.setText(ApiUrlUtil.getApiBaseUrl());
        mWebText.setText(ApiUrlUtil.getWebBaseUrl());
        String packageName = CommonUtil.getPackageName();
        mPackageText.setText(packageName);
        String versionName = CommonUtil.getVersionName();
        mVersionText.setText(versionName);
        // The IMEI field is always set to an empty string, so tapping it never copies anything,
        // because the empty check at the end of onClick skips it.
        String imei = ""; // 不获取
        mImeiText.setText(imei);
        String androidId = Constant.Device.androidId;
        mAndroidIdText.setText(androidId);
        String userId = UserUtil.getUserId();
        mUserIdText.setText(userId);
        String token = UserUtil.getToken();
        mTokenText.setText(token);
        String pushChannelId = LBPushManager.getPushChannelId();
        mPushChannelIdText.setText(pushChannelId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the status-bar text colour is set again each time this screen
        // returns to the front.
        changeStatusBarTextColor(true);
    }

    /**
     * Puts the text on the system clipboard as an unlabelled plain-text clip, then shows a
     * confirmation through DialogUtil.
     */
    private void copyToClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clipData);
        DialogUtil.show(this, "copy successfully!");
    }

    /**
     * Opens the URL history list, passing one of UrlHistory's type constants as the "type" extra.
     */
    private void toUrlHistoryActivity(int type) {
        startActivity(new Intent(this, UrlHistoryActivity.class)
                .putExtra("type", type));
    }

    @Override
    public void onClick(View v) {
        // Stays null unless the tapped view is one of the copyable info rows, so the navigation
        // cases reach the copy step with nothing to copy.
        String textShouldCopy = null;
        switch (v.getId()) {
            // Both URL editors share request code 100, which onActivityResult checks before
            // refreshing the displayed URLs.
            case R.id.info_api:
                // 修改api地址
                AppUrlConfigActivity.startActivityForResult(this, AppUrlConfigActivity.TYPE_API_URL, 100);
                break;
            case R.id.info_web:
                //修改 web 地址
                AppUrlConfigActivity.startActivityForResult(this, AppUrlConfigActivity.TYPE_WEB_URL, 100);
                break;

            case R.id.info_api_history:
                toUrlHistoryActivity(UrlHistory.TYPE_API);
                break;
            case R.id.info_web_history:
                toUrlHistoryActivity(UrlHistory.TYPE_WEB);
                break;
            case R.id.info_package_text:
                textShouldCopy = mPackageText.getText().toString();
                break;

            case R.id.info_imei:
                textShouldCopy = mImeiText.getText().toString();
                break;

            case R.id.info_androidId:
                textShouldCopy = mAndroidIdText.getText().toString();
                break;

            case R.id.info_version:
                textShouldCopy = mVersionText.getText().toString();
                break;

            case R.id.info_userId:
                textShouldCopy = mUserIdText.getText().toString();
                break;

            case R.id.info_token:
                textShouldCopy = mTokenText.getText().toString();
                break;

            case R.id.info_pushId:
                textShouldCopy = mPushChannelIdText.getText().toString();
                break;

            case R.id.info_test:
                TestActivity.startActivity(this);
                break;
            default:
                break;
        }
        // TextUtils.isEmpty rejects both null, from the navigation cases, and empty text, such as
        // the IMEI field, so an empty clip is never copied.
        if (!TextUtils.isEmpty(textShouldCopy)) {
            copyToClipBoard(textShouldCopy);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AppUrlConfigActivity sets RESULT_OK only when a URL is selected, so backing out without
        // choosing one leaves these fields unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            mApiText.setText(ApiUrlUtil.getApiBaseUrl());
            mWebText.setText(ApiUrlUtil.getWebBaseUrl());
        }
    }
}

/*
 * Hosts a single WebFragment that shows the page at a URL passed in the launching intent. The
 * static starters pack the URL under URL_KEY with any caller extras. onInit copies those extras
 * and either reuses a WebFragment already in the web_view_content container or adds a new one
 * built from them. Activity results are passed on to that fragment.
 */
package com.talnonia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnonia.android.R;
import com.talnonia.android.activity.fragment.WebFragment;
import com.talnonia.android.base.BaseActivity;

public class WebActivity extends BaseActivity {
    private WebFragment mFragment;
    /**
     * Copy of every launching extra, URL included, handed to the fragment as its arguments.
     */
    private Bundle mBundle;
    private String mUrl;
    public static final String URL_KEY = "url";

    /**
     * The caller's bundle, or a new one if null, gets the URL and is changed in place. Any
     * exception while starting is caught and only printed, so the caller learns nothing of a
     * failure.
     */
    public static void startActivity(Context context, String url, Bundle bundle) {
        try {
            Intent intent = new Intent(context, WebActivity.class);
            bundle = bundle == null ? new Bundle() : bundle;
            bundle.putString(URL_KEY, url);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Packs the URL the same way as startActivity, but the result comes back to the given activity
     * under requestCode.
     */
    public static void startActivityForResult(Activity activity, String url, Bundle bundle, int requestCode) {
        try {
            Intent intent = new Intent(activity, WebActivity.class);
            bundle = bundle == null ? new Bundle() : bundle;
            bundle.putString(URL_KEY, url);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * initParams must run first, since initFragment builds the fragment from mUrl and mBundle.
     */
    @Override
    public void onInit(Bundle savedInstanceState) {
        initParams();
        initFragment();
    }

    private void initParams() {
        mBundle = new Bundle();
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra(URL_KEY);
            mBundle.putAll(intent.getExtras());
        }

    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated the container may already hold the earlier WebFragment.
        // Reusing it avoids adding a second one on top.
        Fragment fragment = fragmentManager.findFragmentById(R.id.web_view_content);
        if (fragment != null && fragment instanceof WebFragment) {
            mFragment = (WebFragment) fragment;
        } else {
            mFragment = WebFragment.newInstance(mUrl, mBundle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.web_view_content, mFragment);
            transaction.commit();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeStatusBarTextColor(true);
    }

    /**
     * The result goes on to the fragment so its chrome client can use it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFragment.onActivityResult(requestCode, resultCode, data);
    }
}

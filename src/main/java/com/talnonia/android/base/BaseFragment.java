/*
 * Base fragment whose onCreateView inflates the getLayoutId layout when it is not -1, runs the
 * initView and onInit hooks, registers on EventBus, and returns the inflated view or null.
 * onDestroy dismisses the loading dialog and unregisters. MessageEvents from other senders go to
 * onReceiveMessageEvent, empty here. showProgress and dismissProgress share one lazily created
 * loading dialog, guarded by isActivityOk.
 */
package com.talnonia.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talnonia.android.bean.MessageEvent;
import com.talnonia.android.third.EventBusUtil;
import com.talnonia.android.util.DialogUtil;
import com.talnonia.android.util.SystemUtil;
import com.talnonia.android.widget.dialog.LoadingDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment implements View.OnClickListener {
    protected LoadingDialog loadingDialog;
    protected Activity mActivity;
    protected View mRootView;
    protected String TAG = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // TAG is set before registration so onMessageEvent can compare against it; each run of
        // onCreateView makes a new one.
        setTAG();

        int layoutId = getLayoutId();
        if (layoutId != -1) {
            mRootView = inflater.inflate(layoutId, null);
        }
        initView();
        onInit(savedInstanceState);
        EventBusUtil.register(this);
        return mRootView;
    }

    protected void changeStatusBarTextColor(boolean darkText) {
        SystemUtil.changeStatusBarTextColor(getActivity().getWindow(), darkText);
    }

    /**
     * Returns null before onCreateView or when no layout was inflated; the view type is inferred
     * from the caller.
     */
    protected <T extends View> T findViewById(int id) {
        if (mRootView != null) {
            return mRootView.findViewById(id);
        }
        return null;
    }

    /**
     * True only with an attached host activity that is not finishing; gates both showProgress and
     * dismissProgress.
     */
    protected boolean isActivityOk() {
        return mActivity != null && !mActivity.isFinishing() && !isDetached();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Not dismissProgress: a finishing activity fails its check, and the dialog would leak.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        EventBusUtil.unregister(this);
    }

    public void onInit(Bundle savedInstanceState) {

    }

    public int getLayoutId() {
        return -1;
    }

    public void initView() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events whose getFrom() equals this fragment's TAG are dropped.
        if (TAG.equals(event.getFrom())) {
            return;
        }
        switch (event.getEventType()) {
            default:
                break;
        }
        onReceiveMessageEvent(event);
    }

    protected void onReceiveMessageEvent(MessageEvent event) {

    }


    private void setTAG() {
        TAG = getClass().getSimpleName() + System.currentTimeMillis();
    }

    public String getTAG() {
        return TAG;
    }


    public void showProgress() {
        if (!isActivityOk()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.getLoadingDialog(getActivity());
        }
        loadingDialog.show();
    }


    public void dismissProgress() {
        // While the activity is finishing the dialog is left alone here; onDestroy dismisses it
        // regardless.
        if (loadingDialog != null && isActivityOk()) {
            loadingDialog.dismiss();
        }
    }

    public void onClick(View v) {

    }


}

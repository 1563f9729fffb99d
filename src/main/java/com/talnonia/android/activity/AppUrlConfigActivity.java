/*
 * Lists the selectable base hosts for either web or API requests and stores the user's choice
 * through ApiUrlUtil. The list starts with a built-in string array, followed by hosts saved
 * earlier in Realm under the matching UrlHistory type; mStaticUrlCount marks where the built-in
 * part ends. Selecting an entry updates the adapter's highlight and ApiUrlUtil, and sets RESULT_OK
 * for the caller. The Customize action adds a typed host to Realm and to the list, and a long
 * press on a saved entry offers to remove it. The Realm instance opened in onInit is closed in
 * onDestroy.
 */
package com.talnonia.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnonia.android.R;
import com.talnonia.android.adapter.AppUrlConfigAdapter;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.base.Project;
import com.talnonia.android.bean.UrlHistory;
import com.talnonia.android.util.ApiUrlUtil;
import com.talnonia.android.util.CheckNull;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.DialogUtil;
import com.talnonia.android.widget.TitleBar;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 更改 web/api 基础地址界面
 */

public class AppUrlConfigActivity extends BaseActivity {
    /**
     * These are the values of the "type" extra; any value other than TYPE_WEB_URL is treated as
     * API, because isWebUrl checks only for TYPE_WEB_URL.
     */
    public static final int TYPE_WEB_URL = 0;
    public static final int TYPE_API_URL = 1;
    private TitleBar titleBar;
    private RecyclerView mRecyclerView;
    private AppUrlConfigAdapter mAdapter;
    private Realm mRealm;

    /**
     * The UrlHistory type used for every Realm query and save on this screen, derived from mType
     * in onInit.
     */
    private int mUrlType;
    /**
     * The number of built-in entries at the head of the adapter list; it is set by getBaseUrls
     * before saved hosts are appended.
     */
    private int mStaticUrlCount;
    private int mType;

    /**
     * The chosen type decides web or API, and the result reaches the caller's onActivityResult
     * under the given code.
     */
    public static void startActivityForResult(Activity activity, int type, int code) {
        Intent intent = new Intent(activity, AppUrlConfigActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, code);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_url_config;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mRealm is assigned only in onInit, so this guards against a Realm that was never opened
        // or is already closed.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.titleBar);
        mRecyclerView = findViewById(R.id.recyclerview);
        titleBar.setTitle("")
                .setBackOnClickListener(view -> finish())
                .setRightText("Customize")
                .setRightStyle(CommonUtil.getColor(R.color.titleTextColor), 14)
                .setRightOnClickListener(view -> showInputDialog());
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // A missing extra defaults to 0, which equals TYPE_WEB_URL, so the screen then edits the
        // web host.
        mType = getIntent().getIntExtra("type", 0);
        titleBar.setTitle(isWebUrl() ? "Web Base Url" : "API Base Url");
        // UrlHistory 中的类型: 4 为 web 地址, 3 为 api 地址
        mUrlType = isWebUrl() ? UrlHistory.TYPE_BASE_WEB : UrlHistory.TYPE_BASE_API;
        // Realm has to be open before getBaseUrls runs, because that method reads the saved hosts
        // from it.
        mRealm = Realm.getDefaultInstance();
        mAdapter = new AppUrlConfigAdapter();
        // The host that is active now; the adapter highlights the matching entry when the screen
        // opens.
        String current = isWebUrl() ? ApiUrlUtil.getWebHost() : ApiUrlUtil.getApiHost();
        // getBaseUrls also sets mStaticUrlCount, which the long-press listener below relies on.
        mAdapter.updateData(getBaseUrls(), current);
        mAdapter.setOnItemClickListener(position -> selectUrl(mAdapter.getData().get(position))
        );
        mAdapter.setOnItemLongClickListener(position -> {
            // Built-in entries sit at indexes 0 to mStaticUrlCount − 1 and cannot be deleted. For
            // example, with 3 built-in hosts, a long press at position 2 is ignored and a long
            // press at position 3 offers deletion.
            if (position < mStaticUrlCount) {
                return;
            }
            DialogUtil.show(mActivity, null, "Confirm to delete?", "OK", "Cancel",
                    (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // The removed entry is also deleted from Realm, and the first list
                            // entry then becomes the selection and is written to ApiUrlUtil,
                            // whichever entry had been selected before.
                            deleteUrlFromDb(mAdapter.getData().remove(position));
                            selectUrl(mAdapter.getData().get(0));
                        }
                    });
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeStatusBarTextColor(true);
    }

    private boolean isWebUrl() {
        return mType == TYPE_WEB_URL;
    }

    private void selectUrl(String url) {
        // The adapter's highlight changes first, then the host for the current type is stored;
        // RESULT_OK lets AppConfigActivity know it should reread its URL fields.
        mAdapter.select(url);
        if (isWebUrl()) {
            ApiUrlUtil.setWebHost(url);
        } else {
            ApiUrlUtil.setApiHost(url);
        }
        setResult(Activity.RESULT_OK);
    }

    private void showInputDialog() {
        final EditText editText = new EditText(this);
        editText.setFocusable(true);
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtil.dp2px(30)));

        // The field starts with the currently selected host, so the user can edit it instead of
        // typing it again.
        editText.setText(mAdapter.getSelected());
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Type your host")
                .setView(editText)
                .setNegativeButton("Cancel", null);
        builder.setPositiveButton("DONE", (DialogInterface.OnClickListener) (dialogInterface, i) -> {
            String e = editText.getText().toString().trim();
            // Input that is empty once trimmed is ignored.
            if (!TextUtils.isEmpty(e)) {
                saveUrl(e);
            }
        });
        builder.show();
    }

    /**
     * 存储新输入的url
     */
    private void saveUrl(String url) {
        List<String> data = mAdapter.getData();
        // A host already in the list, built-in or saved, is ignored: it is neither stored again
        // nor selected.
        if (CheckNull.notNull(data) && !data.contains(url)) {
            // 数据库存储
            mRealm.beginTransaction();
            // The record holds the host, the save time in milliseconds and mUrlType, so
            // loadBaseUrlsFromDb and deleteUrlFromDb can find it by type.
            UrlHistory urlHistory = new UrlHistory();
            urlHistory.setUrl(url);
            urlHistory.setTime(System.currentTimeMillis());
            urlHistory.setType(mUrlType);
            mRealm.copyToRealmOrUpdate(urlHistory);
            mRealm.commitTransaction();
            // The new host is appended after all existing entries, so its index is at least
            // mStaticUrlCount and a long press can later delete it.
            mAdapter.getData().add(url);
            selectUrl(url); // 保存后选中该地址
        }
    }

    /**
     * 从数据库删除保存过的url
     */
    private void deleteUrlFromDb(String url) {
        // Matching on both type and url means the same host saved under the other type is not
        // touched.
        RealmResults<UrlHistory> realmResults = mRealm.where(UrlHistory.class).
                equalTo("type", mUrlType)
                .equalTo("url", url)
                .findAll();
        if (CheckNull.notNull(realmResults)) {
            mRealm.beginTransaction();
            // Only the first matching record is deleted.
            realmResults.get(0).deleteFromRealm();
            mRealm.commitTransaction();
        }
    }

    /**
     * Built-in array entries come first, then saved hosts in query order. mStaticUrlCount is taken
     * from the array size before the saved hosts are added.
     */
    private List<String> getBaseUrls() {
        String[] baseUrl;
        if (isWebUrl()) {
            baseUrl = getResources().getStringArray(R.array.url_config_web);
        } else {
            baseUrl = getResources().getStringArray(R.array.url_config_api);
        }
        List<String> baseList = new ArrayList<>(Arrays.asList(baseUrl));
        mStaticUrlCount = baseList.size();
        List<String> urls = loadBaseUrlsFromDb(mUrlType);
        if (CheckNull.notNull(urls)) {
            baseList.addAll(urls);
        }
        // For other projects, "talnonia" in every URL, saved ones included, is replaced with the
        // project key, and empty entries are dropped.
        if (!Project.isBL) {
            List<String> list = new ArrayList<>();
            for (String url : baseList) {
                if (!TextUtils.isEmpty(url)) {
                    list.add(url.replace("talnonia", Project.projectKey));
                }
            }
            return list;
        }
        return baseList;
    }

    /**
     * Reads every UrlHistory of the given type and returns their url strings. It returns null when
     * CheckNull.notNull rejects the query result, and getBaseUrls then adds nothing.
     */
    private List<String> loadBaseUrlsFromDb(int type) {
        RealmResults<UrlHistory> realmResults = mRealm.where(UrlHistory.class).equalTo("type", type).findAll();
        if (CheckNull.notNull(realmResults)) {
            List<String> urlHistories = new ArrayList<>();
            mRealm.beginTransaction();
            List<UrlHistory> realmCopies = mRealm.copyToRealm(realmResults);
            mRealm.commitTransaction();
            for (UrlHistory urlHistory : realmCopies) {
                urlHistories.add(urlHistory.getUrl());
            }
            return urlHistories;
        }
        return null;
    }
}

/*
 * Lists stored URL history of one type, API requests or web browsing, read from Realm. On load, an
 * io-thread pass deletes all but the newest MAX_KEPT rows of that type, copies the rest out of
 * Realm, and hands them to the adapter on the main thread while the title shows the count. Tapping
 * an item opens the request details for API history or copies the URL for web history. Clear
 * deletes every row of the type. onInit depends on the title bar and list found in initView.
 */
package com.talnonia.android.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnonia.android.R;
import com.talnonia.android.adapter.UrlHistoryAdapter;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.bean.UrlHistory;
import com.talnonia.android.util.CheckNull;
import com.talnonia.android.widget.TitleBar;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UrlHistoryActivity extends BaseActivity {

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private UrlHistoryAdapter mAdapter;
    /**
     * Read once from the intent, defaulting to TYPE_API; it filters both Realm queries and selects
     * the click action and the title text.
     */
    private int mType;

    /**
     * Upper bound on the rows of one type kept after each load.
     */
    private final int MAX_KEPT = 66;

    @Override
    public int getLayoutId() {
        return R.layout.activity_url_history;
    }

    @Override
    public void initView() {
        super.initView();
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBackOnClickListener(v -> finish());
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // 1: 接口历史, 2: 网页浏览历史
        mType = getIntent().getIntExtra("type", UrlHistory.TYPE_API);
        mTitleBar.setRightText("Clear");
        mTitleBar.setRightOnClickListener(v -> clearData());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UrlHistoryAdapter();
        // The position indexes the adapter's current data; types other than API and WEB do nothing
        // on click.
        mAdapter.setOnItemClickListener(pos -> {
            UrlHistory urlHistory = (UrlHistory) mAdapter.getData().get(pos);
            if (mType == UrlHistory.TYPE_API) {
                RequestDetailActivity.startActivity(this, urlHistory);
            } else if (mType == UrlHistory.TYPE_WEB) {
                copyToClipBoard(urlHistory.getUrl());
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        initLoadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeStatusBarTextColor(true);
    }

    private void copyToClipBoard(String copyStr) {
        // The clip is stored with a null label, and each copy replaces whatever the clipboard
        // held.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        //数据
        ClipData clipData = ClipData.newPlainText(null, copyStr);
        //将ClipData内容放到系统剪贴板里。
        clipboard.setPrimaryClip(clipData);
        Toast.makeText(UrlHistoryActivity.this, "copy successfully!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Any type other than TYPE_API gets the web title; for example, 12 API rows give "Api History
     * (12)".
     */
    private void updateTitle(int size) {
        String title = "";
        if (mType == UrlHistory.TYPE_API) {
            title = "Api History (" + size + ")";
        } else {
            title = "Web Browsing History (" + size + ")";
        }
        mTitleBar.setTitle(title);
    }

    private void clearData() {
        // Observable.just("") serves only as a trigger; observeOn(io) moves the Realm work off the
        // main thread, and the Realm instance is opened and closed on that same thread.
        Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                Realm realm = Realm.getDefaultInstance();
                RealmResults<UrlHistory> urlHistories = realm.where(UrlHistory.class).equalTo("type", mType).findAll();
                // Deletion runs inside a transaction; the result is true when a result set exists,
                // and the main-thread step then clears the list and sets the count to 0.
                if (CheckNull.notNull(urlHistories)) {
                    realm.beginTransaction();
                    urlHistories.deleteAllFromRealm();
                    realm.commitTransaction();
                    realm.close();
                    return true;
                }
                realm.close();
                return false;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean cleared) {
                if (cleared) {
                    // Passing null empties the list without another query.
                    mAdapter.updateData(null);
                    updateTitle(0);
                }

            }
        });
    }

    private void initLoadHistory() {
        Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, List<UrlHistory>>() {
            @Override
            public List<UrlHistory> call(String s) {
                Realm realm = Realm.getDefaultInstance();
                // Newest first by time, so the entries kept and shown begin with the most recent.
                RealmResults<UrlHistory> urlHistories = realm.where(UrlHistory.class)
                        .equalTo("type", mType)
                        .sort("time", Sort.DESCENDING)
                        .findAll();
                // 只保留最新的 MAX_KEPT 条，其余删除
                if (CheckNull.notNull(urlHistories)) {
                    int size = urlHistories.size();
                    // Rows are sorted newest first, so deleting from the end removes the oldest.
                    // For example, 70 rows with MAX_KEPT 66 delete the last 4.
                    if (size > MAX_KEPT) {
                        size -= MAX_KEPT;
                        realm.beginTransaction();
                        for (int i = 0; i < size; i++) {
                            urlHistories.deleteLastFromRealm();
                        }
                        realm.commitTransaction();
                    }
                }
                // Detached copies can be used on the main thread after this io-thread Realm is
                // closed.
                List<UrlHistory> copies = realm.copyFromRealm(urlHistories);
                realm.close();
                return copies;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<UrlHistory>>() {
            @Override
            public void call(List<UrlHistory> urlHistories) {
                // A null list counts as 0 rows for the title.
                int size = CheckNull.notNull(urlHistories) ? urlHistories.size() : 0;
                updateTitle(size);
                mAdapter.updateData(urlHistories);
            }
        });
    }
}

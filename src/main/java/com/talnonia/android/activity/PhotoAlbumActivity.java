/*
 * Lets the user pick media from device albums and returns the chosen items to the caller under
 * KEY_RESULT. onInit reads the load parameters and wires the adapter and the album menu, then
 * loadMediaData asks MediaLoadHelper for the album directories. When they arrive, the menu labels
 * and mediaDirInfoList are filled in the same order, so a menu index is also a list index for
 * refreshView. Switching album resets the selection and the DONE counter. The title bar's right
 * button returns the adapter's current selection.
 */
package com.talnonia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talnonia.android.R;
import com.talnonia.android.adapter.PhotoAlbumAdapter;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.bean.MediaDirInfo;
import com.talnonia.android.bean.MediaLoadParams;
import com.talnonia.android.photopicker.MediaLoadHelper;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.widget.MenuPopupWindow;
import com.talnonia.android.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体资源选择Activity
 */
public class PhotoAlbumActivity extends BaseActivity {

    /**
     * The value is the adapter's selected list, put into the intent as a Serializable.
     */
    public static final String KEY_RESULT = "media_load_result";
    private static final String KEY_PARAMS = "media_load_params";
    private static final String TAG = "PhotoAlbum=====>";
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private PhotoAlbumAdapter adapter;
    /**
     * Filled in the same order as the popup menu labels, so refreshView can use a menu position as
     * an index here.
     */
    private List<MediaDirInfo> mediaDirInfoList;
    private MenuPopupWindow popupWindow;
    private MediaLoadParams params;

    /**
     * If a fragment is given, its context builds the intent and its onActivityResult receives the
     * result; otherwise activity must be non-null. A null params falls back to defaults in onInit.
     */
    public static void startActivityForResult(Activity activity, Fragment fragment, MediaLoadParams params, int requestCode) {
        Context context = fragment != null ? fragment.getContext() : activity;
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra(KEY_PARAMS, params);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public int getLayoutId() {
        return R.layout.activity_photo_album_layout;
    }

    public void initView() {
        super.initView();

        titleBar = this.findViewById(R.id.title_bar);
        titleBar.setBackOnClickListener(view -> finish());
        // Toggles the album menu below the left title area, shifted by -15dp horizontally and -6dp
        // vertically, both converted to pixels.
        titleBar.showLeftMore(true).setLeftMoreOnClickListener(view -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.show(titleBar.getLeftMoreLayout(), CommonUtil.dp2px(-15f), CommonUtil.dp2px(-6f));
            }
        });
        titleBar.setRightBold(true).setRightOnClickListener(view -> {
            L.v(TAG + "=====>" + JsonUtil.toJson(adapter.getSelectedMediaInfoList()));
            Intent intent = new Intent();
            // The cast throws ClassCastException at runtime if the adapter's list object is not
            // Serializable.
            intent.putExtra(KEY_RESULT, (Serializable) adapter.getSelectedMediaInfoList());
            setResult(RESULT_OK, intent);
            finish();
        });
        recyclerView = findViewById(R.id.photo_recyclerView);
    }

    public void onInit(Bundle savedInstanceState) {
        // onInit relies on recyclerView, which initView looks up, so initView has to run first.
        params = (MediaLoadParams) getIntent().getSerializableExtra(KEY_PARAMS);
        if (params == null) {
            params = new MediaLoadParams();
        }

        popupWindow = new MenuPopupWindow(this);
        // Picking a menu entry passes its index to refreshView, which switches to that album.
        popupWindow.setOnItemClickListener(this::refreshView);

        adapter = new PhotoAlbumAdapter(this);
        recyclerView.setLayoutManager(adapter.getLayoutManager());
        recyclerView.addItemDecoration(adapter.getItemDecoration());
        recyclerView.setAdapter(adapter);
        adapter.setOnCameraClickListener(() -> {
        });
        adapter.setOnItemClickListener((position) -> {
            L.v(TAG + "position======>" + position + "   " + JsonUtil.toJson(adapter.getItem(position)));
        });
        adapter.setOnSelectListener(() -> {
            // In single-select mode the right button text is left unchanged, so the count only
            // shows when several items can be picked.
            if (!params.isSelectSingle()) {
                setDoneText(adapter.getSelectedMediaInfoList().size());
            }
        });
        adapter.setMediaLoadParams(params);
        loadMediaData();
    }

    /**
     * Builds the right button label from the current count and the limit; for example 2 selected
     * with a maximum of 9 gives "DONE(2/9)".
     */
    private void setDoneText(int size) {
        String text = "DONE(" + size + "/" + params.getMaxNum() + ")";
        titleBar.setRightText(text);
    }

    private void loadMediaData() {
        // Created before the load starts, so refreshView never sees a null list even if the
        // callback returns nothing.
        mediaDirInfoList = new ArrayList<MediaDirInfo>();
        MediaLoadHelper.loadAlbums(this, params.getMimeType(), params, (list) -> {
            List<String> infoList = new ArrayList<String>();
            if (list != null && list.size() > 0) {
                for (MediaDirInfo info : list) {
                    // Each menu label is the album name followed by its item count; an album named
                    // X holding 12 items becomes "X(12)".
                    infoList.add(info.getName() + "(" + info.getMediaInfoList().size() + ")");
                }
                mediaDirInfoList.addAll(list);
            }

            // The view updates are posted with runOnUiThread because the load callback is not
            // assumed to run on the UI thread.
            runOnUiThread(() -> {
                // Shows the first album; with no albums the bounds check in refreshView returns
                // early and the grid stays empty.
                refreshView(0);
                popupWindow.setDataList(infoList);
            });

        });
    }

    private void refreshView(int position) {
        // Positions past the end are ignored, and with an empty list the limit is -1, so position
        // 0 is ignored as well.
        if (position > mediaDirInfoList.size() - 1) {
            return;
        }

        recyclerView.scrollToPosition(0);
        MediaDirInfo mediaDirInfo = mediaDirInfoList.get(position);
        titleBar.setLeftMoreText(mediaDirInfo.getName());
        // Selections don't carry across albums: the counter goes back to 0 and null is passed as
        // the selection list before the new album's items are loaded.
        setDoneText(0);
        adapter.updateSelectedMediaInfoList(null);
        adapter.updateData(mediaDirInfo.getMediaInfoList());
    }

    protected void onResume() {
        super.onResume();
        changeStatusBarTextColor(true);
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

}

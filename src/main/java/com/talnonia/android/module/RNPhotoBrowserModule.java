/*
 * Opens ImageViewerActivity from JavaScript with a list of image URLs and reports back the index
 * the viewer returns. show stores the callback and then, on the UI thread, copies the readable map
 * into a Bundle and launches the viewer with request code 600. The Bundle holds the image lists,
 * the start index, the indicator flag, an optional source-view layout converted from dp to pixels,
 * and the selection flag. Because the module registers as an activity event listener,
 * onActivityResult receives the viewer's result. On RESULT_OK it invokes the stored callback with
 * curIndex, and then drops the callback.
 */
package com.talnonia.android.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talnonia.android.activity.ImageViewerActivity;
import com.talnonia.android.bean.ViewLayoutInfo;
import com.talnonia.android.util.CommonUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.ArrayList;

/**
 * 图片预览
 */
public class RNPhotoBrowserModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private static final String REACT_NAME = "photoBrowser";
    private static final int CODE_IMAGE_VIEWER = 600;

    /**
     * Callback from the latest show call; each call replaces it, and it is cleared once the
     * viewer's result arrives.
     */
    private Callback curIndexCallBack;

    public RNPhotoBrowserModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void show(ReadableMap readableMap, Callback callback) {
        // Without an activity or params the call returns silently and the callback is never
        // invoked.
        if (getCurrentActivity() == null) {
            return;
        }
        if (readableMap == null) {
            return;
        }
        // Stored before the UI-thread checks, so if the task bails out (no activity, empty image
        // list) the callback stays set until a later show call or viewer result replaces it.
        curIndexCallBack = callback;
        // The map is read and the activity launched on the UI thread; the activity is checked
        // again there because it may have gone away in between.
        UiThreadUtil.runOnUiThread(() -> {
            if (getCurrentActivity() == null) {
                return;
            }
            ReadableArray imageList = readableMap.hasKey("imageList") ? readableMap.getArray("imageList") : null;
            //图片
            ArrayList<String> imgs = new ArrayList<>();
            if (imageList != null && imageList.size() > 0) {
                for (int i = 0; i < imageList.size(); i++) {
                    imgs.add(imageList.getString(i));
                }
            }
            // An empty or missing imageList cancels the launch, whereas originImageList may be
            // empty and is still passed on.
            if (imgs.size() == 0) {
                return;
            }
            //原图
            ReadableArray originImageList = readableMap.hasKey("originImageList") ? readableMap.getArray("originImageList") : null;
            ArrayList<String> originImgs = new ArrayList<>();
            if (originImageList != null && originImageList.size() > 0) {
                for (int i = 0; i < originImageList.size(); i++) {
                    originImgs.add(originImageList.getString(i));
                }
            }

            // A missing index defaults to 0, the first image, and a missing needIndicator defaults
            // to false.
            int curIndex = readableMap.hasKey("index") ? readableMap.getInt("index") : 0;
            boolean needIndicator = readableMap.hasKey("needIndicator") ? readableMap.getBoolean("needIndicator") : false;
            ViewLayoutInfo viewLayoutInfo = null;
            //RN布局信息
            ReadableMap viewLayout = readableMap.hasKey("viewLayout") ? readableMap.getMap("viewLayout") : null;
            // Position and size arrive in dp and are stored in pixels, each missing key defaulting
            // to 0; scale is copied without conversion.
            if (viewLayout != null) {
                viewLayoutInfo = new ViewLayoutInfo();
                viewLayoutInfo.setTop(CommonUtil.dp2px((float) (viewLayout.hasKey("top") ? viewLayout.getDouble("top") : 0)));
                viewLayoutInfo.setLeft(CommonUtil.dp2px((float) (viewLayout.hasKey("left") ? viewLayout.getDouble("left") : 0)));
                viewLayoutInfo.setWidth(CommonUtil.dp2px((float) (viewLayout.hasKey("width") ? viewLayout.getDouble("width") : 0)));
                viewLayoutInfo.setHeight(CommonUtil.dp2px((float) (viewLayout.hasKey("height") ? viewLayout.getDouble("height") : 0)));
                viewLayoutInfo.setScale((float) (viewLayout.hasKey("scale") ? viewLayout.getDouble("scale") : 0));
            }
            //图片选中
            boolean needSelectedCallback = readableMap.hasKey("needSelectedCallback") ? readableMap.getBoolean("needSelectedCallback") : false;

            Bundle bundle = new Bundle();
            bundle.putSerializable("imageList", imgs);
            bundle.putSerializable("originImageList", originImgs);
            bundle.putInt("curIndex", curIndex);
            bundle.putBoolean("needIndicator", needIndicator);
            // Stays null when no viewLayout was given, so the viewer then receives a null extra.
            bundle.putSerializable("viewLayoutInfo", viewLayoutInfo);
            bundle.putBoolean("needSelectedCallback", needSelectedCallback);
            ImageViewerActivity.startActivityForResult(getCurrentActivity(), bundle, CODE_IMAGE_VIEWER);
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_IMAGE_VIEWER) {
            // Canceled results and a missing Intent skip the callback; curIndex falls back to 0
            // when the extra is absent.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    int curIndex = data.getIntExtra("curIndex", 0);
                    if (curIndexCallBack != null) {
                        curIndexCallBack.invoke(curIndex);
                    }
                }
            }
            // Cleared for any result with this code, so the React callback is invoked at most
            // once.
            curIndexCallBack = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public String getName() {
        return REACT_NAME;
    }
}

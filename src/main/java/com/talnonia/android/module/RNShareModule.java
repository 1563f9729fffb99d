/*
 * Builds a ShareInfo from the optional string fields of the JavaScript map and hands it to
 * ShareManager.share on the UI thread, together with the current activity. The callback fires with
 * no arguments whenever ShareManager reports back, whatever share type or message it returns.
 * Without an activity or a map the call returns and the callback never fires.
 */
package com.talnonia.android.module;

import com.talnonia.android.bean.ShareInfo;
import com.talnonia.android.third.share.ShareManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

import javax.annotation.Nonnull;

public class RNShareModule extends ReactContextBaseJavaModule {

    public static final String REACT_NAME = "share";

    public RNShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void share(ReadableMap readableMap, Callback callback) {
        if (getCurrentActivity() == null) {
            return;
        }
        if (readableMap == null) {
            return;
        }
        // Only keys present in the map are copied; absent ones leave ShareInfo's own defaults in
        // place.
        ShareInfo shareInfo = new ShareInfo();
        if (readableMap.hasKey("key")) {
            shareInfo.setKey(readableMap.getString("key"));
        }
        if (readableMap.hasKey("type")) {
            shareInfo.setType(readableMap.getString("type"));
        }
        if (readableMap.hasKey("title")) {
            shareInfo.setTitle(readableMap.getString("title"));
        }
        if (readableMap.hasKey("content")) {
            shareInfo.setContent(readableMap.getString("content"));
        }
        if (readableMap.hasKey("link")) {
            shareInfo.setLink(readableMap.getString("link"));
        }
        if (readableMap.hasKey("imageUrl")) {
            shareInfo.setImageUrl(readableMap.getString("imageUrl"));
        }
        if (readableMap.hasKey("imageLocalPath")) {
            shareInfo.setImageLocalPath(readableMap.getString("imageLocalPath"));
        }
        // The activity passed to ShareManager is read when the UI task runs, not when share was
        // called.
        UiThreadUtil.runOnUiThread(() -> {
            ShareManager.share(getCurrentActivity(), shareInfo, (shareType, shareMessage) -> {
                if (callback != null) {
                    callback.invoke();
                }
            });
        });
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_NAME;
    }
}

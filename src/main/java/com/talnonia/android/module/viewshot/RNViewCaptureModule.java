/*
 * A UI block resolves the view from its tag, draws it into an off-screen bitmap, and writes that
 * bitmap as a PNG file. Any failure in these steps, including an unknown tag or a view with no
 * size, rejects with code "-1".
 */
package com.talnonia.android.module.viewshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talnonia.android.util.FileUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.UIManagerModule;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Captures a rendered RN view (by its React tag) into a PNG in the image cache and resolves its
 * "file://" uri.
 */
public class RNViewCaptureModule extends ReactContextBaseJavaModule {

    private static final String REACT_NAME = "viewCapture";

    public RNViewCaptureModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    @ReactMethod
    public void captureRef(int tag, Promise promise) {
        UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        // Runs on the UI thread after the pending view updates, so the view is laid out.
        uiManager.addUIBlock(viewHierarchyManager -> {
            try {
                View view = viewHierarchyManager.resolveView(tag);
                // A view of width or height 0 makes createBitmap throw, which rejects the promise.
                // At 4 bytes per pixel, a 1080×1920 view takes about 8.3 MB.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                // The cache directory is created first so the FileOutputStream below can open the
                // file.
                FileUtil.createDir(FileUtil.getCacheImagePath());
                // The name carries the millisecond time, so two captures in the same millisecond
                // write to the same file.
                File file = new File(FileUtil.getCacheImagePath(), "capture_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // The bitmap is recycled only after the stream is closed, since compress must
                // finish reading it first.
                bitmap.recycle();
                promise.resolve("file://" + file.getAbsolutePath());
            } catch (Exception e) {
                promise.reject("-1", e.getMessage());
            }
        });
    }
}

package com.talnonia.android.module;

import com.talnonia.android.util.DownloadUtil;
import com.talnonia.android.util.FileUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

/**
 * File helpers for JS; paths are plain file system paths (no "file://").
 */
public class RNFileUtilModule extends ReactContextBaseJavaModule {

    private static final String REACT_NAME = "fileUtil";

    public RNFileUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    /**
     * Hands the URL to the system DownloadManager; an empty fileName takes the URL's last segment.
     */
    @ReactMethod
    public void download(String url, String fileName) {
        DownloadUtil.download(getReactApplicationContext(), url, fileName);
    }

    @ReactMethod
    public void copyFile(String fromPath, String toPath, Promise promise) {
        promise.resolve(FileUtil.copyFile(fromPath, toPath));
    }

    @ReactMethod
    public void deleteFile(String path) {
        FileUtil.deleteFile(path);
    }

    @ReactMethod
    public void getFileSha1(String path, Promise promise) {
        promise.resolve(FileUtil.getFileSha1(new File(path)));
    }
}

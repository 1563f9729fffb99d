/*
 * Runs split JS bundle files into the current React context and tracks who is waiting for which
 * bundle to finish. loadJSBundleFromFile runs each path at most once and reports -1 for failure, 0
 * for a first run and 1 for a path already run. Per-module callers are parked by key until
 * loadJSBundleResult reports their bundle name. loadAllJSBundle tracks every bundle except main
 * and common in loadBundleResultMap and fires one listener when all of them are reported.
 * cleanJSBundleLoadRecord is called from RNInstanceManager.init, because a new context has run
 * none of these files.
 */
package com.talnonia.android.manager;

import android.text.TextUtils;

import com.talnonia.android.base.BMApplication;
import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.util.L;
import com.talnonia.android.util.StringUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSBundleLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 加载分包bundle工具类
 */

public class RNLoadScriptUtil {
    private static final String TAG = "RNLoadScriptUtil=====> ";
    /**
     * Bundle names that have been reported complete through loadJSBundleResult.
     */
    private static Set<String> bundleLoadSuccessSet = new ConcurrentSkipListSet<>();
    /**
     * Keyed the same way as listenerBundleNameMap; the two maps together say which listener waits
     * for which bundle.
     */
    private static Map<String, RNLoadBundleListener> rnLoadBundleListenerMap = new ConcurrentHashMap<>();
    //key -> 等待的bundle名字
    private static Map<String, String> listenerBundleNameMap = new ConcurrentHashMap<>();
    /**
     * Only one all-bundles listener exists; each loadAllJSBundle call replaces it.
     */
    private static RNLoadBundleListener loadAllBundleListener;
    //加载的结果，作为最后一次加载bundle成功或者失败的回调
    private static Map<String, Boolean> loadBundleResultMap = new ConcurrentHashMap<>();
    //js文件加载过
    private static Set<String> jsBundleLoadFileSet = new HashSet<>();

    public interface RNLoadBundleListener {
        void onLoadBundleResult(boolean isLoadSuccess);
    }

    /**
     * loadBundleResultMap and loadAllBundleListener are not reset here; only file, completion and
     * per-key listener records are.
     */
    public synchronized static void cleanJSBundleLoadRecord() {
        cleanJSLoadFile();
        bundleLoadSuccessSet.clear();
        rnLoadBundleListenerMap.clear();
        listenerBundleNameMap.clear();
    }

    public static void removeLoadBundleListener(String key) {
        // A null or empty key is ignored.
        if (!TextUtils.isEmpty(key) && rnLoadBundleListenerMap.containsKey(key)) {
            rnLoadBundleListenerMap.remove(key);
        }
    }

    /**
     * 加载功能的JS
     *
     * @param bundleName 模块bundle 名字
     * @param bundlePath bundle本地路径
     * @param key        bundle name + routeName + RN模块名字
     * @param listener   加载完成监听
     */
    public synchronized static void loadJSBundleFromFileByModule(ReactInstanceManager reactInstanceManager, String bundleName, String bundlePath, String key,
                                                                 RNLoadScriptUtil.RNLoadBundleListener listener) {
        // The script runs even when listener is null; only the bookkeeping below is skipped.
        int loadScriptResult = loadJSBundleFromFile(reactInstanceManager, bundlePath);
        if (listener == null) {
            return;
        }
        if (loadScriptResult == -1) {//模块失败返回
            listener.onLoadBundleResult(false);
        } else if (loadScriptResult == 0) {
            //模块第一次加载初始化
            rnLoadBundleListenerMap.put(key, listener);
            listenerBundleNameMap.put(key, bundleName);
        } else if (loadScriptResult == 1) {
            //模块之前已加载
            if (bundleLoadSuccessSet.contains(bundleName)) {//再点击已经加载的模块
                listener.onLoadBundleResult(true);
            } else { //模块的bundleName 没有加载完成，把模块加入回调集合中等待加载完成后回调
                rnLoadBundleListenerMap.put(key, listener);
                listenerBundleNameMap.put(key, bundleName);
            }
        }
    }

    /**
     * The all-bundles check runs before this bundle is marked complete. Every key waiting for
     * bundleName is notified once and removed; ConcurrentHashMap allows removal while iterating.
     */
    public synchronized static void loadJSBundleResult(String bundleName) {
        loadJSBundleCallback(bundleName);
        bundleLoadSuccessSet.add(bundleName);
        for (String key : rnLoadBundleListenerMap.keySet()) {
            // Empty keys are skipped and only keys mapped to this bundle name are notified; their
            // entries in listenerBundleNameMap stay.
            if (!TextUtils.isEmpty(key) && StringUtil.equals(bundleName, listenerBundleNameMap.get(key))) {
                RNLoadBundleListener listener = rnLoadBundleListenerMap.get(key);
                if (null != listener) {
                    listener.onLoadBundleResult(true);
                    rnLoadBundleListenerMap.remove(key);
                }
            }
        }
    }

    public static void loadJSBundleCallback(String bundleName) {
        L.v(TAG + "loadJSBundleCallback: " + bundleName);
        // Names not tracked by the current loadAllJSBundle, such as main, common or any name after
        // a clear, are ignored.
        if (!loadBundleResultMap.containsKey(bundleName)) {
            return;
        }
        loadBundleResultMap.put(bundleName, true);
        // For example, with {a: true, b: false} the loop returns early; once b is reported, all
        // values are true and the listener fires.
        for (Boolean value : loadBundleResultMap.values()) {
            if (!value) {
                return;
            }
        }
        if (null != loadAllBundleListener) {
            L.v(TAG + "loadAllBundle success");
            loadAllBundleListener.onLoadBundleResult(true);
            loadBundleResultMap.clear();
        }
    }

    /**
     * 加载所有模块的JS，main和common以外的模块都加载完成后回调loadAllBundleListener
     *
     * @param rnBundleInfos         要加载的bundle信息
     * @param loadAllBundleListener 全部加载完成监听
     */
    public static void loadAllJSBundle(ReactInstanceManager reactInstanceManager, List<RNBundleInfo> rnBundleInfos,
                                       RNLoadBundleListener loadAllBundleListener) {
        // A missing manager or an empty list reports failure at once without touching the stored
        // listener.
        if (null == reactInstanceManager || null == rnBundleInfos || rnBundleInfos.size() == 0) {
            loadAllBundleListener.onLoadBundleResult(false);
            return;
        }
        RNLoadScriptUtil.loadAllBundleListener = loadAllBundleListener;
        loadBundleResultMap.clear();
        for (RNBundleInfo rnBundleInfo : rnBundleInfos) {
            // Main and common are left out of tracking, so their load never holds back the
            // all-bundles callback.
            if (!StringUtil.equals(rnBundleInfo.getName(), RNBundleManager.MAIN_MODULE_NAME)
                    && !StringUtil.equals(rnBundleInfo.getName(), RNBundleManager.COMMON_MODULE_NAME)
                ) {
                loadBundleResultMap.put(rnBundleInfo.getName(), false);
            }
        }
        for (RNBundleInfo rnBundleInfo : rnBundleInfos) {
            // A failed load reports false; a bundle that ran before counts as complete at once, the
            // others complete when loadJSBundleResult is called for their name.
            int loadScriptResult = loadJSBundleFromFile(reactInstanceManager, rnBundleInfo.getJsLocalPath());
            // The first failure aborts the rest of the list; files already run stay recorded in
            // jsBundleLoadFileSet.
            if (loadScriptResult == -1) {
                loadBundleResultMap.clear();
                loadAllBundleListener.onLoadBundleResult(false);
                return;
            } else if (loadScriptResult == 1 && bundleLoadSuccessSet.contains(rnBundleInfo.getName())) {
                loadJSBundleCallback(rnBundleInfo.getName());
            }
        }
    }

    public static void cleanJSLoadFile() {
        jsBundleLoadFileSet.clear();
    }

    /**
     * 加载JS文件，只有加载RN功能模块的bundle 才需要加载文件
     *
     * @param jsPath js文件路径，assets:// 开头的从assets加载
     * @return -1:  加载失败，0：第一次加载js文件， 1：js文件之前已经加载过了
     */
    private synchronized static int loadJSBundleFromFile(ReactInstanceManager reactInstanceManager, String jsPath) {
        // Starts at -1, so any exception below makes the method return failure.
        int loadScriptResult = -1;
        if (reactInstanceManager == null || TextUtils.isEmpty(jsPath)) {
            return loadScriptResult;
        }
        try {
            // Tracking is by path, not by bundle name, so the same file under two names runs once.
            if (jsBundleLoadFileSet.contains(jsPath)) {
                loadScriptResult = 1;//上次已经加载过了，直接打开
                return loadScriptResult;
            }
            if (jsPath.startsWith("assets://")) {
                JSBundleLoader.createAssetLoader(BMApplication.getInstance(), jsPath, false)
                    .loadScript(reactInstanceManager.getCurrentReactContext().getCatalystInstance());
            } else {
                JSBundleLoader.createFileLoader(jsPath)
                    .loadScript(reactInstanceManager.getCurrentReactContext().getCatalystInstance());
            }
            // The path is recorded only after loadScript returns normally, so a path that threw
            // can be run again later.
            jsBundleLoadFileSet.add(jsPath);
            loadScriptResult = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadScriptResult;
    }

}

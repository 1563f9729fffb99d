/*
 * Compares the SHA-1 of each running module with a server answer, downloads the modules that need
 * it as full archives or diff patches, checks each file by SHA-1, and then copies the whole
 * download folder into the running bundle folder. checkBundleUpdate builds the module list, and
 * prepareDownloadModuleinfos resets the counters and sets the target paths. downloadBundle then
 * starts one call per module, and every callback ends in handleDownloaded, which counts results
 * and acts once, on the first failure or when all modules succeed. The counters, the call list and
 * the completion flag are state shared by these steps. A listener set through UpdateBinder decides
 * whether the new bundle is applied at once or only recorded.
 */
package com.talnonia.android.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.talnonia.android.api.BundleApi;
import com.talnonia.android.api.DownloadResponseHandler;
import com.talnonia.android.api.JsonResponseHandler;
import com.talnonia.android.api.base.HttpUtil;
import com.talnonia.android.bean.DownloadBundleInfo;
import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.bean.SavedDownloadInfo;
import com.talnonia.android.util.FileUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.StatisticUtil;
import com.talnonia.android.util.StringUtil;
import com.google.gson.Gson;
import com.lebbay.utils.PatchUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * bundle 更新服务
 */
public class UpdateBundleService extends Service {
    private static final String TAG = UpdateBundleService.class.getSimpleName() + "=====>";
    /**
     * Set to true only by removeAllDownloadTasks and reset by prepareDownloadModuleinfos. While it
     * is true, handleDownloaded returns early, so the failure path or the success path runs at
     * most once per round.
     */
    private boolean mDownloadComplete; //是否下载完成, 如果一个下载失败, 删除后直接返回 true
    /**
     * When null, onDownloadResult and onDownloadHandleResult drop their results. A successful
     * round is then saved through BundleInfoUtils instead of being applied.
     */
    private RNBundleManager.OnRequestBundleListener mOnRequestBundleListener;
    /**
     * Holds the calls started in the current round so removeAllDownloadTasks can cancel any still
     * running. A new list is created at the start of each round.
     */
    private List<Call> mCallList;
    /**
     * Counts successes. It is compared with mDownloadTotalNum in handleDownloaded, and the round
     * finishes when they are equal.
     */
    private int mDownloadSuccNum;
    /**
     * A value above zero sends handleDownloaded into the abort path, whatever the success count
     * is.
     */
    private int mDownloadFailNum;
    /**
     * Set to the number of modules chosen for download before any call starts.
     */
    private int mDownloadTotalNum;
    private Context mContext;


    /**
     * 开启服务  绑定 client 到服务
     */
    public static void startAndBind(Context context, ServiceConnection serviceConnection) {
        // Starting the service before binding keeps it alive after the client unbinds, until
        // stopSelf or stop is called. BIND_AUTO_CREATE creates it if it is not running yet.
        Intent intent = new Intent(context, UpdateBundleService.class);
        context.startService(intent);    // 开启服务
        context.bindService(intent, serviceConnection, BIND_AUTO_CREATE);   // 绑定服务
    }

    public static void stop(Context context){
        Intent intent = new Intent(context, UpdateBundleService.class);
        context.stopService(intent);
    }

    /**
     * 解绑
     */
    public static void unBind(Context context, ServiceConnection connection) {
        // A null connection is ignored. Any exception thrown by unbindService, for example for a
        // connection that is not bound, is caught and discarded.
        if (null == connection) return;
        try {
            context.unbindService(connection); // 解绑
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        L.v(TAG, "onBind");

        // Every bind starts a new update check before the binder is returned. Results reported
        // while the client has not yet set a listener are dropped by onDownloadResult.
        checkBundleUpdate();
        return new UpdateBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        L.v(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for the download folder lookups made through FileUtil during a round.
        mContext = this;
        L.v(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.v(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        L.v(TAG, "onDestroy");
        super.onDestroy();
    }

    @SuppressWarnings("WeakerAccess")
    public void setOnRequestBundleListener(RNBundleManager.OnRequestBundleListener onRequestBundleListener) {
        mOnRequestBundleListener = onRequestBundleListener;
    }

    private void removeOnRequestBundleListener() {
        mOnRequestBundleListener = null;
    }

    /**
     * Forwards the overall download outcome only when a listener is set; otherwise it does
     * nothing.
     */
    private void onDownloadResult(boolean result) {
        if (mOnRequestBundleListener != null) {
            mOnRequestBundleListener.onDownloadResult(result);
        }
    }

    /**
     * Forwards whether applying the new bundle worked. It is called only from useNewBundle.
     */
    private void onDownloadHandleResult(boolean result) {
        if (mOnRequestBundleListener != null) {
            mOnRequestBundleListener.onDownloadHandleResult(result);
        }
    }

    /**
     * 检测更新
     */
    public void checkBundleUpdate() {

        // The map is keyed by module name. If it is null or empty, false is reported at once and
        // no request is sent.
        Map<String, String> localSha1Map = BundleInfoUtils.getLocalModulesSha1();
        if (localSha1Map == null || localSha1Map.isEmpty()) {
            L.v(TAG, "没有查询到正在运行的bundle信息====>" + localSha1Map);
            onDownloadResult(false);
            return;
        }
        BundleApi bundleApi = new BundleApi();
        // The response map is keyed by the same module names. Each entry decides whether that
        // module is skipped, patched or fully downloaded.
        bundleApi.requestBundle(localSha1Map, new JsonResponseHandler<Map<String, DownloadBundleInfo>>() {

            @Override
            public void onSuccess(int statusCode, Map<String, DownloadBundleInfo> result, Map<String, List<String>> headers) {
                super.onSuccess(statusCode, result, headers);
                if (result == null || result.isEmpty()) {
                    L.v(TAG, "获取更新信息不正确====>" + result);
                    onDownloadResult(false);
                    return;
                }
                L.v(TAG, "更新信息====>" + result.toString());

                List<RNBundleInfo> downloadModuleInfos = new ArrayList<>();
                String maxMainVer = null;
                for (String key : result.keySet()) {
                    // Can be null when the server lists a module that is not in the local map.
                    String sha1 = localSha1Map.get(key);
                    DownloadBundleInfo value = result.get(key);
                    if (value == null) {
                        continue;
                    }
                    RNBundleInfo rnBundleInfo = new RNBundleInfo();
                    String mainVer = value.getMain_version();

                    // Keeps only modules whose main version is above the local one. For example,
                    // with a local version of 12, a remote "12" is skipped and a remote "13"
                    // continues.
                    if (StringUtil.parseLong(mainVer) <= BundleInfoUtils.getLocalMainVersion()) {
                        L.v(TAG, key + " 下载模块儿版本小于本地版本====" + "不需要下载");
                        continue;
                    }

                    if (value.isUnAvailable()) {
                        L.v(TAG, key + "当前模块儿不可用====" + "不需要下载");
                        continue;
                    }
                    // Tracks the highest main version among modules that pass the version and
                    // availability checks. This runs before the diff and SHA-1 test, so a module
                    // that is later not added can still raise it.
                    if (TextUtils.isEmpty(maxMainVer) || StringUtil.parseLong(mainVer) > StringUtil.parseLong(maxMainVer)) {
                        maxMainVer = mainVer;
                    }
                    rnBundleInfo.setName(key)
                            .setCheckCode(value.getCheck_code())
                            .setMainVersion(value.getMain_version());
                    //判断是否有 diff 文件
                    if (value.hasDiff()) {
                        // For a patch, the URL points to the diff file. OldSha1 is the base check
                        // code the patch expects, and DiffSha1 is the SHA-1 of the diff file
                        // itself. downloadBundle checks both.
                        DownloadBundleInfo.DiffInfo diffInfo = value.getDiff_info();
                        rnBundleInfo.setRemoteSourceUrl(diffInfo.getUrl())
                                .setOldSha1(diffInfo.getBaseCheckCode())
                                .setDiffSha1(diffInfo.getCheckCode());
                        downloadModuleInfos.add(rnBundleInfo);
                    } else if (!StringUtil.equals(sha1, value.getCheck_code())) {
                        rnBundleInfo.setRemoteSourceUrl(value.getUrl())
                                .setOldSha1(null)
                                .setDiffSha1(value.getCheck_code());
                        downloadModuleInfos.add(rnBundleInfo);
                    }
                }
                // Gives every chosen module the same highest version. For example, modules at 13
                // and 15 both carry 15, and the last module's value is what handleDownloaded
                // records or applies.
                for (RNBundleInfo moduleInfo : downloadModuleInfos) {
                    moduleInfo.setMainVersion(maxMainVer);
                }
                L.v(TAG, "筛选模块儿信息====>\n" + downloadModuleInfos.toString());
                prepareDownloadModuleinfos(downloadModuleInfos);
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable error) {
                super.onFailure(statusCode, responseString, error);
                L.v(TAG, "热跟数据请求失败====>\n" + "运行本地文件");
                onDownloadResult(false);
                StatisticUtil.track("android_hotfix_request_failed", null);
            }
        });

    }

    private void prepareDownloadModuleinfos(final List<RNBundleInfo> downloadModuleinfos) {
        // An empty list means the server offered nothing newer, so false is reported and no
        // download folder is touched.
        if (downloadModuleinfos == null || downloadModuleinfos.isEmpty()) {
            L.v(TAG, "bundle信息解析成功====>" + " 但是没有模块儿需要更新");
            onDownloadResult(false);
            return;
        }

        L.v(TAG, "bundle信息解析成功====>" + downloadModuleinfos);
        // 清除将下载的文件夹信息
        deleteDownloadDirs();

        // The counters are reset before the first call starts, because callbacks from this round
        // compare against them.
        mDownloadTotalNum = downloadModuleinfos.size();
        mDownloadSuccNum = 0;
        mDownloadFailNum = 0;

        mCallList = new ArrayList<>();
        mDownloadComplete = false;
        for (RNBundleInfo info : downloadModuleinfos) {

            // A download is full when DiffSha1 equals CheckCode, as set in checkBundleUpdate. A
            // full file is stored as the module name plus ".zip", and a patch keeps the last path
            // segment of its URL.
            boolean isFullDownload = StringUtil.equals(info.getDiffSha1(), info.getCheckCode());
            //如果是全量下载,重新命名为 模块儿名字的 zip , 如果不是全量下载 就用 diff包的名字
            String url = info.getRemoteSourceUrl();
            Uri uri = Uri.parse(url);
            String lastPathSegment = uri.getLastPathSegment();
            File file = FileUtil.getModuleDownloadFileDir(mContext, info.getName());
            String name = isFullDownload ? info.getName() + ".zip" : lastPathSegment;
            // For example, a full download of module "home" goes to "home.zip" inside the download
            // folder returned for "home".
            String sourceDownloadPath = new File(file, name).getAbsolutePath();
            info.setSourceDownloadPath(sourceDownloadPath);
            // Each download's Call is added to mCallList inside downloadBundle.
            downloadBundle(info);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void downloadBundle(final RNBundleInfo remoteModuleInfo) {
        final String sourceUrl = remoteModuleInfo.getRemoteSourceUrl();
        final String sourceDownloadPath = remoteModuleInfo.getSourceDownloadPath();
        final String remoteMainCode = remoteModuleInfo.getMainVersionStr();
        L.v(TAG, "准备下载===" + sourceUrl + "==到文件==" + sourceDownloadPath);
        HashMap<String, String> headers = new HashMap<>();
        // Sends a fixed Authorization value with every bundle download.
        headers.put("Authorization", "no_need");

        // The handler writes to sourceDownloadPath. onSuccess reads the file back from that same
        // path rather than from the file argument.
        Call call = HttpUtil.getInstance().download(sourceUrl,
                headers,
                // 接口访问的响应监听
                new DownloadResponseHandler(sourceDownloadPath) {
                    @Override
                    public void onSuccess(int statusCode, File file, Map<String, List<String>> headers) {
                        super.onSuccess(statusCode, file, headers);
                        // 下载回来的文件
                        L.v(TAG, "下载成功====>" + sourceDownloadPath);
                        File downloadFile = new File(sourceDownloadPath);
                        String downloadFileSha1 = FileUtil.getFileSha1(downloadFile);
                        String diffSha1 = remoteModuleInfo.getDiffSha1();
                        String bundleSha1 = remoteModuleInfo.getCheckCode();

                        // A download counts only if the file exists and its SHA-1 equals DiffSha1.
                        // Any mismatch is counted as a failure.
                        if (downloadFile.exists() && StringUtil.equals(downloadFileSha1, diffSha1)) {
                            L.v(TAG, "diff文件校验成功====>" + sourceDownloadPath);
                            L.v(TAG, "bundle-sha1====>" + bundleSha1 + "====diff-sha1====>" + diffSha1 + "====" + StringUtil.equals(diffSha1, bundleSha1));
                            // For a full archive, the module info is stored as JSON under
                            // MODULE_KEY_NAME in the same folder, and the module counts as a
                            // success.
                            if (StringUtil.equals(diffSha1, bundleSha1)) {
                                L.v(TAG, "diff-sha1==bundle-sah1 , 下发文件为全量包");
                                Gson gson = new Gson();
                                String json = gson.toJson(remoteModuleInfo);
                                //存储当前模块儿信息
                                FileUtil.writeFile(new File(downloadFile.getParent(), RNBundleManager.MODULE_KEY_NAME), json, false);

                                downloadedSucc(remoteMainCode);
                            } else {
                                L.v(TAG, "diff-sha1 != bundle-sah1 , 下发文件为补丁");
                                //合成代码
                                List<RNBundleInfo> localModuleInfoList = BundleInfoUtils.getLocalModuleInfoList();
                                if (localModuleInfoList == null || localModuleInfoList.isEmpty()) {
                                    downloadedFail(remoteMainCode);
                                    return;
                                }
                                // 没有找到同名的本地模块儿时也按成功处理
                                boolean combineSucc = true;
                                L.v(TAG, "读取本地保存的modules信息");
                                // Only the first local module whose name matches is processed;
                                // both branches below leave the loop after it.
                                for (RNBundleInfo item : localModuleInfoList) {
                                    String localName = item.getName();
                                    String remoteName = remoteModuleInfo.getName();
                                    if (TextUtils.equals(localName, remoteName)) {
                                        L.v(TAG, "开始处理合并" + item.getName() + "模块儿");

                                        String bundleLocalPath = item.getBundleLocalPath();
                                        File bundleFile = new File(bundleLocalPath);
                                        // The running bundle is copied into this module's download
                                        // folder under its own file name, and the patch output
                                        // goes to that name plus ".temp". The running file itself
                                        // is only read.
                                        File bundleCopyFile = new File(downloadFile.getParentFile(), bundleFile.getName());
                                        String bundleCopyPath = bundleCopyFile.getAbsolutePath();

                                        File newPatchFile = new File(downloadFile.getParentFile(), new File(bundleLocalPath).getName() + ".temp");
                                        String newPatchPath = newPatchFile.getAbsolutePath();

                                        FileUtil.copyFile(bundleLocalPath, bundleCopyPath);
                                        L.v(TAG, "zip文件从==" + bundleLocalPath + "====>复制到====>" + bundleCopyPath);
                                        // The patch step receives the base copy, the output path
                                        // and the downloaded diff, in that order.
                                        PatchUtil.patch(bundleCopyPath, newPatchPath, downloadFile.getAbsolutePath());

                                        // The result is accepted only if the local check code is
                                        // the base the patch expects and the patched file's SHA-1
                                        // equals the target check code. Otherwise the loop stops
                                        // and the module counts as failed.
                                        if (StringUtil.equals(item.getCheckCode(), remoteModuleInfo.getOldSha1()) && StringUtil.equals(FileUtil.getFileSha1(new File(newPatchPath)), remoteModuleInfo.getCheckCode())) {
                                            L.v(TAG, bundleCopyPath + "+++++" + downloadFile.getAbsolutePath() + "==合成===>" + newPatchPath);
                                            // On success the diff and the old copy are deleted,
                                            // and the temp result is copied back to the bundle's
                                            // file name. For example, "index.zip.temp" becomes
                                            // "index.zip", which sits next to the module JSON.
                                            FileUtil.deleteFile(downloadFile.getAbsolutePath());
                                            L.v(TAG, "删除 资源====>" + downloadFile.getAbsolutePath());
                                            FileUtil.deleteFile(bundleCopyPath);

                                            L.v(TAG, "删除 复制文件====>" + bundleCopyPath);
                                            FileUtil.copyFile(newPatchPath, bundleCopyPath);
                                            L.v(TAG, newPatchPath + "==改名为==" + bundleCopyPath);

                                            FileUtil.deleteFile(newPatchPath);
                                            L.v(TAG, "删除合成文件==" + newPatchPath);
                                            Gson gson = new Gson();
                                            String json = gson.toJson(remoteModuleInfo);
                                            //存储当前模块儿信息
                                            FileUtil.writeFile(new File(downloadFile.getParent(), RNBundleManager.MODULE_KEY_NAME), json, false);
                                        } else {
                                            L.v(TAG, "文件合成失败");
                                            combineSucc = false;
                                            break;
                                        }
                                        break;
                                    }
                                }
                                if (combineSucc) {
                                    downloadedSucc(remoteMainCode);
                                } else {
                                    downloadedFail(remoteMainCode);
                                }
                            }
                        } else {
                            L.v(TAG, "diff文件校验失败,可能是下载失败====>" + sourceDownloadPath);
                            downloadedFail(remoteMainCode);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString, Throwable error) {
                        super.onFailure(statusCode, responseString, error);
                        L.v(TAG, "下载失败===" + sourceUrl + "==到文件==" + sourceDownloadPath);
                        // Every transport failure counts toward mDownloadFailNum, which aborts the
                        // whole round.
                        error.printStackTrace();

                        downloadedFail(remoteMainCode);
                    }
                });
        // Recorded so a failure in another module can cancel this call.
        mCallList.add(call);

    }

    /**
     * Every successful module ends here, so the counters stay in step with the callbacks.
     */
    private void downloadedSucc(String remoteMainCode) {
        mDownloadSuccNum++;
        handleDownloaded(remoteMainCode);
    }

    /**
     * Every failed module ends here, including patch and SHA-1 check failures.
     */
    private void downloadedFail(String remoteMainCode) {
        mDownloadFailNum++;
        handleDownloaded(remoteMainCode);
    }

    private void handleDownloaded(String remoteMainCode) {
        //有一个下载失败就直接终止
        if (mDownloadFailNum > 0) {
            if (mDownloadComplete) {
                return;
            }
            L.v(TAG, "出现下载失败情况,立即终止所有下载");

            StatisticUtil.track("android_hotfix_download_failed", null);
            deleteDownloadDirs();
            removeAllDownloadTasks();

            onDownloadResult(false);
            stopSelf();
        } else if (mDownloadTotalNum == mDownloadSuccNum) {
            if (mDownloadComplete) {
                return;
            }
            removeAllDownloadTasks();
            L.v(TAG, "模块儿全部下载成功");
            // The first local module's paths are used to locate the running folders. A missing
            // list or missing files reports false, clears the download folder and stops.
            List<RNBundleInfo> localModuleInfoList = BundleInfoUtils.getLocalModuleInfoList();
            if (localModuleInfoList == null || localModuleInfoList.isEmpty()) {
                onDownloadResult(false);
                deleteDownloadDirs();
                stopSelf();
                return;
            }
            String bundleLocalPath = localModuleInfoList.get(0).getBundleLocalPath();
            if (TextUtils.isEmpty(bundleLocalPath) || !new File(bundleLocalPath).exists()) {
                onDownloadResult(false);
                deleteDownloadDirs();
                stopSelf();
                return;
            }
            String jsLocalPath = localModuleInfoList.get(0).getJsLocalPath();
            if (TextUtils.isEmpty(jsLocalPath) || !new File(jsLocalPath).exists()) {
                onDownloadResult(false);
                deleteDownloadDirs();
                stopSelf();
                return;
            }
            // True is reported as soon as the paths are confirmed, before the files are copied or
            // applied.
            onDownloadResult(true);

            // The folder holding the running JS file becomes the root passed on for applying or
            // saving.
            File bundleCopyDirectory = new File(jsLocalPath).getParentFile();

            // The grandparent of the bundle file receives the download. For example, a bundle at
            // /a/zips/home/index.zip gives /a/zips.
            File sourceBundleFileDir = new File(bundleLocalPath).getParentFile().getParentFile();
            File bundleDownloadFileDir = FileUtil.getBundleDownloadFileDir(mContext);
            //将指定文件夹下面的所有文件覆盖到另一个文件夹
            File[] files = bundleDownloadFileDir.listFiles();
            for (File file : files) {

                File targetFile = new File(sourceBundleFileDir, file.getName());
                FileUtil.copyFile(file.getAbsolutePath(), targetFile.getAbsolutePath());

                L.v(TAG, "将下载文件夹==" + file.getAbsolutePath() + "==复制到==" + targetFile.getAbsolutePath());
            }

            L.v(TAG, "download文件夹底下的所有文件以及文件夹全部copy到运行的 zips 文件夹");
            // The download folder is cleared after the copy, so the next round starts empty.
            deleteDownloadDirs();

            //没有监听时将下载信息保存下来, 否则直接使用新的 bundle
            if (mOnRequestBundleListener == null) {
                // The SHA-1 map of the running folder, both folders and the remote main version
                // are saved through BundleInfoUtils for a later launch to use.
                HashMap<String, String> bundleMap = new HashMap<>();
                FileUtil.getFilesSha1(sourceBundleFileDir, bundleMap);
                SavedDownloadInfo savedDownloadInfo = new SavedDownloadInfo(bundleMap, sourceBundleFileDir.getAbsolutePath(), bundleCopyDirectory.getAbsolutePath(), remoteMainCode);
                BundleInfoUtils.saveDownloadInfo(savedDownloadInfo);
                L.v(TAG, "首页已经跳过===============>" + "存储下载信息====>");
            } else {
                useNewBundle(this, sourceBundleFileDir, bundleCopyDirectory, remoteMainCode);
            }
            // The service stops after a full success, whether the bundle was applied or only
            // saved.
            stopSelf();
        } else {
            L.v(TAG, "总共下载成功 --" + mDownloadSuccNum + " / " + mDownloadTotalNum + "-- 个模块儿");
        }
    }

    /**
     * Any exception from RNBundleManager.useNewBundle reports false to the listener and returns
     * false. Otherwise true is reported and tracked.
     */
    private boolean useNewBundle(Context context, File copyDownloadFile, File reactNativeRootDirectory, String remoteNewCode) {
        try {
            RNBundleManager.useNewBundle(context, copyDownloadFile, reactNativeRootDirectory, remoteNewCode);
            onDownloadHandleResult(true);
            L.v(TAG, "热更新===============>" + "复制解压下载文件到运行目录成功");
            StatisticUtil.track("android_hotfix_did_use_in_launch", null);
            return true;
        } catch (Exception e) {
            onDownloadHandleResult(false);
            L.v(TAG, "热更新===============>" + "复制解压下载文件到运行目录失败");
        }
        return false;
    }

    /**
     * Deletes the whole bundle download folder, including every module's subfolder, whether a
     * round failed or finished.
     */
    private void deleteDownloadDirs() {
        L.v(TAG, "完全删除下载数据");

        File bundleDownloadFileDir = FileUtil.getBundleDownloadFileDir(mContext);
        FileUtil.deleteFile(bundleDownloadFileDir.getAbsolutePath());
    }

    private void removeAllDownloadTasks() {
        // The flag is set before cancelling, so callbacks that arrive during or after cancellation
        // return early in handleDownloaded.
        mDownloadComplete = true;
        for (Call call : mCallList) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
    }

    /**
     * Handed to bound clients. It holds only a weak reference, so it does not keep the service
     * alive, and its calls do nothing once the service is gone.
     */
    public static class UpdateBinder extends Binder {

        private final WeakReference<UpdateBundleService> mReference;

        public UpdateBinder(UpdateBundleService updateBundleService) {
            mReference = new WeakReference<>(updateBundleService);

        }

        /**
         * Lets a bound client attach the listener that decides whether a finished download is
         * applied right away.
         */
        public void setOnRequestBundleListener(RNBundleManager.OnRequestBundleListener onRequestBundleListener) {
            UpdateBundleService updateBundleService = mReference.get();
            if (null != updateBundleService) {
                updateBundleService.setOnRequestBundleListener(onRequestBundleListener);
            }
        }

        /**
         * Detaching means a later successful round is saved rather than applied.
         */
        public void removeOnRequestBundleListener() {
            UpdateBundleService updateBundleService = mReference.get();
            if (null != updateBundleService) {
                updateBundleService.removeOnRequestBundleListener();
            }
        }

    }
}

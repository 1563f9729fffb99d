/*
 * Keeps the React Native script bundles on local storage in step with the zipped modules shipped
 * in the APK assets or fetched by a download. checkLocalBundles and getMainBundleInfo first ask
 * checkLocalAndAssetsBundleInfo whether the stored module list is still valid and current. When it
 * is not, copyZipsToLocal picks the download or the assets as source and hands the zip folder to
 * useNewBundle, which unzips each module, renames its script, copies it into the script folder and
 * saves the verified list. That saved list, read through BundleInfoUtils, is the shared state
 * every lookup here reads, and copyZipsToLocal clears it before rebuilding.
 */
package com.talnonia.android.manager;

import android.content.Context;
import android.text.TextUtils;

import com.talnonia.android.base.Config;
import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.FileUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.StatisticUtil;
import com.talnonia.android.util.StringUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * RN Bundle管理
 */
public class RNBundleManager {

    /**
     * Asset folder copied into the local zip folder, where useNewBundle treats each subfolder as
     * one module.
     */
    private static final String RN_BUNDLE_ASSETS_PATH = "rn_bundle";
    public static final String BUNDLE_FILE_NAME_SUFFIX = ".jsbundle";
    /**
     * Name of the JSON file kept beside each module zip and parsed into RNBundleInfo.
     */
    public static final String MODULE_KEY_NAME = "module";
    public static final String MAIN_VERSION_FILE_NAME = "version";
    public static final String MAIN_MODULE_NAME = "main";

    public static final String COMMON_MODULE_NAME = "common";

    /**
     * Chooses between the bundle_dev and .bundle base folders, so debug and release builds keep
     * their bundles apart.
     */
    public static final boolean isDebug = Config.isDebug;

    /**
     * Cache filled by getMainBundleInfo; null until that runs, or when no main module is stored.
     */
    public static RNBundleInfo mainBundleInfo = null;

    private static final String TAG = "RNBundleManager=====> ";

    /**
     * 获取打包的BundleScript的path
     */
    private static String getBundleFolderPath(String subPath) {
        String bundleScriptFolderPath = FileUtil.getExternalFilesDir((isDebug ? "bundle_dev" : ".bundle"));
        if (!TextUtils.isEmpty(subPath)) {
            // subPath is appended to the base as given and a trailing separator is forced, so
            // callers can add file or folder names directly; the folder is created on every call,
            // so each path getter also makes sure it exists.
            bundleScriptFolderPath += subPath;
            if (!bundleScriptFolderPath.endsWith(File.separator)) {
                bundleScriptFolderPath += File.separator;
            }
        }
        FileUtil.createDir(bundleScriptFolderPath);

        return bundleScriptFolderPath;
    }

    public static String getBundleScriptFolderPath() {
        String subFolderStr = "bundleScript";

        String versionName = CommonUtil.getVersionName();
        int versionCode = CommonUtil.getVersionCode();
        // The app version goes into the folder name, e.g. versionName 2.3.0 and code 230 give
        // bundleScript-2.3.0-230, so each installed version gets its own script folder and
        // deleteNotCurVersionBundleScript can remove the others.
        subFolderStr += "-" + versionName + "-" + versionCode;

        return getBundleFolderPath(subFolderStr);
    }

    private static String getBundleCacheFolderPath() {
        return getBundleFolderPath("bundleCache");
    }

    /**
     * JS package的名字
     */
    public static String getBundleName(String moduleName) {
        return moduleName + BUNDLE_FILE_NAME_SUFFIX;
    }


    /**
     * 检测Assets目录下面的打包的bundle文件是否需要拷贝到本地
     */
    public static RNBundleInfo getMainBundleInfo(Context context) {
        // Code 1 means the stored modules passed their checks and are current; any other code
        // forces a rebuild that may retry once.
        boolean useLocalBundle = checkLocalAndAssetsBundleInfo(context) == 1;
        //  可能存在本地文件损坏的情况  此方法如果返回了文件损坏的结果  则会重新解压一次assets中的zip到本地
        //  如果此时已经是第二次对比 则不需要在此方法里再尝试解压一次zip
        //  所以此处只有laststate = 1 的时候不需要重新解压
        if (!useLocalBundle)
            copyZipsToLocal(context , true);

        // Read back from the saved list, so this is null when the rebuild failed and no main
        // module was recorded.
        mainBundleInfo = getBundleInfoByModuleName(MAIN_MODULE_NAME);

        return mainBundleInfo;
    }

    /**
     * 检查本地bundle
     * 如果安装包更新了 需要把assets中的文件复制到本地
     */
    public static void checkLocalBundles(Context context, OnCheckLocalBundleListener listener) {
        // The check and copy run on the io scheduler because both touch the file system; the
        // result is delivered on the main thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s -> {
                    boolean useLocalBundle = checkLocalAndAssetsBundleInfo(context) == 1;
                    if (useLocalBundle) {
                        return true;
                    }

                    // copyZipsToLocal already retries once internally; code 1 means useNewBundle
                    // verified and saved every module.
                    boolean lastState = copyZipsToLocal(context , true) == 1;

                    if (lastState) {
                        // getMainBundleInfo runs the check again on the freshly saved list and
                        // returns the main module, whose checkFileSha1 result is the final answer;
                        // a null main entry throws here, which sends the error callback below and
                        // also reports false.
                        return getMainBundleInfo(context).checkFileSha1();
                    }
                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result) {
                        L.v(TAG, "复制assets到本地成功-->从服务端获取更新文件");
                        listener.onCheckLocalBundle(true);
                    } else {
                        L.v(TAG, "复制assets到本地失败-->请检查代码,不能运行");
                        listener.onCheckLocalBundle(false);
                    }
                }, result -> {
                    L.v(TAG, "复制assets到本地出现异常-->请检查代码,不能运行");
                    result.printStackTrace();
                    listener.onCheckLocalBundle(false);
                });
    }

    /**
     * Receives true when the local bundles can be used, always on the main thread.
     */
    public interface OnCheckLocalBundleListener {
        void onCheckLocalBundle(boolean useLocal);
    }


    /**
     * Returns 1 when the stored module list can be used as it is and 2 when it must be rebuilt;
     * every failure, including exceptions such as an unreadable assets module file, ends in 2.
     */
    private static int checkLocalAndAssetsBundleInfo(Context context) {
        try {
            List<RNBundleInfo> localModuleInfoList = BundleInfoUtils.getLocalModuleInfoList();

            // 首次进入app
            if (null == localModuleInfoList || localModuleInfoList.isEmpty()) {
                L.v(TAG, "本地不存在版本信息");
                return 2;
            }
            L.v(TAG, "本地存在版本信息");

            //  校验zip文件是否完整 本地是否有完整的js文件
            if (checkModuleInfos(localModuleInfoList)) {

                L.v(TAG, "所有模块儿校验成功====>");

                //  获取assets中的第一个main包中的版本信息
                RNBundleInfo firstAssetsMainBundleInfo = getFirstAssetsMainBundleInfo(context);

                //  这个版本可能是download的是的版本 也可能是assets解压的
                long localMainVersion = BundleInfoUtils.getLocalMainVersion();
                L.v(TAG, "本地保存的包的版本===> "+localMainVersion + " ====assets中的主包版本===> "+firstAssetsMainBundleInfo.getMainVersion()+" ====download中的主包版本===> "+BundleInfoUtils.getDownloadMainVersion());

                // Either a newer download or newer APK assets force a rebuild, e.g. local 5,
                // assets 6 and download 0 give 2, so the caller copies from the newer source.
                if(
                        BundleInfoUtils.getDownloadMainVersion() > localMainVersion ||
                        firstAssetsMainBundleInfo.getMainVersion() > localMainVersion
                        ){
                    L.v(TAG, "download > local || assets > local");
                    return 2;
                }

                L.v(TAG, "本地信息是最新的,不需要覆盖");
                return 1;
            } else {

                L.v(TAG, "本地模块儿校验失败");

                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.v(TAG, "本地信息解析失败");
            return 2;
        }
    }


    /**
     * Looks one level into the assets bundle folder for a subfolder holding the module file and
     * parses it; returns null for no subfolders, no module file, empty JSON or any exception.
     */
    private static RNBundleInfo getFirstAssetsMainBundleInfo(Context context) {
        try {
            String[] fileNameList = context.getAssets().list(RN_BUNDLE_ASSETS_PATH);
            if (null == fileNameList || fileNameList.length == 0) {
                return null;
            }
            L.v(TAG, "获取assets中所有的模块儿====>" + Arrays.asList(fileNameList));

            String moduleStr = null;
            // Every matching folder overwrites moduleStr, so the last matching folder in listing
            // order is the one parsed; the loop keeps walking the original array even though
            // fileNameList is reassigned inside it.
            for (String moduleFolderName : fileNameList) {
                String bundleParentDirPath = RN_BUNDLE_ASSETS_PATH + File.separator
                        + moduleFolderName;
                fileNameList = context.getAssets().list(bundleParentDirPath);
                if (null != fileNameList && Arrays.asList(fileNameList).contains(MODULE_KEY_NAME)) {
                    moduleStr = bundleParentDirPath + File.separator + MODULE_KEY_NAME;
                }
            }

            if (TextUtils.isEmpty(moduleStr)) {
                return null;
            }

            String moduleJson = FileUtil.readAssetsFile(context, moduleStr);
            if (TextUtils.isEmpty(moduleJson)) {
                return null;
            }
            return new Gson().fromJson(moduleJson, RNBundleInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            L.d(e.getMessage());
        }
        return null;
    }


    /**
     * 校验文件模块儿
     */
    public static boolean checkModuleInfos(List<RNBundleInfo> moduleInfos) {
        if (null == moduleInfos || moduleInfos.isEmpty()) {
            return false;
        }

        // -1 marks that no version has been seen yet; the first non-null entry sets the baseline
        // and each later one must match it, e.g. versions 5, 5, 6 fail on the third.
        long lastMainVersion = -1;
        for (RNBundleInfo info : moduleInfos) {
            // Null entries are skipped, so a non-empty list holding only nulls passes.
            if (null == info) {
                continue;
            }

            // One module failing its checkFileSha1 check fails the whole list at once.
            if (!info.checkFileSha1()) {
                L.v(TAG, "文件校验失败====>" + info.getName());
                return false;
            } else {
                L.v(TAG, "文件校验成功====>" + info.getName());
            }

            //  校验主版本号
            //  因为主包的文件对比主版本号  所以需校验所有模块的主版本号是否一致
            long mainVersion = info.getMainVersion();
            if (lastMainVersion != -1 && lastMainVersion != mainVersion) {
                L.v(TAG, "主版本号校验失败====>" + info.getName());
                return false;
            }

            lastMainVersion = mainVersion;
        }

        return true;
    }


    public static RNBundleInfo getBundleInfoByModuleName(String moduleName) {
        // Reads the saved list on each call and returns the first entry whose name matches; null
        // when nothing is saved or no name matches.
        List<RNBundleInfo> list = BundleInfoUtils.getLocalModuleInfoList();
        if (list != null) {
            for (RNBundleInfo info : list) {
                if (StringUtil.equals(info.getName(), moduleName)) return info;
            }
        }
        return null;
    }

    public static List<RNBundleInfo> getAllBundleInfo() {
        // Drops the main module and moves common to the front, e.g. main, a, common, b becomes
        // common, a, b.
        List<RNBundleInfo> result = new ArrayList<>(), list = BundleInfoUtils.getLocalModuleInfoList();
        RNBundleInfo commonInfo = null;
        for(RNBundleInfo info :list){
            if(StringUtil.equals(info.getName() , MAIN_MODULE_NAME))continue;
            if(StringUtil.equals(info.getName() , COMMON_MODULE_NAME)){
                commonInfo = info;
                continue;
            }
            result.add(info);
        }
        if(commonInfo != null)result.add(0 ,commonInfo);
        return result;
    }

    /**
     * 校验文件的完整性 此处比较对简单 如果有空文件 上次复制异常 可能无法检测出来
     *
     * @param scriptFolderPath
     */
    private static boolean checkBundleScriptFile(String scriptFolderPath) {
        // Compares the current folder listing with the one buildCheckScriptFile wrote earlier; an
        // empty or missing folder gives an empty listing and therefore false.
        String fileNameStr = getFolderFileNameStr(scriptFolderPath);

        String readFileNameStr = FileUtil.readFile(new File(scriptFolderPath, VERIFY_FILE_NAME));
        return (!TextUtils.isEmpty(fileNameStr) && fileNameStr.equals(readFileNameStr));
    }

    private static final String VERIFY_FILE_NAME = "localVerify";

    /**
     * 用于备份文件校验的校验文件
     *
     * @param scriptFolderPath
     */
    private static void buildCheckScriptFile(String scriptFolderPath) {

        // Overwrites localVerify with the current listing, so checkBundleScriptFile can later
        // notice files that were added or removed.
        String fileNameStr = getFolderFileNameStr(scriptFolderPath);
        if (!TextUtils.isEmpty(fileNameStr)) {
            File verifyFile = FileUtil.createFile(scriptFolderPath, VERIFY_FILE_NAME);
            FileUtil.writeFile(verifyFile, fileNameStr, false);
        }
    }

    /**
     * Builds a count-prefixed listing that leaves out the verify file, e.g. a.jsbundle, b and
     * localVerify give 2;a.jsbundle;b; in File.list order; a missing or empty folder, or an
     * exception, gives an empty string.
     */
    private static String getFolderFileNameStr(String path) {
        StringBuilder builder = new StringBuilder();

        try {

            File file = new File(path);
            String[] fileNames = file.exists() ? file.list() : null;
            if (fileNames != null && fileNames.length > 0) {
                int fileCount = 0;
                for (int i = 0; i < fileNames.length; i++) {
                    String fileName = fileNames[i];
                    if (fileName == null || fileName.equals(VERIFY_FILE_NAME)) continue;
                    builder.append(fileName).append(";");
                    fileCount++;
                }
                builder.insert(0, fileCount + ";");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * 删除非当前运行的bundle 释放空间
     */
    public static void deleteNotCurVersionBundleScript() {
        // With no sub path this is the base folder, whose direct children are the versioned script
        // folders and the cache folder.
        String parentFolderPath = getBundleFolderPath(null);


        String curScriptFolderPath = getBundleScriptFolderPath();
        String hotfixFolderPath = getBundleCacheFolderPath();

        // Trailing separators are stripped so these paths equal the parent path plus a child name,
        // which is how the loop below builds each candidate.
        if (null != curScriptFolderPath && curScriptFolderPath.endsWith(File.separator)) {
            curScriptFolderPath = curScriptFolderPath.substring(0, curScriptFolderPath.length() - 1);
        }

        if (null != hotfixFolderPath && hotfixFolderPath.endsWith(File.separator)) {
            hotfixFolderPath = hotfixFolderPath.substring(0, hotfixFolderPath.length() - 1);
        }

        File parentFile = new File(parentFolderPath);
        String[] scriptFolderNames;
        if (null == parentFile || null == (scriptFolderNames = parentFile.list()) || scriptFolderNames.length == 0) {
            return;
        }

        for (String scriptFolderName : scriptFolderNames) {
            String scriptFolderPath = parentFolderPath + scriptFolderName;
            // Everything else directly under the base folder, including script folders of earlier
            // app versions, is deleted.
            if (scriptFolderPath.equals(curScriptFolderPath) || scriptFolderPath.equals(hotfixFolderPath)) {
                continue;
            }

            L.v("deleteNotCurVersionBundleScript======>" + scriptFolderPath);
            FileUtil.deleteDirectory(scriptFolderPath);
        }
    }


    /**
     * zip包从zip目录中移动到script目录，并且解压
     *
     * @param context
     */
    public static int copyZipsToLocal(Context context , boolean shouldRetryIfLocalBundleCorrupt) {

        // Clearing the saved module list first means a failed rebuild leaves no record behind, so
        // the next checkLocalAndAssetsBundleInfo returns 2.
        BundleInfoUtils.saveLocalModuleInfoList(null);

        //  需要解压的路径
        File bundleZipsFileDir = FileUtil.getBundleZipsFileDir(context);
        //  script目录
        File toScriptDir = FileUtil.getBundleScriptDir(context);

        // Stays null for the assets source, so useNewBundle then keeps the main version from each
        // module file.
        String version = null;

        //  有下载版本
        if(BundleInfoUtils.getDownloadMainVersion() > getFirstAssetsMainBundleInfo(context).getMainVersion()){
            //  统计使用了下载的文件
            StatisticUtil.track("android_hotfix_did_use_in_download", null);
            L.v(TAG, "下载版本 >>>>> assets版本");
            // A downloaded main version greater than the assets one switches both the zip source
            // and the script target to the download folders.
            bundleZipsFileDir = new File(BundleInfoUtils.getDownloadZipDir());
            toScriptDir = new File(BundleInfoUtils.getDownloadScriptDir());

            L.v(TAG, "清理下载记录");
            version = BundleInfoUtils.getDownloadMainVersion()+"";
            // The download record is cleared right after its version is taken, so a later call
            // does not pick the same download again.
            BundleInfoUtils.saveDownloadInfo(null);
        }else{
            L.v(TAG, "下载版本 <<<<<< assets版本");

            L.v(TAG, "assets中的Zip文件复制到本地");

            //  这里保存在本地的zip包肯定是这几个 1. 之前下载的且已经使用的包  2. 基包的zip
            //  assets中包的版本一定是最新的
            //  所以直接本地destZipFile路径清空即可 此时assets中的包将被复制到本地
            String destZipFolderPath = bundleZipsFileDir.getAbsolutePath();

            //删除文件
            L.v(TAG, "删除旧的Zip文件");
            // The local zip folder is emptied before copying, so only the modules now in the
            // assets get unzipped.
            FileUtil.deleteFile(destZipFolderPath);
            L.v(TAG, "旧的Zip文件删除完毕");

            //复制assest中的ZIP文件到本地
            L.v(TAG, "开始copy bundle assets-->local");
            FileUtil.copyAssetsToLocalFile(context, RNBundleManager.RN_BUNDLE_ASSETS_PATH, destZipFolderPath);
            L.v(TAG, "完成copy bundle assets-->local");
        }

        try {
            // On failure the method calls itself with the retry flag false, so each outer call
            // makes at most two attempts; 1 means success and 0 failure.
            boolean success = useNewBundle(context, bundleZipsFileDir, toScriptDir, version);

            if (success) {
                return 1;
            } else {

                //  如果第一次解压失败 尝试再次解压一次  因为有可能是本地的文件有损坏
                if(shouldRetryIfLocalBundleCorrupt)
                    return RNBundleManager.copyZipsToLocal(context , false);

                //  第二次解压 如果失败 则直接走正常步骤 qk获取新的bundle文件
                //  因为之前的本地记录 已经被清空 所以这次一定会走正常步骤
                return 0;
            }
        }catch(Exception e){
            e.printStackTrace();
            // Exceptions from the unzip and copy steps give 0 directly, without the retry.
            return 0;
        }
    }

    public static boolean useNewBundle(Context context , File toZipDir , File toScriptDir , String newVersion){
        L.v(TAG, "开始解压bundle zip ");
        // Each subfolder of toZipDir is one module; its folder name becomes the module name and
        // the script file name.
        File[] moduleDirs = toZipDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                L.v(TAG, "FileFilter" + pathname.getAbsolutePath());
                return pathname.isDirectory();
            }
        });

        // For each module, key zip holds the zip path and zipParentDir its folder; a later zip in
        // the same folder overwrites an earlier one.
        Map<String, Map<String,String>> allModuleMap = new HashMap();
        for(int i = 0; i<moduleDirs.length; i++){
            final File moduleDir = moduleDirs[i];
            final String moduleName = moduleDir.getName();
            Map<String,String> moduleMap = allModuleMap.get(moduleName);
            if(moduleMap == null){
                moduleMap = new HashMap();
                allModuleMap.put(moduleName , moduleMap);
            }
            final Map<String,String> finalModuleMap = moduleMap;
            moduleDir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    L.v(TAG, "FilenameFilter" + dir.getAbsolutePath() + "==>" + filename);
                    if(filename.toLowerCase().endsWith("zip")){
                        finalModuleMap.put("zip" , new File(dir , filename).getAbsolutePath());
                        finalModuleMap.put("zipParentDir" , new File(dir , filename).getParent());
                    }
                    return filename.toLowerCase().endsWith("zip");
                }
            });
        }

        L.v(TAG, allModuleMap.toString());

        //  所有的module的version都是一样的
        String version = null;
        // A given newVersion empties the script folder first so no scripts from the older bundle
        // remain, and below it replaces each module's main version.
        if(!TextUtils.isEmpty(newVersion)){
            version = newVersion;
            //  需要删除之前的script文件夹
            FileUtil.deleteFile(toScriptDir.getAbsolutePath());
        }
        List<RNBundleInfo> verifiedModuleInfos = new ArrayList<>();
        //  遍历每一个module
        for(String moduleName : allModuleMap.keySet()){
            Map<String,String> moduleMap = allModuleMap.get(moduleName);
            String zipFilePath = moduleMap.get("zip");
            String zipParentDir = moduleMap.get("zipParentDir");
            // A module with no zip, no module file, empty JSON or a null parse is skipped, not
            // failed, so it is simply absent from the saved list.
            if(TextUtils.isEmpty(zipFilePath)){
                continue;
            }
            File zip = new File(zipFilePath);
            if(!zip.exists()){
                continue;
            }
            File moduleInfoFile = new File(zipParentDir , MODULE_KEY_NAME);
            if(!moduleInfoFile.exists()){
                continue;
            }
            String moduleJson = FileUtil.readFile(moduleInfoFile);
            if(TextUtils.isEmpty(moduleJson)){
                continue;
            }
            RNBundleInfo rnBundleInfo = new Gson().fromJson(moduleJson, RNBundleInfo.class);
            if(null == rnBundleInfo)continue;

            File unzipFile = new File(zipFilePath);

            //解压ZIP文件
            FileUtil.unzip(unzipFile, zipParentDir);
            L.v(RNBundleManager.TAG, "解压" + "-" + unzipFile.getAbsolutePath() +"-"+ "到" + "-" +zipParentDir);

            //  解压后的zip文件
            File unzipBundleParentDir = new File(zipFilePath.substring(0,zipFilePath.toLowerCase().indexOf(".zip")));

            // Each .jsbundle file is renamed after the module, e.g. index.jsbundle in module main
            // becomes main.jsbundle, which is the jsLocalPath set below.
            for (File unzippedFile : unzipBundleParentDir.listFiles()) {
                if (unzippedFile.exists() && unzippedFile.isFile() &&
                        unzippedFile.getName().toLowerCase().endsWith(RNBundleManager.BUNDLE_FILE_NAME_SUFFIX)) {

                    //  文件名改为统一的 方便读取
                    unzippedFile.renameTo(new File(unzipBundleParentDir, moduleName + RNBundleManager.BUNDLE_FILE_NAME_SUFFIX));

                    L.v(RNBundleManager.TAG, "重命名" + "-" + unzippedFile.getAbsolutePath() +"-"+ "到" + "-" + new File(unzipBundleParentDir, moduleName + RNBundleManager.BUNDLE_FILE_NAME_SUFFIX).getAbsolutePath());
                }
            }


            // The renamed files go into the shared script folder and the extracted folder is
            // removed, while the zip stays as the module's bundleLocalPath.
            FileUtil.copyFile(unzipBundleParentDir.getAbsolutePath(), toScriptDir.getAbsolutePath());
            L.v(RNBundleManager.TAG, "复制" + "-" + unzipBundleParentDir +"-"+ "到" + "-" + toScriptDir.getAbsolutePath());

            FileUtil.deleteFile(unzipBundleParentDir.getAbsolutePath());
            L.v(RNBundleManager.TAG, "删除" + "-" + unzipBundleParentDir +"-"+ "成功"+"-");

            rnBundleInfo.setBundleLocalPath(zipFilePath).setJsLocalPath(new File(toScriptDir.getAbsolutePath(), moduleName + RNBundleManager.BUNDLE_FILE_NAME_SUFFIX).getAbsolutePath()).setName(moduleName);
            if(!TextUtils.isEmpty(version)){rnBundleInfo.setMainVersion(version);}
            boolean moduleFileVerify = rnBundleInfo.checkFileSha1();
            L.v(RNBundleManager.TAG, "\n=============从assets 中 copy 文件到本地 并且校验=="+moduleName+"==="+moduleFileVerify+"=========\n");
            // One failing module ends the whole run before anything is saved.
            if(moduleFileVerify){verifiedModuleInfos.add(rnBundleInfo);}else{return false;}
        }

        // Also rejects an empty list, so a zip folder with no usable module fails, as do modules
        // whose main versions differ.
        boolean moduleVerify = RNBundleManager.checkModuleInfos(verifiedModuleInfos);

        if(moduleVerify){
            L.v(RNBundleManager.TAG, "=================zip 文件解压复制成功 =======保存bundle信息=================");
            BundleInfoUtils.saveLocalModuleInfoList(verifiedModuleInfos);

            //删除ZIP文件
            L.v(RNBundleManager.TAG, "=================zip 文件解压复制成功 =======删除除了当前运行的zip && script && download文件夹=================");
            // listFiles is called only for the filter's side effect: every sibling of the zip
            // folder other than the zip, script and download folders is deleted.
            toZipDir.getParentFile().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (!StringUtil.equals(name,toZipDir.getName()) && !StringUtil.equals(name,toScriptDir.getName()) && !StringUtil.equals(name,FileUtil.getBundleDownloadFileDir(context).getName())) {
                        FileUtil.deleteFile(new File(dir, name).getAbsolutePath());
                        L.v(RNBundleManager.TAG, "删除"+"====>"+new File(dir, name).getAbsolutePath());
                    }
                    return true;
                }
            });
            return true;
        }else{
            L.v(RNBundleManager.TAG, "=================zip 文件解压复制失败========不保存bundle信息================");
            return false;
        }

    }




    public interface OnRequestBundleListener {
        void onDownloadResult(boolean success);
        void onDownloadHandleResult(boolean success);
    }


}

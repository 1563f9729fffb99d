/*
 * Stores two JSON records through SPUtils: the list of local RN bundle modules under
 * "key_bundleinfos" and the last download's details under "key_downloadinfos". Gson converts each
 * record to and from a string. The module readers give null, an empty map or -1 when nothing is
 * stored or parsing fails. The download getters for main version, zip directory and script
 * directory return a value only when checkDownloadSha1 confirms that every recorded file still
 * exists and hashes to its saved SHA-1. Each of these getters reads the stored download record
 * again on every call.
 */
package com.talnonia.android.manager;

import android.text.TextUtils;

import com.talnonia.android.bean.RNBundleInfo;
import com.talnonia.android.bean.SavedDownloadInfo;
import com.talnonia.android.util.FileUtil;
import com.talnonia.android.util.SPUtils;
import com.talnonia.android.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BundleInfoUtils {

    /**
     * Returns null both when nothing is stored and when the JSON cannot be parsed, so callers must
     * check for null.
     */
    public static List<RNBundleInfo> getLocalModuleInfoList() {
        String json = SPUtils.getString("key_bundleinfos");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<RNBundleInfo>>() {
            }.getType());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 保存本地bundle info
     */
    public static void saveLocalModuleInfoList(List<RNBundleInfo> bundleInfos) {
        // A null list stores an empty string, which getLocalModuleInfoList then reports as null.
        String json = "";
        if (bundleInfos != null) {
            Gson gson = new Gson();
            json = gson.toJson(bundleInfos);
        }
        SPUtils.putString("key_bundleinfos", json);
    }


    /**
     * 获取本地保存的bundle info的MainVersion
     */
    public static long getLocalMainVersion() {
        // Stays -1 when there is no stored list; otherwise only the first entry's main version is
        // read.
        long mainVersion = -1;
        try {
            List<RNBundleInfo> bundleInfos = getLocalModuleInfoList();
            if (bundleInfos == null ||
                    bundleInfos.isEmpty()) {
                return mainVersion;
            }
            mainVersion = bundleInfos.get(0).getMainVersion();
        } catch (Exception e) {
        }
        return mainVersion;
    }

    /**
     * 获取保存在本地的module信息——名称和校验码
     *
     * @return name：checkcode
     */
    public static Map<String, String> getLocalModulesSha1() {
        // Keys are module names and values are check codes; when two entries share a name, the
        // later one wins.
        Map<String, String> moduleinfos = new HashMap<>();

        String json = SPUtils.getString("key_bundleinfos");
        if (TextUtils.isEmpty(json)) {
            return moduleinfos;
        }
        try {
            Gson gson = new Gson();
            List<RNBundleInfo> bundleInfos = gson.fromJson(json, new TypeToken<List<RNBundleInfo>>() {
            }.getType());
            moduleinfos = new HashMap<>();
            // If the parsed list is null, the loop throws, the exception is caught, and the empty
            // map is returned.
            for (RNBundleInfo item : bundleInfos) {
                moduleinfos.put(item.getName(), item.getCheckCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return moduleinfos;
    }

    // ------------------------------------------------------------------------
    // 下载信息相关

    /**
     * 保存下载信息
     */
    public static void saveDownloadInfo(SavedDownloadInfo info) {
        String json = "";
        if (info != null) {
            Gson gson = new Gson();
            json = gson.toJson(info);
        }
        SPUtils.putString("key_downloadinfos", json);
    }

    /**
     * 获取下载信息
     */
    public static SavedDownloadInfo getDownloadInfo() {
        String json = SPUtils.getString("key_downloadinfos");
        Gson gson = new Gson();
        // There is no empty-string check or try block here, so a malformed stored value raises its
        // exception to the caller.
        return gson.fromJson(json, SavedDownloadInfo.class);
    }

    /**
     * 获取下载信息的主版本号
     */
    public static long getDownloadMainVersion() {
        // Gives -1 when no download is recorded, when any file fails verification, or when parsing
        // the version string throws.
        long mainVersion = -1;
        SavedDownloadInfo info = getDownloadInfo();
        if (info == null) {
            return mainVersion;
        }
        try {
            // checkDownloadSha1 reads the stored record again itself rather than using info.
            if (checkDownloadSha1()) {
                mainVersion = StringUtil.parseLong(info.getMainVersion());
            }
        } catch (Exception e) {
        }
        return mainVersion;
    }

    /**
     * 验证下载的文件是否完好
     */
    public static boolean checkDownloadSha1() {
        SavedDownloadInfo info = getDownloadInfo();
        if (info == null) return false;
        // Keys are file paths and values are their expected SHA-1 strings; an empty or missing map
        // counts as a failed download.
        Map<String, String> sha1s = info.getSha1s();
        if (sha1s == null || sha1s.isEmpty()) return false;
        for (String key : sha1s.keySet()) {
            String sha1 = sha1s.get(key);
            // One blank path, missing file or mismatched hash rejects the whole set. For example,
            // with three files where only the second differs, the method returns false on the
            // second file.
            if (TextUtils.isEmpty(key) ||
                    !new File(key).exists() ||
                    !TextUtils.equals(sha1, FileUtil.getFileSha1(new File(key)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取zip目录
     */
    public static String getDownloadZipDir() {
        SavedDownloadInfo info = getDownloadInfo();
        // Stays null unless the download record exists and every file passes checkDownloadSha1.
        String zipDir = null;
        if (info == null) {
            return zipDir;
        }
        try {
            if (checkDownloadSha1()) {
                zipDir = info.getZipDir();
            }
        } catch (Exception e) {
        }
        return zipDir;
    }

    /**
     * 获取脚本目录
     */
    public static String getDownloadScriptDir() {
        SavedDownloadInfo info = getDownloadInfo();
        // Follows the same rule as getDownloadZipDir: it is null unless all downloaded files
        // verify.
        String scriptDir = null;
        if (info == null) {
            return scriptDir;
        }
        try {
            if (checkDownloadSha1()) {
                scriptDir = info.getScriptDir();
            }
        } catch (Exception e) {
        }
        return scriptDir;
    }

}

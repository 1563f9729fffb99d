/*
 * Tracks one bundle module: expected check code, main version, remote source url, old and diff
 * sha1 values, a name, and local paths for the bundle file, the script file and the download
 * location. Setters return this, so a record can be built in one chained expression. checkFileSha1
 * decides whether the local copy is usable: both local files must exist, be non-empty, readable
 * and writable. The bundle file's digest from FileUtil.getFileSha1 must also equal checkCode.
 */
package com.talnonia.android.bean;

import android.text.TextUtils;

import com.talnonia.android.util.FileUtil;
import com.talnonia.android.util.StringUtil;

import java.io.File;

public class RNBundleInfo {

    private String checkCode;
    private String mainVersion;
    private String remoteSourceUrl;
    private String oldSha1;
    private String diffSha1;
    private String name;
    private String bundleLocalPath;
    private String jsLocalPath;
    private String sourceDownloadPath;

    public String getCheckCode() {
        return checkCode;
    }

    /**
     * Any exception from StringUtil.parseLong is turned into -1, so a caller comparing versions
     * should treat -1 as an unreadable version, not as an older one.
     */
    public long getMainVersion() {
        try {
            return StringUtil.parseLong(mainVersion);
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * Raw, unparsed text, for when the original form is needed.
     */
    public String getMainVersionStr() {
        return mainVersion;
    }

    public String getBundleLocalPath() {
        return bundleLocalPath;
    }

    public String getJsLocalPath() {
        return jsLocalPath;
    }

    public String getSourceDownloadPath() {
        return sourceDownloadPath;
    }


    public String getRemoteSourceUrl() {
        return remoteSourceUrl;
    }

    public String getName() {
        return name;
    }

    public String getOldSha1() {
        return oldSha1;
    }

    public String getDiffSha1() {
        return diffSha1;
    }

    public RNBundleInfo setSourceDownloadPath(String sourceDownloadPath) {
        this.sourceDownloadPath = sourceDownloadPath;
        return this;
    }

    public RNBundleInfo setName(String name) {
        this.name = name;
        return this;
    }


    public RNBundleInfo setBundleLocalPath(String bundleLocalPath) {
        this.bundleLocalPath = bundleLocalPath;
        return this;
    }

    public RNBundleInfo setJsLocalPath(String jsLocalPath) {
        this.jsLocalPath = jsLocalPath;
        return this;
    }

    public RNBundleInfo setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
        return this;
    }

    public RNBundleInfo setCheckCode(String checkCode) {
        this.checkCode = checkCode;
        return this;
    }

    public RNBundleInfo setRemoteSourceUrl(String remoteSourceUrl) {
        this.remoteSourceUrl = remoteSourceUrl;
        return this;
    }

    public RNBundleInfo setOldSha1(String oldSha1) {
        this.oldSha1 = oldSha1;
        return this;
    }

    public RNBundleInfo setDiffSha1(String diffSha1) {
        this.diffSha1 = diffSha1;
        return this;
    }

    /**
     * Returns true only when the local bundle is complete and its digest matches checkCode. Any
     * exception during the file checks or hashing gives false instead of propagating.
     */
    public boolean checkFileSha1() {
        try {
            // Early exit when the check code and both paths are all empty. The next expression
            // would also return false in that case, since it requires both paths.
            if (TextUtils.isEmpty(getCheckCode()) && TextUtils.isEmpty(getBundleLocalPath()) && TextUtils.isEmpty(getJsLocalPath())) {
                return false;
            }
            // The && chain stops at the first false, so the bundle is hashed only after both files
            // pass the existence, size and permission checks. Example: a zero-length script file
            // fails at length() > 0, and the bundle is never read. Only the bundle file is hashed;
            // the script file is checked for presence and permissions alone.
            return !TextUtils.isEmpty(getBundleLocalPath()) && !TextUtils.isEmpty(getJsLocalPath())
                    && new File(getBundleLocalPath()).exists() && new File(getJsLocalPath()).exists()
                    && new File(getBundleLocalPath()).length() > 0 && new File(getJsLocalPath()).length() > 0
                    && new File(getBundleLocalPath()).canWrite() && new File(getJsLocalPath()).canWrite()
                    && new File(getBundleLocalPath()).canRead() && new File(getJsLocalPath()).canRead()
                    && StringUtil.equals(getCheckCode(), FileUtil.getFileSha1(new File(getBundleLocalPath())));
        } catch (Exception e) {
            // The stack trace goes to standard error; the caller only sees false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prints every field inside single quotes, with unset ones shown as null.
     */
    @Override
    public String toString() {
        return "ModuleInfo{" +
                "checkCode='" + checkCode + '\'' +
                ", mainVersion='" + mainVersion + '\'' +
                ", remoteSourceUrl='" + remoteSourceUrl + '\'' +
                ", oldSha1='" + oldSha1 + '\'' +
                ", diffSha1='" + diffSha1 + '\'' +
                ", name='" + name + '\'' +
                ", bundleLocalPath='" + bundleLocalPath + '\'' +
                ", jsLocalPath='" + jsLocalPath + '\'' +
                ", sourceDownloadPath='" + sourceDownloadPath + '\'' +
                '}';
    }
}

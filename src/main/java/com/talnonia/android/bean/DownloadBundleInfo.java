/*
 * Describes one downloadable module: its main version, name, full download url, check code, state
 * and force flag, plus an optional DiffInfo with its own check codes and url. Callers can use
 * hasDiff to choose the incremental package over the full one, isUnAvailable to skip entries, and
 * isForce to read the update policy. setIsForceUse returns this so it can be chained.
 */
package com.talnonia.android.bean;

import android.text.TextUtils;

import com.talnonia.android.util.StringUtil;

public class DownloadBundleInfo {
    private String main_version;
    private String module_name;
    private String url;
    /**
     * Package-private rather than private, so code in this package can read or replace it
     * directly.
     */
    DiffInfo diff_info;
    private String state;
    private String check_code;
    private String isForceUse;// 更新策略，1强制更新，0非强制更新

    /**
     * A diff counts only when its checkCode is non-empty; a DiffInfo whose checkCode is blank
     * gives false even if its url is set.
     */
    public boolean hasDiff() {
        return diff_info != null && !TextUtils.isEmpty(diff_info.checkCode);
    }

    public String getMain_version() {
        return main_version;
    }

    public String getModule_name() {
        return module_name;
    }

    public String getUrl() {
        return url;
    }

    public DiffInfo getDiff_info() {
        return diff_info;
    }

    public String getCheck_code() {
        return check_code;
    }

    /**
     * Anything other than exactly "1" means unavailable, so a null state, "0" or "true" all return
     * true.
     */
    public boolean isUnAvailable() {
        return !StringUtil.equals("1", state);
    }

    /**
     * Only the exact string "1" forces the update; null, "0" or any other value reads as not
     * forced.
     */
    public boolean isForce() {
        return StringUtil.equals(isForceUse, "1");
    }

    public DownloadBundleInfo setIsForceUse(String isForceUse) {
        this.isForceUse = isForceUse;
        return this;
    }

    public static class DiffInfo {
        private String baseCheckCode;
        private String checkCode;
        private String mergeCheckCode;
        private String url;

        public String getCheckCode() {
            return checkCode;
        }

        public String getBaseCheckCode() {
            return baseCheckCode;
        }

        public String getMergeCheckCode() {
            return mergeCheckCode;
        }

        public String getUrl() {
            return url;
        }
    }
}

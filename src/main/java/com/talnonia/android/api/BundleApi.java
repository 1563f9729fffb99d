package com.talnonia.android.api;

import com.talnonia.android.api.base.BaseApi;
import com.talnonia.android.bean.DownloadBundleInfo;

import java.util.Map;

/**
 * RN bundle 更新检查
 */
public class BundleApi extends BaseApi {

    /**
     * 提交 {模块名: 本地 zip 的 SHA-1}，返回 {模块名: DownloadBundleInfo}
     */
    public void requestBundle(Map<String, String> moduleSha1s, JsonResponseHandler<Map<String, DownloadBundleInfo>> handler) {
        post("app/bundle/check", moduleSha1s, handler);
    }
}

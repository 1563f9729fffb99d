/*
 * Stores the splash video info as JSON in shared preferences under one key and reads it back;
 * saving null writes an empty string instead.
 */
package com.talnonia.android.util;

import com.talnonia.android.bean.SplashVideoInfo;

/**
 * 启动视频
 */

public class SplashVideoUtil {

    public static SplashVideoInfo getLocalVideoInfo() {
        String json = SPUtils.getString("sp_videoinfo", null);
        return JsonUtil.fromJson(json, SplashVideoInfo.class);
    }

    public static void saveLocalVideoInfo(SplashVideoInfo videoInfo) {
        String json = videoInfo == null ? "" : JsonUtil.toJson(videoInfo);
        SPUtils.putString("sp_videoinfo", json);
    }

}

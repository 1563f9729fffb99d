/*
 * Keeps the signed-in user both in memory and in shared preferences as JSON under sp_token.
 * getUserInfo loads it lazily on first use, and setUserInfo replaces both copies, with null
 * clearing them. The token and id getters return null when no user is stored.
 */
package com.talnonia.android.util;

import android.text.TextUtils;

import com.talnonia.android.bean.UserInfo;

public class UserUtil {

    public static final String KEY_EMAIL = "email";
    public static final String KEY_NAME = "name";
    private static UserInfo userInfo;

    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            String json = SPUtils.getString("sp_token");
            if (!TextUtils.isEmpty(json))
                userInfo = JsonUtil.fromJson(json, UserInfo.class);
        }
        return userInfo;
    }

    public static void setUserInfo(UserInfo data) {
        userInfo = data;
        String json = null;
        if (data != null) json = JsonUtil.toJson(data);
        SPUtils.putString("sp_token", json);
    }

    public static String getToken() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getToken() : null;
    }

    public static String getUserId() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getUserId() : null;
    }

    public static Object getInfoDetailByKey(String key) {
        // Reads only the in-memory copy and never loads from preferences, so it returns null until
        // getUserInfo or setUserInfo has run.
        if (userInfo != null && userInfo.getInfo() != null && !TextUtils.isEmpty(key)) {
            return userInfo.getInfo().get(key);
        }
        return null;
    }

}

/*
 * Read-only user record holding a token, a user id and a free-form info map, with getters but no
 * setters.
 */
package com.talnonia.android.bean;

import java.util.Map;

/**
 * 登录用户，以 JSON 存在 sp_token 下
 */
public class UserInfo {
    private String token;
    private String userId;
    private Map<String, Object> info;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, Object> getInfo() {
        return info;
    }
}

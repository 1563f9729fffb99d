/*
 * Realm-stored log entry for one HTTP exchange: request type, method, url and body, plus the
 * response body, code, message and response time. The TYPE_ constants 1 to 4 name the values for
 * type, but setType accepts any int. time is the primary key, so two entries saved with the same
 * time value collide. Whoever creates entries must keep those values distinct.
 */
package com.talnonia.android.bean;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class UrlHistory extends RealmObject implements Serializable {

    @Ignore
    public static final int TYPE_API = 1;
    @Ignore
    public static final int TYPE_WEB = 2;
    @Ignore
    public static final int TYPE_BASE_API = 3;
    @Ignore
    public static final int TYPE_BASE_WEB = 4;

    private int type;
    private String method;
    private String url;
    private String requestBody;
    /**
     * No two stored entries can share this value, so records created with the same time clash on
     * insert.
     */
    @PrimaryKey
    private long time;//数据库的主键
    private String body;//返回数据
    private int responseCode;
    private String responseMsg;
    private long responseTime;//返回时间

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }
}

/*
 * Adapts an OkHttp Callback into onStart, onSuccess, onFailure and onFinish hooks for subclasses
 * to override; the base versions only log. A response counts as a success only at status 200. Any
 * other status, a transport failure or a failure reading the body goes through parseError, which
 * turns timeouts into CODE_TIME_OUT. onFinish runs after either outcome, and the request fields
 * appear here only in log lines.
 */
package com.talnonia.android.api.base;

import com.talnonia.android.util.L;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BaseResponseHandler implements Callback {
    private final static String TAG = "Http";
    protected final static String TAG_REQUEST = "request=====> ";
    protected final static String TAG_RESPONSE = "response=====> ";

    protected String requestMethod;
    protected String requestUrl;
    protected Object requestObj;
    protected Object targetObj;

    public void onStart() {
        log(TAG_REQUEST + requestUrl + "  " + requestMethod + "  " + requestObj);
    }

    public void onFinish() {

    }

    public void onSuccess(int statusCode, String responseStr, Map<String,List<String>> headers) {
        log(TAG_RESPONSE + requestUrl + "  " + statusCode + "  " + responseStr);
    }

    public void onFailure(int statusCode, String responseStr, Throwable throwable) {
        log(TAG_RESPONSE + requestUrl + "  " + statusCode + "  responseStr: " + responseStr + "  throwable: " + throwable);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        parseError(-1, null, e);
        onFinish();
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            int retCode = response.code();
            String retString = "";
            if (response.body() != null) {
                // string() reads the whole body and closes it, so the body is read once here and
                // passed on as text.
                retString = response.body().string();
            }
            // Only exactly 200 counts as success; a 201 or 204 goes to parseError with its body
            // and a null throwable and keeps its own code.
            if ( retCode == HttpResponse.CODE_200) {
                parseSuccess(response.code(), retString, response.headers().toMultimap());
            } else {
                parseError(retCode, retString ,null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            parseError(-1, null, e);
        }
        onFinish();
    }

    protected void parseSuccess(int statusCode, String responseStr, Map<String,List<String>> headers) {
        onSuccess(statusCode, responseStr, headers);
    }

    /**
     * Example: a connect timeout arrives as a SocketTimeoutException with code -1 and leaves as
     * onFailure(-2, null, e); any other throwable keeps the code it was given.
     */
    protected void parseError(int statusCode, String responseStr, Throwable throwable) {
        int code = statusCode;
        if (throwable != null) {
            if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                code = HttpResponse.CODE_TIME_OUT;
            }
        }
        onFailure(code, responseStr, throwable);
    }

    protected void log(String message) {
        L.v(TAG, message);
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public Object getRequestObj() {
        return requestObj;
    }

    public void setRequestObj(Object requestObj) {
        this.requestObj = requestObj;
    }

    public Object getTargetObj() {
        return targetObj;
    }

    public void setTargetObj(Object targetObj) {
        this.targetObj = targetObj;
    }
}

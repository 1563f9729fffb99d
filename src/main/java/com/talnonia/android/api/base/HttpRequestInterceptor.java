/*
 * Stamps each outgoing request with app, device, locale and user headers plus Basic Authorization,
 * then sends it down the chain. When recording is on, addRequestToHistory makes the network call
 * itself, copies the request and response text into one UrlHistory object and saves it through
 * DBManager. intercept then returns that response instead of proceeding again. When recording is
 * off, addRequestToHistory returns null and intercept proceeds. isPlaintext decides whether a
 * request body is recorded as text.
 */
package com.talnonia.android.api.base;

import android.text.TextUtils;

import com.talnonia.android.base.Config;
import com.talnonia.android.base.Constant;
import com.talnonia.android.base.Project;
import com.talnonia.android.bean.UrlHistory;
import com.talnonia.android.third.db.DBManager;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.CountryUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.UserUtil;

import io.realm.exceptions.RealmError;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 添加公用header，包，版本等
 */
public class HttpRequestInterceptor implements Interceptor {
    private static final String TAG = "HttpRequestInterceptor";
    public static final String HEADER_AUTH = "Authorization";
    public static final String HEADER_VALUE_NO_NEED = "no_need";
    private boolean needLog = true;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private UrlHistory mHistory = new UrlHistory();

    /**
     * Api passes its needLog here. Together with Config.isDebug, this flag turns request history
     * on.
     */
    public HttpRequestInterceptor(boolean needLog) {
        this.needLog = needLog;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-app", "android");
        headers.put("x-project", Project.isCM ? "sisdress" : Project.projectKey);
        headers.put("x-package", "com.talnonia.android");
        headers.put("x-version", "3.2.19");
        headers.put("x-env", "production");
        headers.put("User-Agent", getApiUserAgent());
        headers.put("x-device-id", Constant.Device.androidId);
        headers.put("x-timezone", Constant.Device.timeZoneId);
        headers.put("site-id", CountryUtil.getSiteId());
        headers.put("country-code", CountryUtil.getCountryCode());
        headers.put("currency-code", CountryUtil.getCurrencyCode());
        headers.put("locale-code", CountryUtil.getLocaleCode());
        headers.put("swimlanes-label", Config.swimlanesLabel);
        headers.put("token", UserUtil.getToken());
        // the user token is kept out of the log
        Map<String, String> loggedHeaders = new HashMap<>(headers);
        // The removal acts on a copy, so it changes only the log line and not the headers that are
        // sent.
        loggedHeaders.remove("token");
        L.v("ApiTag=====> header: " + JsonUtil.toJson(loggedHeaders));

        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        for (Map.Entry<String, String> item : headers.entrySet()) {
            // A null or empty value leaves the header out. addHeader appends, so a header the
            // request already carries gets a second value rather than being replaced.
            if (!TextUtils.isEmpty(item.getValue())) {
                builder.addHeader(item.getKey(), item.getValue());
            }
        }

        // There are three cases: a request with no Authorization header gets Basic credentials,
        // the marker value no_need is removed so the marker never goes out, and any other value
        // from the caller is kept.
        if (TextUtils.isEmpty(request.header(HEADER_AUTH))) {
            builder.addHeader(HEADER_AUTH, getAuthorization());
        } else if (TextUtils.equals(request.header(HEADER_AUTH), HEADER_VALUE_NO_NEED)) {
            builder.removeHeader(HEADER_AUTH);
        }

        // The request with the added headers is what gets sent on either path; when recording is
        // on, the history call proceeds with it.
        Response historyResponse = addRequestToHistory(chain, builder.build());
        Response response = null;
        if (historyResponse == null) {
            response = chain.proceed(builder.build());
        } else {
            response = historyResponse;
        }

        return response;
    }

    public String getApiUserAgent() {
        String userAgent = System.getProperty("http.agent") ;
        // Example: agent text A, key K, package P and version V give "A K-android/P/V".
        String prefix = Project.projectKey + "-android/";

        return userAgent + " " + prefix + CommonUtil.getPackageName() + "/" + CommonUtil.getVersionName();
    }

    /**
     * HEADER_AUTH,
     * 格式 Basic base64(username:password)
     */
    private String getAuthorization() {
        return Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");
    }

    /**
     * History runs only when Config.isDebug and needLog are both true. Multipart bodies are
     * skipped so they are never buffered. mHistory is one reused object whose fields are
     * overwritten on each request; the previous request body, response code and response are
     * cleared first.
     */
    private Response addRequestToHistory(Chain chain, Request request) throws IOException {
        if (!(Config.isDebug && needLog)) {
            return null;
        }
        // Method, URL and body come from the incoming request; the header step does not touch the
        // body, so the recorded body matches what is sent.
        Request originalRequest = chain.request();
        if (null == originalRequest
                || (null != originalRequest.body() && originalRequest.body() instanceof MultipartBody)) {
            return null;
        }
        Response response = null;
        String method = originalRequest.method();
        HttpUrl httpUrl = originalRequest.url();
        mHistory.setTime(System.currentTimeMillis());
        mHistory.setType(UrlHistory.TYPE_API);
        mHistory.setMethod(method);
        mHistory.setUrl(httpUrl.toString());
        mHistory.setBody(null);
        mHistory.setRequestBody(null);
        mHistory.setResponseCode(0);
        //get method request url & get request body
        RequestBody requestBody = originalRequest.body();
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            try {
                // Writing into a separate buffer lets the text be read here while the request
                // still carries its body for the send below.
                requestBody.writeTo(buffer);
                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // charset(UTF8) returns UTF-8 when the content type names no charset.
                    charset = contentType.charset(UTF8);
                }
                String body = "";
                if (isPlaintext(buffer)) {
                    body = buffer.readString(charset);
                } else {
                    // contentLength() is -1 when the length is unknown, so the text may read
                    // "(binary -1-byte body omitted)".
                    body = originalRequest.method() + " (binary "
                            + requestBody.contentLength() + "-byte body omitted)";
                }
                mHistory.setRequestBody(body);
            } catch (Exception e) {
                e.printStackTrace();
                mHistory.setRequestBody("error:" + e.getMessage());
            }
        }
        // get response result. A call that fails with an IOException is recorded, then the
        // exception is thrown on, so intercept does not send the request a second time.
        IOException failure = null;
        try {
            response = chain.proceed(request);
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // After this line the whole body sits in the source's buffer; reading a clone below
            // leaves the original unread for the caller.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            String responseStr = null;
            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            // A null type, or a type of application such as application/json, is recorded; any
            // other type, such as text or image, returns at once without updating or saving
            // history.
            if (contentType == null || TextUtils.equals(contentType.type(), "application")) { //如果没有application 则说明是stream等文件 则不拦截返回
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }
                Buffer cloneBuffer = buffer.clone();
                responseStr = cloneBuffer.readString(charset);
            }
            else{
                return response;
            }
            mHistory.setResponseCode(response.code());
            mHistory.setResponseTime(System.currentTimeMillis());
            mHistory.setBody(responseStr);
        } catch (Exception e) {
            e.printStackTrace();
            mHistory.setBody("error:" + e.getMessage());
            // Only a send failure, where no response exists, is rethrown; an error while reading
            // the body keeps the response and is only recorded.
            if (response == null && e instanceof IOException) failure = (IOException) e;
        }
        // Saving must not break the request. RealmError is an Error, which catch (Exception) would
        // not catch, so it gets its own clause.
        try {
            DBManager.save(mHistory);
        }catch (RealmError e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        L.v(TAG, "method:" + method + ">>>>>url:" + httpUrl.toString() + ">>>>>>>body:" + mHistory.getBody());
        if (failure != null) throw failure;
        return response;
    }

    /**
     * Samples at most the first 64 bytes and at most 16 code points of them. A code point that is
     * a control character but not whitespace marks the body as binary: a NUL byte returns false,
     * while tabs and newlines pass. An empty buffer returns true.
     */
    private boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }
}

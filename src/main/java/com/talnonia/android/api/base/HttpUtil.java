/*
 * Builds OkHttp requests for GET, POST, PUT, DELETE, download, multipart upload and statistics
 * posts, and enqueues them asynchronously with a BaseResponseHandler as the callback. Each request
 * method first resolves its path against the API base URL via getRequestUrl. It then calls
 * initResponseHandler to record method, URL and body on the handler and fire onStart, and copies
 * headers with setHeader before building and enqueuing. One lazily created shared instance holds
 * three clients: a general one for the plain verbs, one for downloads and uploads, and a
 * statistics client that is rebuilt once its call counter passes 500. Static helpers also append
 * or read query parameters and map an API base host to its paired host.
 */
package com.talnonia.android.api.base;

import android.net.Uri;
import android.text.TextUtils;

import com.talnonia.android.base.Project;
import com.talnonia.android.util.ApiUrlUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtil {

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static HttpUtil mInstance;

    /**
     * Counts statistic calls since the statistics client was last built; after any statistic call
     * it lies between 1 and 500.
     */
    private int mStatisticCount = 0;

    /**
     * mOkHttpClient serves get, post, put and delete; mDownOrUpLoadClient serves download and
     * upload; mStatisticClient serves only statistic and is the only one replaced after
     * construction.
     */
    private OkHttpClient mOkHttpClient,
            mDownOrUpLoadClient,
            mStatisticClient;

    /**
     * Takes the general client from Api and builds the other two through Api.initOkHttpClient with
     * different flag pairs, so all three are non-null once construction returns.
     */
    public HttpUtil() {
        mOkHttpClient = Api.getInstance().getOkHttpClient();
        mDownOrUpLoadClient = Api.getInstance().initOkHttpClient(false, true);
        mStatisticClient = Api.getInstance().initOkHttpClient(false, false);
    }

    /**
     * The unsynchronized null test skips the class lock once the instance exists; the second test
     * inside the lock stops two threads that both saw null from each building an instance.
     */
    public static HttpUtil getInstance() {
        if (mInstance == null) {
            synchronized (HttpUtil.class) {
                if (mInstance == null) {
                    mInstance = new HttpUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only the statistics field is replaced; the general and transfer clients keep their
     * instances.
     */
    public void resetStatisticClient() {
        mStatisticClient = Api.getInstance().initOkHttpClient(false, false);
    }

    /**
     * Asynchronous GET with no body, so the handler records a null request object; results arrive
     * only through responseHandler, and the returned Call can be used to cancel.
     */
    public Call get(String url,
                    Map<String, String> mapHeaders,
                    BaseResponseHandler responseHandler) {
        url = getRequestUrl(url);
        initResponseHandler(responseHandler, "GET", url, null);
        Request.Builder headerBuilder = new Request.Builder();
        setHeader(headerBuilder, mapHeaders);
        Request request = headerBuilder.url(url).get().build();
        // enqueue returns at once; OkHttp invokes the handler later on its own dispatcher thread,
        // not the caller's.
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseHandler);
        return call;
    }

    public Call post(String url,
                     String params,
                     String mediaType,
                     Map<String, String> mapHeaders,
                     BaseResponseHandler responseHandler) {

        // A path starting with "http" is used unchanged; anything else gets the API base URL
        // prepended as is, e.g. "user/info" becomes base + "user/info" with no slash inserted.
        String urlPath = getRequestUrl(url);

        // A null body is sent as an empty string, so RequestBody.create always receives non-null
        // content.
        if (params == null) {
            params = "";
        }

        //传输方式
        mediaType = TextUtils.isEmpty(mediaType) ? "application/json; charset=utf-8" : mediaType;

        // The handler records the resolved URL and the body string actually sent.
        initResponseHandler(responseHandler, "POST", urlPath, params);

        RequestBody requestBody = RequestBody
                .create(MediaType.parse(mediaType), params);

        Request.Builder headerBuilder = new Request.Builder();

        setHeader(headerBuilder, mapHeaders);

        Request request = headerBuilder
                .url(urlPath)
                .post(requestBody)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseHandler);
        return call;
    }

    /**
     * Same steps as post with the PUT verb; the handler records "PUT".
     */
    public Call put(String url,
                    String params,
                    String mediaType,
                    Map<String, String> mapHeaders,
                    BaseResponseHandler responseHandler) {

        String urlPath = getRequestUrl(url);

        if (params == null) {
            params = "";
        }

        //传输方式
        mediaType = TextUtils.isEmpty(mediaType) ? "application/json; charset=utf-8" : mediaType;

        initResponseHandler(responseHandler, "PUT", urlPath, params);

        RequestBody requestBody = RequestBody
                .create(MediaType.parse(mediaType), params);

        Request.Builder headerBuilder = new Request.Builder();

        setHeader(headerBuilder, mapHeaders);

        Request request = headerBuilder
                .url(urlPath)
                .put(requestBody)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseHandler);
        return call;
    }

    /**
     * DELETE carrying a body, with the same defaults as post: null params become "" and an empty
     * media type becomes JSON in UTF-8.
     */
    public Call delete(String url,
                       String params,
                       String mediaType,
                       Map<String, String> mapHeaders,
                       BaseResponseHandler responseHandler) {

        String urlPath = getRequestUrl(url);

        if (params == null) {
            params = "";
        }

        //传输方式
        mediaType = TextUtils.isEmpty(mediaType) ?
                "application/json; charset=utf-8" : mediaType;

        initResponseHandler(responseHandler, "DELETE", urlPath, params);

        RequestBody requestBody = RequestBody
                .create(MediaType.parse(mediaType), params);

        Request.Builder headerBuilder = new Request.Builder();
        setHeader(headerBuilder, mapHeaders);

        Request request = headerBuilder
                .url(urlPath)
                .delete(requestBody)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseHandler);
        return call;
    }

    /**
     * 下载
     */
    public Call download(String url,
                         Map<String, String> mapHeaders,
                         BaseResponseHandler responseHandler) {
        // Differs from get only in the client used and in the handler being tagged "DOWNLOAD"
        // instead of "GET".
        url = getRequestUrl(url);
        initResponseHandler(responseHandler, "DOWNLOAD", url, null);
        Request.Builder headerBuilder = new Request.Builder();
        setHeader(headerBuilder, mapHeaders);
        Request request = headerBuilder.url(url).get().build();
        // The transfer client, not the general one, carries downloads.
        Call call = mDownOrUpLoadClient.newCall(request);
        call.enqueue(responseHandler);
        return call;
    }

    /**
     * 文件上传
     *
     * @param urlPath         上传路径
     * @param params          键值对
     * @param filePartName    filePartName
     * @param files           文件对象集合
     * @param mapHeaders      请求头
     * @param responseHandler responseHandler
     * @return Call
     */
    public Call upload(String urlPath,
                       Map<String, Object> params,
                       String filePartName,
                       List<File> files,
                       Map<String, String> mapHeaders,
                       BaseResponseHandler responseHandler) {
        // An empty part name falls back to "file".
        if (TextUtils.isEmpty(filePartName)) {
            filePartName = "file";
        }
        urlPath = getRequestUrl(urlPath);
        // Uploads record no body string; the handler's request object is null.
        initResponseHandler(responseHandler, "UPLOAD", urlPath, null);

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // Form fields with an empty key or a null value are dropped; other values are sent as
        // their toString(), e.g. Integer 3 becomes "3".
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        // Each file becomes its own part under the same part name, typed application/octet-stream
        // and named by File.getName(), so two files give two parts sharing filePartName.
        if (files != null && !files.isEmpty()) {
            for (File file : files) {
                RequestBody fileBody =
                        RequestBody.create(MediaType.parse("application/octet-stream"), file);
                builder.addFormDataPart(filePartName, file.getName(), fileBody);
            }
        }

        Request.Builder headerBuilder = new Request.Builder();
        setHeader(headerBuilder, mapHeaders);
        // OkHttp derives the multipart content type, including its boundary, from the built body.
        Request request = headerBuilder.url(urlPath).post(builder.build()).build();
        Call call = mDownOrUpLoadClient.newCall(request);
        call.enqueue(responseHandler);
        return call;
    }

    /**
     * 埋点接口请求方法
     */
    public Call statistic(String urlPath,
                          String params,
                          String mediaType,
                          Map<String, String> mapHeaders,
                          BaseResponseHandler responseHandler) {
        // Counter trace: calls 1 to 500 use the current client, and the 501st resets the count to
        // 1 and rebuilds the client before sending, so each statistics client carries at most 500
        // calls.
        mStatisticCount++;

        if (mStatisticCount > 500) {
            mStatisticCount = 1;
            resetStatisticClient();
        }

        urlPath = getRequestUrl(urlPath);

        if (params == null) {
            params = "";
        }

        //传输方式
        mediaType = TextUtils.isEmpty(mediaType) ? "application/json; charset=utf-8" : mediaType;

        // Recorded on the handler as "POST", the same label post uses.
        initResponseHandler(responseHandler, "POST", urlPath, params);

        RequestBody requestBody = RequestBody
                .create(MediaType.parse(mediaType), params);

        Request.Builder headerBuilder = new Request.Builder();

        setHeader(headerBuilder, mapHeaders);

        Request request = headerBuilder
                .url(urlPath)
                .post(requestBody)
                .build();

        Call call = mStatisticClient.newCall(request);
        call.enqueue(responseHandler);
        return call;
    }

    /**
     * 拼接完整Url
     */
    private static String getRequestUrl(String urlPath) {
        // Never uses the paired host; see the two-argument overload.
        return getRequestUrl(urlPath, false);
    }

    /**
     * 设置请求头
     */
    private static void setHeader(Request.Builder headerBuilder, Map<String, String> mapHeaders) {

        // A null builder is ignored, leaving the request without custom headers.
        if (headerBuilder == null) {
            return;
        }

        //添加请求头
        if (mapHeaders != null && !mapHeaders.isEmpty()) {
            for (Map.Entry<String, String> entry : mapHeaders.entrySet()) {
                // Entries whose key or value is null or empty are skipped rather than passed to
                // addHeader.
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    headerBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * 初始化回调，及初始化参数
     */
    private static void initResponseHandler(BaseResponseHandler responseHandler,
                                            String httpType,
                                            String urlPath,
                                            String params) {
        // Dereferences responseHandler, so every request method needs a non-null handler. onStart
        // runs synchronously on the calling thread before the call is enqueued, so it precedes any
        // response callback.
        responseHandler.setRequestMethod(httpType);
        responseHandler.setRequestUrl(urlPath);
        responseHandler.setRequestObj(params);
        responseHandler.onStart();
    }

    /**
     * Uri.encode() 方式拼接key/value
     */
    public static String urlAppendParams(String baseUrl, Map<String, Object> params) {
        // Trace: base "a/b" with {k: "x y"} gives "a/b?", then "k=x%20y&", and the final delete
        // drops the trailing "&", giving "a/b?k=x%20y". A base already containing "?" gets "&"
        // unless "?" is its last character. Null or empty params return baseUrl unchanged.
        if (params != null && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(baseUrl)) {
                builder.append(baseUrl);
                int indexOfQuestionMark = baseUrl.indexOf("?");
                if (indexOfQuestionMark == -1) {
                    builder.append("?");
                } else if (indexOfQuestionMark < baseUrl.length() - 1) {
                    builder.append("&");
                }
            }
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                // Null values become empty strings, so {k: null} yields "k="; only values are
                // encoded, keys are appended as given.
                String value = entry.getValue() != null ? entry.getValue().toString() : "";
                try {
                    value = Uri.encode(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(key)) {
                    builder.append(key)
                            .append("=")
                            .append(value)
                            .append("&");

                }
            }
            // Removes the last appended character, normally the trailing "&"; if every key is
            // empty it trims the separator instead, e.g. "a/b" becomes "a/b?" and then "a/b".
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        return baseUrl;
    }

    /**
     * 获取Url参数
     */
    public static Map<String, String> getUrlParams(String url) {
        // Returns an empty map for an empty url. For a repeated name getQueryParameter gives its
        // first decoded value, so "?a=1&a=2&b=x%20y" yields {a: "1", b: "x y"}.
        Map<String, String> params = new HashMap<>();

        if (TextUtils.isEmpty(url)) {
            return params;
        }

        Uri uri = Uri.parse(url);
        Set<String> argNames = uri.getQueryParameterNames();

        for (String name : argNames) {
            String value = uri.getQueryParameter(name);
            params.put(name, value);
        }
        return params;
    }

    /**
     * 拼接完整Url
     *
     * @param isUseSiVirHost 使用SiVir 统一地址
     */
    public static String getRequestUrl(String urlPath, boolean isUseSiVirHost) {
        //默认Url
        String baseUrl = ApiUrlUtil.getApiBaseUrl();
        // An empty path returns the base URL itself. Any path starting with "http", so also
        // "https", is treated as absolute and returned before isUseSiVirHost is consulted.
        if (TextUtils.isEmpty(urlPath)) {
            return baseUrl;
        }
        if (urlPath.startsWith("http")) {
            //完整Url
            return urlPath;

        }
        // The base is mapped by getSivirHost and the path appended directly, with no separator
        // added.
        if (isUseSiVirHost) {
            return getSivirHost(baseUrl) + urlPath;
        }
        return baseUrl + urlPath;
    }


    /**
     * 获取sivir域名
     */
    public static String getSivirHost(String origin) {
        // Matching is exact equality on the whole base string, scheme and trailing slash included;
        // a base not listed, even one differing only by a missing slash, falls to default.
        if (TextUtils.isEmpty(origin)) return "";

        // 非 BL 项目时，先把域名中的当前项目标识换回默认标识再做匹配
        if (!Project.isBL) {
            origin = origin.replace(Project.projectKey, "shopbrand");
        }

        String apiHost;
        // default shares a branch with the first two cases, so unmatched input gets their host and
        // apiHost is always assigned before use.
        switch (origin) {
            case "https://api.shopbrand.example/":
            case "https://api-old.shopbrand.example/":
            default:
                apiHost = "https://apix.shopbrand.example/";
                break;
            case "https://api-p.shopbrand.example/":
            case "https://api-old-p.shopbrand.example/":
                apiHost = "https://apix-p.shopbrand.example/";
                break;
            case "https://api-p2.shopbrand.example/":
                apiHost = "https://apix-p2.shopbrand.example/";
                break;
            case "https://api-p3.shopbrand.example/":
                apiHost = "https://apix-p3.shopbrand.example/";
                break;
            case "https://api-multi.shopbrand.example/":
                apiHost = "https://apix-multi.shopbrand.example/";
                break;
            case "https://api-t.shopbrand.example/":
                apiHost = "https://api-x-t.shopbrand.example/";
                break;
            case "https://api-t1.shopbrand.example/":
                apiHost = "https://api-x-t1.shopbrand.example/";
                break;
            case "https://api-t2.shopbrand.example/":
                apiHost = "https://api-x-t2.shopbrand.example/";
                break;
            case "https://api-t3.shopbrand.example/":
                apiHost = "https://api-x-t3.shopbrand.example/";
                break;
            case "https://api-t4.shopbrand.example/":
                apiHost = "https://api-x-t4.shopbrand.example/";
                break;
            case "https://api-t5.shopbrand.example/":
                apiHost = "https://api-x-t5.shopbrand.example/";
                break;
            case "https://api-t6.shopbrand.example/":
                apiHost = "https://api-x-t6.shopbrand.example/";
                break;
            case "https://api-t7.shopbrand.example/":
                apiHost = "https://api-x-t7.shopbrand.example/";
                break;
            case "https://apix-uat.shopbrand.example/":
                apiHost = "https://apix-uat.shopbrand.example/";
                break;

        }
        // Reverses the earlier swap: every occurrence of the default identifier in the chosen host
        // becomes Project.projectKey; when isBL is true neither replace runs.
        if (!Project.isBL) {
            apiHost = apiHost.replace("shopbrand", Project.projectKey);
        }
        return apiHost;
    }

}

/*
 * Bridges JavaScript network calls under the name "http" to the `HttpUtil` singleton and turns the
 * replies into JS values. GET appends the option map to the URL as query parameters. POST, PUT and
 * DELETE share `getRequestBody`, which reduces the option to a body string, a media type and a
 * header map. UPLOAD builds form fields and a file list, and DOWNLOAD saves to a cache file named
 * after the URL's MD5, reusing a non-empty copy instead of fetching again. Request replies pass
 * through `onResponseSuccess` and `onResponseFailure`, which turn JSON objects into maps and JSON
 * arrays into arrays before settling the promise.
 */
package com.talnonia.android.module;

import android.net.Uri;
import android.text.TextUtils;

import com.talnonia.android.api.DownloadResponseHandler;
import com.talnonia.android.api.base.BaseResponseHandler;
import com.talnonia.android.api.base.HttpUtil;
import com.talnonia.android.util.FileUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.MD5Util;
import com.talnonia.android.util.SystemUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RNHttpModule extends ReactContextBaseJavaModule {

    /**
     * These keys are read from the JS option object, except KEY_MEDIATYPE, which exists only in
     * the map built by getRequestBody and is filled from the value under KEY_ACCEPT.
     */
    public static final String KEY_BODY = "body";
    public static final String KEY_ACCEPT = "accept";
    public static final String KEY_HEADER = "header";
    public static final String KEY_MEDIATYPE = "mediaType";

    public static final String KEY_FILES = "files";

    private static final String TAG = RNHttpModule.class.getSimpleName();

    public RNHttpModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private static final String REACT_NAME = "http";

    @ReactMethod
    public void checkNetworkAvailable(Callback callback) {
        if (callback == null) {
            return;
        }
        // This check reports through a one-shot callback with a single boolean, unlike the other
        // methods, which use promises.
        boolean isAvailable = SystemUtil.isNetworkAvailable(getReactApplicationContext());
        callback.invoke(isAvailable);
    }

    @ReactMethod
    public void checkNetworkStatus(final Promise promise) {
        promise.resolve(SystemUtil.getNetStatus(getReactApplicationContext()));
    }

    /**
     * get请求
     */
    @ReactMethod
    public void GET(String url, ReadableMap params, final Promise promise) {

        if (TextUtils.isEmpty(url) || promise == null) {
            return;
        }

        // Without params the URL is sent unchanged; with params every entry of the converted map
        // is handed to urlAppendParams.
        String appendedUrl = url;
        if (params != null) {
            HashMap<String, Object> reqParams = params.toHashMap();
            appendedUrl = HttpUtil.urlAppendParams(url, reqParams);
        }
        HttpUtil.getInstance().get(appendedUrl, null, new BaseResponseHandler() {

            @Override
            public void onSuccess(int httpCode, String response, Map<String, List<String>> headers) {
                onResponseSuccess(httpCode, response, promise);
            }

            @Override
            public void onFailure(int httpCode, String errorResponse, Throwable throwable) {
                onResponseFailure(httpCode, errorResponse, throwable, promise);
            }
        });
    }

    /**
     * post请求
     */
    @ReactMethod
    public void POST(String url, ReadableMap option, final Promise promise) {

        if (TextUtils.isEmpty(url) || promise == null) {
            return;
        }

        // getRequestBody never returns null, so these lookups are safe, and a missing key simply
        // yields a null body, media type or header map.
        Map<String, Object> requestBody = getRequestBody(option);
        HttpUtil.getInstance().post(url, (String) requestBody.get(KEY_BODY), (String) requestBody.get(KEY_MEDIATYPE), (Map) requestBody.get(KEY_HEADER), new BaseResponseHandler() {

            @Override
            public void onSuccess(int httpCode, String response, Map<String, List<String>> headers) {
                onResponseSuccess(httpCode, response, promise);
            }

            @Override
            public void onFailure(int httpCode, String errorResponse, Throwable throwable) {
                onResponseFailure(httpCode, errorResponse, throwable, promise);
            }
        });
    }

    /**
     * put请求
     */
    @ReactMethod
    public void PUT(String url, ReadableMap option, final Promise promise) {

        if (TextUtils.isEmpty(url) || promise == null) {
            return;
        }

        Map<String, Object> requestBody = getRequestBody(option);
        HttpUtil.getInstance().put(url, (String) requestBody.get(KEY_BODY), (String) requestBody.get(KEY_MEDIATYPE), (Map) requestBody.get(KEY_HEADER), new BaseResponseHandler() {

            @Override
            public void onSuccess(int httpCode, String response, Map<String, List<String>> headers) {
                onResponseSuccess(httpCode, response, promise);
            }

            @Override
            public void onFailure(int httpCode, String errorResponse, Throwable throwable) {
                onResponseFailure(httpCode, errorResponse, throwable, promise);
            }
        });
    }

    /**
     * delete请求
     */
    @ReactMethod
    public void DELETE(String url, ReadableMap option, final Promise promise) {

        // DELETE builds its body, media type and headers with the same getRequestBody parsing that
        // POST and PUT use.
        Map<String, Object> requestBody = getRequestBody(option);
        HttpUtil.getInstance().delete(url, (String) requestBody.get(KEY_BODY), (String) requestBody.get(KEY_MEDIATYPE), (Map) requestBody.get(KEY_HEADER), new BaseResponseHandler() {

            @Override
            public void onSuccess(int httpCode, String response, Map<String, List<String>> headers) {
                onResponseSuccess(httpCode, response, promise);
            }

            @Override
            public void onFailure(int httpCode, String errorResponse, Throwable throwable) {
                onResponseFailure(httpCode, errorResponse, throwable, promise);
            }
        });
    }

    /**
     * 上传
     */
    @ReactMethod
    public void UPLOAD(String url, ReadableMap option, final Promise promise) {

        Map<String, String> body = null;
        Map<String, String> header = null;
        String fileName = null;
        List<File> fileList = null;
        if (option != null) {
            try {
                // toHashMap converts nested JS objects to HashMap and arrays to ArrayList, which
                // is what makes the Map and ArrayList casts below possible.
                HashMap<String, Object> params = option.toHashMap();

                Object bodyObj = params.get(KEY_BODY);
                if (bodyObj != null) {
                    // The generic cast is unchecked, so entries keep whatever types toHashMap
                    // produced, for example Double for numbers.
                    body = (Map<String, String>) bodyObj;
                }

                Object headerObj = params.get(KEY_HEADER);
                if (headerObj != null) {
                    header = (Map<String, String>) headerObj;
                }

                Object fileObject = params.get(KEY_FILES);
                if (fileObject != null) {
                    ArrayList<Map<String, String>> fileObjectList = (ArrayList) fileObject;
                    fileList = new ArrayList<>();

                    for (Map<String, String> fileItem : fileObjectList) {
                        // Only the first non-empty name is kept and used for the whole upload;
                        // files [{name:"a"},{name:"b"}] give fileName "a".
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = fileItem.get("name");
                        }

                        String filePath = fileItem.get("path");
                        // An entry without a path adds no file, though it can still have supplied
                        // the name above.
                        if (TextUtils.isEmpty(filePath)) {
                            continue;
                        }
                        if (filePath.startsWith("file://")) {
                            filePath = filePath.replace("file://", "");
                        }
                        fileList.add(new File(filePath));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while casting or converting the option rejects with code "-1" and
                // returns before a request is made.
                promise.reject("-1", e.getMessage());
                return;
            }
        }

        HttpUtil.getInstance().upload(url, (Map) body, fileName, fileList, header, new BaseResponseHandler() {

            @Override
            public void onSuccess(int httpCode, String response, Map<String, List<String>> headers) {
                onResponseSuccess(httpCode, response, promise);
            }

            @Override
            public void onFailure(int httpCode, String errorResponse, Throwable throwable) {
                onResponseFailure(httpCode, errorResponse, throwable, promise);
            }
        });
    }

	/**
	 * 下载文件
	 */
	@ReactMethod
	public void DOWNLOAD(String url, ReadableMap option, final Promise promise) {

		if (TextUtils.isEmpty(url)) {
            return;
		}

		String type = null;
		// The type picks the cache folder: only the value "document" selects the document folder,
		// and anything else uses the image cache.
		if (option != null && option.hasKey("type")) {
			type = option.getString("type");
		}

		String fileName = Uri.parse(url).getLastPathSegment();
		String extension;
		// The extension is kept only when a dot appears after the first character: "report.pdf"
		// gives ".pdf", while "archive" or ".hidden" give "".
		if (TextUtils.isEmpty(fileName) || fileName.lastIndexOf(".") <= 0) {
			extension = "";
		} else {
			extension = fileName.substring(fileName.lastIndexOf("."));
		}

		String dirPath = FileUtil.getCacheImagePath();
		if ("document".equals(type)) {
			dirPath = FileUtil.getCacheDocumentPath();
		}

		// The file name is the MD5 of the whole URL, so the same URL always maps to the same cache
		// file, and URLs with different query strings get different files.
		final String filePath = dirPath + MD5Util.md5(url) + extension;
		L.v(TAG, "fileName====>" + fileName);
		L.v(TAG, "extension====>" + extension);
		L.v(TAG, "filePath====>" + filePath);
		final File existFile = new File(filePath);
		if (existFile.isFile() && existFile.exists() && existFile.canRead() && existFile.length() > 0) {
			if (promise != null) {
				WritableMap map = Arguments.createMap();
				map.putString("fileSize", String.valueOf(existFile.length()));
				map.putString("uri", "file://" + existFile.getAbsolutePath());
				promise.resolve(map);
			}
			return;
		}

		HashMap<String, String> headers = new HashMap<>();
		// Every download sends this fixed Authorization value.
		headers.put("Authorization", "no_need");

		HttpUtil.getInstance().download(url, headers,  new DownloadResponseHandler(filePath) {

            @Override
            public void onSuccess(int statusCode, final File file, Map<String, List<String>> headers) {
                super.onSuccess(statusCode, file, headers);

                if (promise != null) {
                    WritableMap map = Arguments.createMap();
                    map.putString("fileSize", String.valueOf(file.length()));
                    map.putString("uri", "file://" + file.getAbsolutePath());
                    promise.resolve(map);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorResponse, Throwable throwable) {
                super.onFailure(httpCode, errorResponse, throwable);
                // Whatever was written at filePath is removed so a partial file cannot later pass
                // the non-empty cache check above.
                FileUtil.deleteFile(filePath);
                if (promise != null) {
                    promise.reject(httpCode + "", errorResponse, throwable);
                }
            }
        });
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }


    /**
     * 解析请求参数
     */
    private Map<String, Object> getRequestBody(ReadableMap option) {
        // The capacity of 3 matches the at most three keys this map can hold: body, media type and
        // header.
        Map<String, Object> requestValues = new HashMap<>(3);
        if (option != null) {
            try {
                HashMap<String, Object> params = option.toHashMap();
                Object bodyObj = params.get(KEY_BODY);
                if (bodyObj != null) {
                    String exchangeBody = null;
                    //data
                    if (bodyObj instanceof String) {
                        // A string body is sent as is; any other body (map or array) is serialized
                        // to JSON text by JsonUtil.
                        exchangeBody = (String) bodyObj;
                    } else {
                        exchangeBody = JsonUtil.toJson(bodyObj);
                    }
                    requestValues.put(KEY_BODY, exchangeBody);
                }

                //mediaType
                Object acceptObj = params.get(KEY_ACCEPT);
                if (acceptObj != null) {
                    // The JS "accept" option is used as the media type of the outgoing body.
                    requestValues.put(KEY_MEDIATYPE, (String) acceptObj);
                }

                //header
                Object headerObj = params.get(KEY_HEADER);
                if (headerObj != null) {
                    requestValues.put(KEY_HEADER, (Map<String, String>) headerObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return requestValues;
    }

    //返回错误信息
    private void onResponseFailure(int httpCode, String errorResponse, Throwable throwable, Promise promise) {
        if (promise == null) {
            return;
        }
        WritableMap errorData = null;
        try {
            if (!TextUtils.isEmpty(errorResponse)) {
                // nextValue reads only the first token, which is enough to tell a JSON object from
                // an array before full conversion.
                Object json = new JSONTokener(errorResponse).nextValue();
                if (json instanceof JSONObject) {
                    HashMap<String, Object> hashMap = JsonUtil.fromJson(errorResponse, HashMap.class);
                    errorData = Arguments.makeNativeMap(hashMap);
                } else if (json instanceof JSONArray) {
                    ArrayList arrayList = JsonUtil.fromJson(errorResponse, ArrayList.class);
                    errorData = Arguments.createMap();
                    // An array is wrapped under the key "array" because the reject payload must be
                    // a map.
                    errorData.putArray("array", Arguments.makeNativeArray(arrayList));
                }
            }
        } catch (Exception e) {
            // If the error body cannot be parsed, the parse exception replaces the original
            // throwable, and errorData stays null.
            throwable = e;
            e.printStackTrace();
        }
        // The raw error text is not passed as the message and reaches JS only through the parsed
        // errorData; plain-text error bodies therefore produce no payload.
        promise.reject(httpCode + "", throwable, errorData);
    }

    //返回成功数据
    private void onResponseSuccess(int httpCode, String response, Promise promise) {
        if (promise == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(response)) {
                // An empty or null body resolves to null instead of an empty string.
                promise.resolve(null);
            } else {
                Object json = new JSONTokener(response).nextValue();
                if (json instanceof JSONObject) {
                    HashMap<String, Object> hashMap = JsonUtil.fromJson(response, HashMap.class);
                    promise.resolve(Arguments.makeNativeMap(hashMap));
                } else if (json instanceof JSONArray) {
                    ArrayList arrayList = JsonUtil.fromJson(response, ArrayList.class);
                    promise.resolve(Arguments.makeNativeArray(arrayList));
                } else {
                    // Bare tokens that JSONTokener does not read as an object or array, such as
                    // "true", 42 or plain text, resolve as the original response string.
                    promise.resolve(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed body such as "{abc" makes JSONTokener throw, and the promise is then
            // rejected with code "-1" and no error data.
            onResponseFailure(-1, null, e, promise);
        }
    }
}

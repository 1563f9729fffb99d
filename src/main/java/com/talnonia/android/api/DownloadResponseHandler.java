/*
 * Saves a response body to the path given at construction. A 200 with a body is streamed to disk
 * and reported through the file overload of onSuccess. Any other status, a missing body or an I/O
 * error goes to parseError, and onFinish runs after either outcome.
 */
package com.talnonia.android.api;

import com.talnonia.android.api.base.BaseResponseHandler;
import com.talnonia.android.api.base.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 把 200 的响应体写入 savePath（自动创建目录）；失败时 onFailure 的 Throwable 不为 null
 */
public class DownloadResponseHandler extends BaseResponseHandler {
    private final String mSavePath;

    public DownloadResponseHandler(String savePath) {
        mSavePath = savePath;
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            int code = response.code();
            // When a body is present, its text is read so that parseError can carry it along with
            // the status.
            if (code != HttpResponse.CODE_200 || response.body() == null) {
                String body = response.body() != null ? response.body().string() : null;
                parseError(code, body, new IOException("download failed, HTTP " + code));
            } else {
                File file = new File(mSavePath);
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                // Runs only after both streams have closed, so the file is complete when it is
                // reported.
                onSuccess(code, file, response.headers().toMultimap());
            }
        } catch (IOException e) {
            // I/O failures are reported with code -1 and no body.
            parseError(-1, null, e);
        }
        onFinish();
    }

    public void onSuccess(int statusCode, File file, Map<String, List<String>> headers) {
        log(TAG_RESPONSE + requestUrl + "  " + statusCode + "  " + file.getAbsolutePath());
    }
}

/*
 * Converts between Uri and file path. getPathFromUri tries a direct path, then the MediaStore DATA
 * column, and finally copies the stream into FileUtil's image cache; getUriForFile wraps
 * FileProvider.
 */
package com.talnonia.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;

/**
 * Uri 与文件路径互转
 */
public class UriUtils {

    /**
     * file 直接取路径；content 先查 MediaStore 的 DATA 列，查不到时复制到缓存目录；失败返回 ""
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return "";
        // A file Uri's path is returned without checking that the file exists.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A DATA path is used only if the file can be read; otherwise the code falls
                // through to the copy step.
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each copy gets a name such as URI_<millis>_<last segment>, so repeated calls create new
        // files instead of overwriting, and nothing here deletes them.
        File out = new File(FileUtil.getCacheImagePath(), "URI_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        try (InputStream in = resolver.openInputStream(uri)) {
            FileUtil.copyStream(in, out);
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * FileProvider（authority 为 包名.fileprovider）的 content Uri；文件不在其配置的目录下时返回 null
     */
    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}

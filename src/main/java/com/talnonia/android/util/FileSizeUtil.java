/*
 * Sums the bytes of a file, or of every file under a directory recursively, then scales the total
 * to the requested unit.
 */
package com.talnonia.android.util;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件或目录大小
 */
public class FileSizeUtil {

    /**
     * sizeType：1 B、2 KB、3 MB、4 GB；路径为空或不存在时为 0
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        if (TextUtils.isEmpty(path)) return 0;
        // Divides by 1024 to the power sizeType - 1, so sizeType 3 applied to 3,145,728 bytes
        // gives 3.0 MB.
        return getSize(new File(path)) / Math.pow(1024, sizeType - 1);
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or a missing path; length() then gives 0 for a
        // missing one.
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}

/*
 * Computes MD5 digests of text (its UTF-8 bytes) or of file contents and renders them as lowercase
 * hex through toHex. fileDigest streams the file in 8 KB chunks so the whole file is never held in
 * memory, and any failure returns null.
 */
package com.talnonia.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 摘要，结果为小写十六进制
 */
public class MD5Util {

    public static String md5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 文件不存在或读取失败时返回 null
     */
    public static String md5File(File file) {
        return fileDigest(file, "MD5");
    }

    static String fileDigest(File file, String algorithm) {
        if (file == null || !file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads each byte to two digits and prints a negative byte such as -1 as ff, so a
            // 16-byte MD5 becomes a 32-character string.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}

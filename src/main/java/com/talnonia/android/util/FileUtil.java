/*
 * Builds the app's storage paths and does plain file work: reading and writing UTF-8 text, copying
 * from assets or disk, deleting trees, unzipping and hashing. Path getters return strings ending
 * in a separator, so callers can append a file name directly. The bundle folders are File objects
 * created on demand under bundleCache in the external files area, with a separate root when
 * RNBundleManager.isDebug is set. Reading, copying and unzipping all go through readStream and
 * copyStream, which move data in 8 KB chunks.
 */
package com.talnonia.android.util;

import android.content.Context;
import android.os.Environment;

import com.talnonia.android.base.BMApplication;
import com.talnonia.android.manager.RNBundleManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具。目录路径都以分隔符结尾；bundle 的 zips 和 download 目录都在 bundleCache 下，
 * 与 RNBundleManager 的清理规则一致。
 */
public class FileUtil {

    /**
     * 应用外部私有目录下的子目录，以 "/" 结尾
     */
    public static String getExternalFilesDir(String sub) {
        // Context.getExternalFilesDir creates the sub-folder if needed, and the trailing separator
        // lets callers write getImagePath() + name.
        return BMApplication.getInstance().getExternalFilesDir(sub).getAbsolutePath() + File.separator;
    }

    public static String getImagePath() {
        return getExternalFilesDir("image");
    }

    public static String getVideoPath() {
        return getExternalFilesDir("video");
    }

    public static String getDownloadPath() {
        // The public Downloads folder, shared with other apps, unlike the app-private paths above.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
    }

    public static String getCacheImagePath() {
        return getExternalCacheDir("image");
    }

    public static String getCacheDocumentPath() {
        return getExternalCacheDir("document");
    }

    private static String getExternalCacheDir(String sub) {
        // Unlike getExternalFilesDir, this does not create the sub-folder. That is why ImageUtil
        // calls mkdirs on the output file's parent before writing.
        return new File(BMApplication.getInstance().getExternalCacheDir(), sub).getAbsolutePath() + File.separator;
    }

    public static File getBundleZipsFileDir(Context context) {
        return getBundleCacheDir("zips");
    }

    public static File getBundleDownloadFileDir(Context context) {
        return getBundleCacheDir("download");
    }

    public static File getModuleDownloadFileDir(Context context, String module) {
        // Each module gets its own folder under download; mkdirs does nothing when the folder
        // already exists.
        File dir = new File(getBundleDownloadFileDir(context), module);
        dir.mkdirs();
        return dir;
    }

    public static File getBundleScriptDir(Context context) {
        // This path comes straight from RNBundleManager and, unlike the cache folders, is not
        // created here.
        return new File(RNBundleManager.getBundleScriptFolderPath());
    }

    private static File getBundleCacheDir(String sub) {
        // isDebug is read on every call, so dev and release bundles stay apart. For example, the
        // release zips folder is <external files>/.bundle/bundleCache/zips.
        File dir = new File(getExternalFilesDir(RNBundleManager.isDebug ? "bundle_dev" : ".bundle") + "bundleCache", sub);
        dir.mkdirs();
        return dir;
    }

    public static void createDir(String path) {
        new File(path).mkdirs();
    }

    public static File createFile(String dir, String name) {
        createDir(dir);
        File file = new File(dir, name);
        try {
            // createNewFile leaves an existing file untouched, so the returned File may already
            // hold content. An IOException is only printed, and the File is returned anyway.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 读取失败返回 null
     */
    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // Decodes the whole file as UTF-8 in memory. Any IOException, a missing file included,
            // yields null instead of an exception.
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeFile(File file, String content, boolean append) {
        // Parent folders are made first, so writing into a new directory works; with append false
        // the file is truncated. Errors are only printed, so the caller gets no signal of a failed
        // write.
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readAssetsFile(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把 assets 下 assetDir 的内容递归复制到 destDir 下
     */
    public static void copyAssetsToLocalFile(Context context, String assetDir, String destDir) {
        try {
            // AssetManager.list gives an empty array for a file, so an empty result is treated as
            // a single asset and copied to destDir itself.
            String[] names = context.getAssets().list(assetDir);
            if (names == null || names.length == 0) {
                try (InputStream in = context.getAssets().open(assetDir)) {
                    copyStream(in, new File(destDir));
                }
                return;
            }
            for (String name : names) {
                // The recursion mirrors the asset tree: copying "web" to "/x/web" writes the asset
                // "web/js/a.js" to "/x/web/js/a.js".
                copyAssetsToLocalFile(context, assetDir + File.separator + name, destDir + File.separator + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制文件；src 为目录时把其内容递归复制到 dst 目录下（合并、覆盖同名文件）
     */
    public static boolean copyFile(String src, String dst) {
        File srcFile = new File(src);
        if (srcFile.isDirectory()) {
            new File(dst).mkdirs();
            String[] names = srcFile.list();
            boolean result = true;
            for (String name : names) {
                // The &= keeps going after a failure, so every file is tried, and the result is
                // false if any single copy failed.
                result &= copyFile(new File(srcFile, name).getAbsolutePath(), new File(dst, name).getAbsolutePath());
            }
            return result;
        }
        try (InputStream in = new FileInputStream(srcFile)) {
            // copyStream creates dst's parent folders and overwrites any file already there.
            copyStream(in, new File(dst));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // Children go first because File.delete fails on a non-empty directory. For a plain file
        // listFiles is null, and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    public static void deleteDirectory(String path) {
        // Just calls deleteFile, which already removes whole directories.
        deleteFile(path);
    }

    /**
     * 按 zip 内的路径解压到 destDir
     */
    public static void unzip(File zip, String destDir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Each entry is placed by its own relative name under destDir; copyStream creates
                // any parent folders the name needs.
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // copyStream reads only until the current entry ends and leaves the zip stream
                    // open, so the loop can move on to the next entry.
                    copyStream(in, out);
                }
                in.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * SHA-1，小写十六进制（与服务端 check_code 一致）；文件不存在返回 null
     */
    public static String getFileSha1(File file) {
        // Delegates to MD5Util.fileDigest, naming "SHA-1" as the algorithm.
        return MD5Util.fileDigest(file, "SHA-1");
    }

    /**
     * 递归计算目录下每个文件的 SHA-1，key 为文件绝对路径
     */
    public static void getFilesSha1(File dir, HashMap<String, String> out) {
        File[] files = dir.listFiles();
        // listFiles is null for a non-directory or unreadable path, and then nothing is added.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                getFilesSha1(file, out);
            } else {
                // A path already in the map is overwritten, so a reused map keeps one digest per
                // file.
                out.put(file.getAbsolutePath(), getFileSha1(file));
            }
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across two
        // reads still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * 写入 dest（不关闭 in），自动创建父目录
     */
    static void copyStream(InputStream in, File dest) throws IOException {
        // Only the output is closed by try-with-resources. The input stays open for the caller,
        // because unzip keeps reading later entries from it.
        dest.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}

/*
 * Image helpers. They load pictures into views off the main thread, launch the gallery, camera and
 * system crop screens, shrink photos into the cache, draw a region of a view to a bitmap and free
 * image memory. The camera and crop helpers store their output paths in static fields before
 * launching, and the caller reads those fields back in onActivityResult. A second launch before
 * the result arrives replaces the stored path. Plain ImageViews are loaded through RxJava, while a
 * PhotoDraweeView goes through Fresco.
 */
package com.talnonia.android.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.cache.BitmapMemoryCacheKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import me.relex.photodraweeview.PhotoDraweeView;
import pl.droidsonroids.gif.GifDrawable;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 图片工具：加载、选图/拍照/裁剪、压缩、截图、释放
 */
public class ImageUtil {
    /**
     * 拍照、裁剪输出的文件路径，在 onActivityResult 中读取
     */
    public static String cameraImagePath;
    /**
     * Overwritten by every cropImage call, so it always names the most recently requested crop
     * output.
     */
    public static String cropImagePath;
    public static String cameraVideoPath;

    /**
     * assets 中加载动画的文件名
     */
    public static String getLoadingGif() {
        return "loading.gif";
    }

    /**
     * PhotoDraweeView 交给 Fresco；普通 ImageView 在 io 线程解码后设置
     */
    public static void setImageUrl(ImageView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) return;
        if (view instanceof PhotoDraweeView) {
            ((PhotoDraweeView) view).setPhotoUri(Uri.parse(url));
            return;
        }
        // Decoding runs on Schedulers.io, and the bitmap is set on the main thread. A null result
        // leaves the view unchanged, an error is only printed, and the view stays referenced until
        // the work ends.
        Observable.just(url)
                .subscribeOn(Schedulers.io())
                .map(ImageUtil::getImageBitmap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    if (bitmap != null) view.setImageBitmap(bitmap);
                }, Throwable::printStackTrace);
    }

    /**
     * 网络地址或本地路径（可带 file://），失败返回 null；不要在主线程调用
     */
    public static Bitmap getImageBitmap(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) return null;
        try {
            // Any string starting with "http", "https" included, is fetched over the network;
            // everything else is treated as a file path.
            if (pathOrUrl.startsWith("http")) {
                try (InputStream in = new URL(pathOrUrl).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            return BitmapFactory.decodeFile(pathOrUrl.startsWith("file://") ? pathOrUrl.substring(7) : pathOrUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 打开相册选图；activity 与 fragment 只传一个
     */
    public static void openLocalImage(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startForResult(activity, fragment, intent, requestCode);
    }

    /**
     * 拍照，照片写入 cameraImagePath
     */
    public static void openCameraPhoto(Activity activity, Fragment fragment, int requestCode) {
        // The time-stamped name gives each shot its own file in the app's image folder.
        File file = new File(FileUtil.getImagePath(), "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraImagePath = file.getAbsolutePath();
        // The camera app receives the URI built by UriUtils, and the grant flags below give it
        // read and write access to that URI.
        Uri uri = UriUtils.getUriForFile(fragment != null ? fragment.getContext() : activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(activity, fragment, intent, requestCode);
    }

    /**
     * 调用系统裁剪，结果写入 cropImagePath
     */
    public static void cropImage(Activity activity, Fragment fragment, int requestCode, String path) {
        Context context = fragment != null ? fragment.getContext() : activity;
        File out = new File(FileUtil.getCacheImagePath(), "CROP_" + System.currentTimeMillis() + ".jpg");
        // getCacheImagePath does not create its folder, so it is made here before the crop app
        // tries to write.
        out.getParentFile().mkdirs();
        cropImagePath = out.getAbsolutePath();
        Uri outUri = UriUtils.getUriForFile(context, out);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(UriUtils.getUriForFile(context, new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The output URI is also put in ClipData because the grant flags cover an intent's data
        // and ClipData URIs, not its extras.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(activity, fragment, intent, requestCode);
    }

    private static void startForResult(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        // With a fragment, the result comes back to the fragment's own onActivityResult instead of
        // the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 压缩到缓存目录：按 maxWidth/maxHeight 等比缩小（0 表示不限），JPEG 质量 quality；
     * 路径为空或无法解码返回 null
     */
    public static File parseDCIMImageToCache(String path, int quality, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass decodes bounds only, filling outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // sampleSize doubles while halving once more would still stay at or above the limit.
        // Example: a width of 4000 with maxWidth 1000 gives 2000 ≥ 1000 (sample 2), then 1000 ≥
        // 1000 (sample 4), then 500 < 1000 stops, so the image decodes at 1000 wide.
        while ((maxWidth > 0 && options.outWidth / (sampleSize * 2) >= maxWidth)
                || (maxHeight > 0 && options.outHeight / (sampleSize * 2) >= maxHeight)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        // The exact scale is the smaller of the two ratios, with 1 for an unlimited side. A
        // 1500x1000 decode with maxWidth 1000 and maxHeight 0 gives 0.667 and an output of
        // 1000x667.
        float scale = Math.min(maxWidth > 0 ? (float) maxWidth / bitmap.getWidth() : 1f,
                maxHeight > 0 ? (float) maxHeight / bitmap.getHeight() : 1f);
        // Only ever shrinks: an image already within the limits is written at its decoded size,
        // and Math.max keeps each side at least 1 pixel.
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File out = new File(FileUtil.getCacheImagePath(), "IMG_" + System.currentTimeMillis() + ".jpg");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // quality goes straight to compress, which takes values from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把 view 中从 (offsetX + left, offsetY + top) 开始、大小 width x height 的区域画到位图
     */
    public static Bitmap capture(View view, int width, int height, int offsetX, int offsetY, int left, int top, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // The negative translation moves the wanted region to the bitmap's origin, and anything
        // outside width x height is clipped. With offsetX 10 and left 20, view x 30 lands at
        // bitmap x 0.
        canvas.translate(-(offsetX + left), -(offsetY + top));
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 递归解除 ImageView 的图片引用，GIF 释放其 native 内存；Fresco 的 View 由 Fresco 管理
     */
    public static void recycleBitmap(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Recurses into nested groups, so every ImageView in the tree is reached.
            if (child instanceof ViewGroup) {
                recycleBitmap((ViewGroup) child);
            } else if (child instanceof ImageView && !(child instanceof DraweeView)) {
                // The drawable is read before it is detached, so a GifDrawable can still be
                // recycled once the view no longer shows it.
                Drawable drawable = ((ImageView) child).getDrawable();
                ((ImageView) child).setImageDrawable(null);
                if (drawable instanceof GifDrawable) ((GifDrawable) drawable).recycle();
            }
        }
    }

    /**
     * 从 Fresco 内存缓存中移除 GIF 动图
     */
    public static void clearAnimationCache() {
        // Removes every entry whose key is a BitmapMemoryCacheKey with a URI ending in ".gif";
        // keys of any other type are kept. The match is case-sensitive, so a URI ending in ".GIF"
        // stays in the cache.
        Fresco.getImagePipeline().getBitmapMemoryCache().removeAll(key -> key instanceof BitmapMemoryCacheKey
                && ((BitmapMemoryCacheKey) key).getUriString().endsWith(".gif"));
    }
}

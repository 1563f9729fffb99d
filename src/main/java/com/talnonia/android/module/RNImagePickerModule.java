/*
 * Lets JavaScript pick gallery images (one or several) or take a camera photo under the bridge
 * name "imagePicker", optionally crop the result, and get cache copies made by `ImageUtil` with
 * the requested quality and size. Each launch resets and reads the options into shared fields,
 * stores the callback, asks for runtime permissions on the UI thread, then starts an activity for
 * result with one of four request codes. `onActivityResult`, registered in the constructor,
 * dispatches on those codes, may chain into a crop, and ends in `callbackImage` or
 * `callbackMultipleImage`, which call the callback once, clear it and reset the options. Because
 * the callback and options are instance fields, a second launch before a result replaces them. The
 * result code is 1 for success, -1 for cancel or empty output, and -2 for denied permissions.
 */
package com.talnonia.android.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talnonia.android.activity.MainActivity;
import com.talnonia.android.activity.PhotoAlbumActivity;
import com.talnonia.android.base.BaseFragmentActivity;
import com.talnonia.android.bean.MediaInfo;
import com.talnonia.android.bean.MediaLoadParams;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.ImageUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.UriUtils;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 图片选择，拍照
 */
public class RNImagePickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private static final String REACT_NAME = "imagePicker";

    /**
     * Each launch path uses its own request code to pick its branch in onActivityResult;
     * CODE_CROP_IMAGE is issued only from inside onActivityResult to chain a crop after a gallery
     * or camera result.
     */
    private static final int CODE_GET_IMAGE_FROM_CAMERA = 301;//requestCode
    private static final int CODE_GET_IMAGE_FROM_PHONE = 302;//requestCode
    private static final int CODE_CROP_IMAGE = 303;//requestCode
    private static final int CODE_GET_MULTIPLE_IMAGE = 304;//requestCode

    /**
     * The callback is held from launch until a result arrives; clearing it afterwards makes
     * onActivityResult ignore any later result.
     */
    private Callback imageCallback;
    private boolean needCrop;
    private int quality;//压缩率
    /**
     * Width and height are in dp and are converted to pixels only when positive; 0 means no target
     * size.
     */
    private int width;//dp
    private int height;//dp

    public RNImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The module must be registered here, or the picker, camera and crop results never reach
        // onActivityResult.
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void showImagePicker(ReadableMap option, Callback callback) {
        if (getCurrentActivity() == null || callback == null) {
            return;
        }
    }

    @ReactMethod
    public void launchImageLibrary(ReadableMap option, Callback callback) {
        if (getCurrentActivity() == null) {
            return;
        }
        // initParams resets to the defaults first, so options from an earlier call do not carry
        // over.
        initParams(option);

        boolean isSelectMultiple = false;
        if (option != null && option.hasKey("isSelectMultiple")) {
            isSelectMultiple = option.getBoolean("isSelectMultiple");
        }

        this.imageCallback = callback;

        // The flag is copied into a final local so the UI-thread lambda can read it.
        final boolean finalIsSelectMultiple = isSelectMultiple;
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {

                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                new RxPermissions(getCurrentActivity())
                    .request(perms)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(hasPermission -> {
                            if (hasPermission) {
                                if (finalIsSelectMultiple) {
                                    MediaLoadParams mediaParams = new MediaLoadParams();
                                    // Up to 9 photos may be chosen unless maxNumberOfPhotos is
                                    // set.
                                    int maxNum = 9;
                                    if (option != null && option.hasKey("maxNumberOfPhotos")) {
                                        maxNum = option.getInt("maxNumberOfPhotos");
                                    }
                                    mediaParams.setMimeType(1);
                                    mediaParams.setMaxNum(maxNum);
                                    mediaParams.setNeedGif(false);
                                    mediaParams.setSelectSingle(false);

                                    // For a BaseFragmentActivity the album is started from its
                                    // current fragment rather than from the activity itself.
                                    if (getCurrentActivity() instanceof BaseFragmentActivity) {
                                        PhotoAlbumActivity.startActivityForResult(null, ((BaseFragmentActivity) getCurrentActivity()).getCurFragment(), mediaParams, CODE_GET_MULTIPLE_IMAGE);
                                    } else {
                                        PhotoAlbumActivity.startActivityForResult(getCurrentActivity(), null, mediaParams, CODE_GET_MULTIPLE_IMAGE);
                                    }
                                } else {
                                    if (getCurrentActivity() instanceof BaseFragmentActivity) {
                                        ImageUtil.openLocalImage(null, ((BaseFragmentActivity) getCurrentActivity()).getCurFragment(), CODE_GET_IMAGE_FROM_PHONE);
                                    } else {
                                        ImageUtil.openLocalImage(getCurrentActivity(), null, CODE_GET_IMAGE_FROM_PHONE);
                                    }
                                }
                            } else {
                                // A denied permission is reported with code -2 through the same
                                // single-image callback.
                                callbackImage(-2, null);
                            }
                    });
            }
        });
    }

    @ReactMethod
    public void launchCamera(ReadableMap option, Callback callback) {
        if (getCurrentActivity() == null) {
            return;
        }
        initParams(option);
        this.imageCallback = callback;

        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {

                // The camera path also asks for CAMERA on top of the two storage permissions used
                // for the gallery.
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                new RxPermissions(getCurrentActivity())
                    .request(perms)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(hasPermission -> {
                            if (hasPermission) {
                                if (!(getCurrentActivity() instanceof BaseFragmentActivity)) {
                                    ImageUtil.openCameraPhoto(getCurrentActivity(), null, CODE_GET_IMAGE_FROM_CAMERA);
                                } else {
                                    ImageUtil.openCameraPhoto(null, ((BaseFragmentActivity) getCurrentActivity()).getCurFragment(), CODE_GET_IMAGE_FROM_CAMERA);
                                }
                            } else {
                                callbackImage(-2, null);
                            }
                    });
            }
        });
    }


    /**
     * 解析图片选择参数
     */
    private void initParams(ReadableMap option) {
        resetParams();
        if (option == null || !(option instanceof ReadableNativeMap)) {
            return;
        }
        ReadableNativeMap params = (ReadableNativeMap) option;
        if (params.hasKey("allowsEditing")) {
            needCrop = params.getBoolean("allowsEditing");
        }
        if (params.hasKey("quality")) {
            quality = params.getInt("quality");
        }
        if (params.hasKey("width")) {
            width = params.getInt("width");
        }
        if (params.hasKey("height")) {
            height = params.getInt("height");
        }
    }

    /**
     * 恢复默认参数
     */
    private void resetParams() {
        needCrop = true;
        quality = 100;
        width = 0;
        height = 0;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (imageCallback == null) {
            return;
        }
        switch (requestCode) {
            case CODE_GET_IMAGE_FROM_PHONE://相册
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && getCurrentActivity() != null) {
                    // The content Uri returned by the gallery is turned into a file path so it can
                    // be cropped or compressed.
                    String imagePath = UriUtils.getPathFromUri(activity, data.getData());
                    // needCrop defaults to true, so unless allowsEditing is false the callback
                    // waits for a later CODE_CROP_IMAGE result.
                    if (needCrop) {
                        if (getCurrentActivity() instanceof MainActivity) {
                            ImageUtil.cropImage(null, ((MainActivity) getCurrentActivity()).getCurFragment(), CODE_CROP_IMAGE, imagePath);
                        } else {
                            ImageUtil.cropImage(activity, null, CODE_CROP_IMAGE, imagePath);
                        }
                    } else {
                        callbackImage(1, imagePath);
                    }
                } else {
                    callbackImage(-1, null);
                }
                break;
            case CODE_GET_IMAGE_FROM_CAMERA://拍照
                // The camera result relies on the static ImageUtil.cameraImagePath set when the
                // camera was opened, not on the returned Intent.
                if (resultCode == Activity.RESULT_OK && ImageUtil.cameraImagePath != null && getCurrentActivity() != null) {
                    if (needCrop) {
                        if (getCurrentActivity() instanceof MainActivity) {
                            ImageUtil.cropImage(null, ((MainActivity) getCurrentActivity()).getCurFragment(), CODE_CROP_IMAGE, ImageUtil.cameraImagePath);
                        } else {
                            ImageUtil.cropImage(activity, null, CODE_CROP_IMAGE, ImageUtil.cameraImagePath);
                        }
                    } else {
                        callbackImage(1, ImageUtil.cameraImagePath);
                    }
                } else {
                    // The static path is cleared so a later result cannot reuse a stale photo.
                    ImageUtil.cameraImagePath = null;
                    callbackImage(-1, null);
                }
                break;
            case CODE_CROP_IMAGE://裁剪
                if (resultCode == Activity.RESULT_OK && ImageUtil.cropImagePath != null) {
                    callbackImage(1, ImageUtil.cropImagePath);
                } else {
                    ImageUtil.cropImagePath = null;
                    callbackImage(-1, null);
                }
                break;
            case CODE_GET_MULTIPLE_IMAGE://选择多张照片
                if (resultCode == Activity.RESULT_OK) {
                    // The album returns the chosen items as a serialized list under
                    // "media_load_result".
                    List<MediaInfo> result = (List<MediaInfo>) data.getSerializableExtra("media_load_result");
                    callbackMultipleImage(result);
                } else {
                    callbackImage(-1, null);
                }
                break;

        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * 回调单张图片
     */
    private void callbackImage(int errorCode, String selectedImagePath) {
        L.v("handleImage=====>" + selectedImagePath);
        // A size of 0 is passed when none was given; width 100 dp becomes CommonUtil.dp2px(100)
        // pixels, while 0 or a negative value stays 0.
        File bitmapFile = ImageUtil.parseDCIMImageToCache(selectedImagePath, quality, width <= 0 ? 0 : CommonUtil.dp2px(width), height <= 0 ? 0 : CommonUtil.dp2px(height));
        if (imageCallback != null) {
            WritableMap map = Arguments.createMap();
            if (bitmapFile != null) {
                L.v("imagePick======> fileName: " + bitmapFile.getName() + "    fileSize:" + bitmapFile.length() + "   filePath:" + bitmapFile.getAbsolutePath());

                // A zero-length output turns code 1 into -1, but name, size and uri are still
                // reported.
                if (bitmapFile.length() <= 0) {
                    errorCode = -1;
                }

                map.putString("fileName", bitmapFile.getName());
                map.putString("fileSize", String.valueOf(bitmapFile.length()));
                map.putString("uri", Uri.fromFile(bitmapFile).toString());
            }
            // The code is always set, so on failure the map holds only the code.
            map.putInt("code", errorCode);
            imageCallback.invoke(map);
            // A React Native callback may be called only once, so it is dropped straight after
            // use.
            imageCallback = null;
        }
        // Options are reset even if no callback was waiting, so the next launch starts from the
        // defaults.
        resetParams();
    }

    /**
     * 回调多张图片
     */
    private void callbackMultipleImage(List<MediaInfo> mediaItems) {
        if (imageCallback != null) {
            WritableMap map = Arguments.createMap();
            WritableArray uris = Arguments.createArray();
            if (mediaItems != null && mediaItems.size() > 0) {
                Iterator<MediaInfo> it = mediaItems.iterator();
                while (it.hasNext()) {
                    String mediaPath = it.next().getPath();
                    // Each selected image is compressed with the same quality and size as a single
                    // pick.
                    File bitmapFile = ImageUtil.parseDCIMImageToCache(mediaPath, quality, width <= 0 ? 0 : CommonUtil.dp2px(width), height <= 0 ? 0 : CommonUtil.dp2px(height));

                    // Images whose conversion returns null are skipped, so uris can be shorter
                    // than the selection.
                    if (bitmapFile != null) {
                        L.v("imagePick======> fileName: " + bitmapFile.getName() + "    fileSize:" + bitmapFile.length() + "   filePath:" + bitmapFile.getAbsolutePath());
                        uris.pushString(Uri.fromFile(bitmapFile).toString());
                    }
                }
            }

            // The code is 1 even when the list is empty or every conversion failed.
            map.putInt("code", 1);
            map.putArray("uris", uris);
            imageCallback.invoke(map);
            imageCallback = null;
        }
        resetParams();
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }
}

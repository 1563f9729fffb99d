/*
 * Logs a WebView's page events and answers its file-upload requests. The older openFileChooser and
 * onShowFileChooser each store the page's callback in a field. They then start a picker for result
 * with request code CODE_SELECT_PHOTO, or for image requests with capture enabled, a gallery after
 * storage permission is granted. Callers forward activity results to onActivityResult, which turns
 * the returned data, or a camera path kept in ImageUtil, into a file Uri. callBack hands that Uri,
 * or null on cancel or failure, to whichever callback is pending and then clears both, so a stored
 * callback is answered at most once through it.
 */
package com.talnonia.android.util.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.talnonia.android.base.BaseFragmentActivity;
import com.talnonia.android.util.DialogUtil;
import com.talnonia.android.util.ImageUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.LanguageUtil;
import com.talnonia.android.util.UriUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;

public class LBWebChromeClient extends WebChromeClient {

    /**
     * Used to start pickers, request permissions and resolve returned Uris to file paths.
     */
    private Activity            activity;

    public LBWebChromeClient(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        log("onReceivedTitle: " + title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        log("onProgressChanged: " + newProgress);

    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        log("onJsAlert: " + message);
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        log("onJsConfirm: " + message);
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        log("onConsoleMessage: " + consoleMessage.lineNumber() + "  " + consoleMessage.message() + "  " + consoleMessage.sourceId());

        return super.onConsoleMessage(consoleMessage);
    }

    private void log(String msg) {
        WebViewManager.log(msg);
    }

    /*****************************************
     * upload file
     ***************************************/

    private ValueCallback<Uri>     valueCallback;

    /**
     * Called by the older callback form. It stores the single-Uri callback that callBack later
     * prefers over the array form.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

        log("openFileChooser   acceptType : " + acceptType + "    capture: " + capture);
        this.valueCallback = uploadMsg;
        try{

            Intent  i   = new Intent(Intent.ACTION_GET_CONTENT);

            acceptType  = TextUtils.isEmpty(acceptType) ? "*/*" : acceptType;
            capture     = TextUtils.isEmpty(capture) ? "File Chooser" : capture;

            i.setType(acceptType);
            startActivitySelectPhoto(Intent.createChooser(i, capture));

        }catch(Exception e){
            e.printStackTrace();
            // If the chooser cannot be started, the page is answered with null at once rather than
            // left waiting.
            callBack(null);
        }
    }

    private ValueCallback<Uri[]> valueCallbackAndroid5;

    /**
     * Returning true means the stored callback will be answered later, through onActivityResult or
     * callBack. On any exception, the callback gets null and false is returned.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        log("openFileChooser    fileChooserParams : " + JsonUtil.toJson(fileChooserParams));

        this.valueCallbackAndroid5  = filePathCallback;

        try {
            if(fileChooserParams.getAcceptTypes()!=null &&
                fileChooserParams.getAcceptTypes().length > 0){
                if("video/*".equals(fileChooserParams.getAcceptTypes()[0]) &&
                    fileChooserParams.isCaptureEnabled()){
                    startActivitySelectPhoto(fileChooserParams.createIntent());
                    return true;
                }else if("image/*".equals(fileChooserParams.getAcceptTypes()[0]) &&
                    fileChooserParams.isCaptureEnabled()){
                    launchImageLibrary();
                    return true;
                }
            }

            startActivitySelectPhoto(fileChooserParams.createIntent());
            return true;
        } catch (Exception e) {
            callBack(null);
        }

        return false;
    }

    /**
     * Only CODE_SELECT_PHOTO is used to start activities in this class. The other two codes are
     * only matched in onActivityResult.
     */
    private final int CODE_SELECT_PHOTO = 310;
    private final int CODE_TAKE_PHOTO   = 311;
    private final int CODE_RECORD_VIDEO = 312;

    /**
     * Under a BaseFragmentActivity the current fragment starts the picker, so the result arrives
     * in that fragment's onActivityResult and must be forwarded here from there.
     */
    private void startActivitySelectPhoto(Intent i) {
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).getCurFragment().startActivityForResult(i, CODE_SELECT_PHOTO);
        } else {
            activity.startActivityForResult(i, CODE_SELECT_PHOTO);
        }
    }

    /**
     * 打开相册
     */
    @SuppressLint("CheckResult")
    private void launchImageLibrary() {
        // Both storage permissions are requested together, and the result is handled on the main
        // thread.
        String                 permissions[]          ={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        new RxPermissions(activity).request(permissions)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(granted -> {
                if (granted) {
                    if (activity instanceof BaseFragmentActivity) {
                        ImageUtil.openLocalImage(null, ((BaseFragmentActivity) activity).getCurFragment(), CODE_SELECT_PHOTO);
                    } else {
                        ImageUtil.openLocalImage(activity, null, CODE_SELECT_PHOTO);
                    }
                } else {
                    // A refusal answers the pending callback with null before the dialog is shown,
                    // so the page is not left waiting for a file.
                    callBack(null);
                    DialogUtil.showMissingPermissionDialog(
                        activity, null, LanguageUtil.$t("lack_permission_storage" ));
                }
            });
    }

    public void callBack(Uri result){
        L.v("result=======>" + (result == null ? "null" : result.getPath()));
        // The single-Uri callback wins if both are set. For the array form, null stays null and a
        // Uri becomes a one-element array.
        if (this.valueCallback != null) {
            this.valueCallback.onReceiveValue(result);
        } else if (this.valueCallbackAndroid5 != null) {
            this.valueCallbackAndroid5.onReceiveValue(result == null ? null : new Uri[]{result});
        }
        // Both are cleared even if only one was set, so a later result with nothing pending is
        // dropped by onActivityResult.
        this.valueCallback          = null;
        this.valueCallbackAndroid5  = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // With no pending callback it returns early, leaving the shared ImageUtil paths untouched.
        if(this.valueCallback == null && this.valueCallbackAndroid5 == null) return;

        Uri     uri     = null;

        switch (requestCode) {

            // 拍照
            case CODE_TAKE_PHOTO:

                do {
                    // On cancel or a missing path, the shared camera path is cleared so a later
                    // result cannot reuse it. The break leaves the do-while with uri still null.
                    if (resultCode != Activity.RESULT_OK || ImageUtil.cameraImagePath == null) {
                        ImageUtil.cameraImagePath = null;
                        break;
                    }

                    // 解析拍照图片
                    File image = null;
                    try {
                        image = ImageUtil.parseDCIMImageToCache(
                                ImageUtil.cameraImagePath, 100, 0, 0);
                        // A failed conversion to a cached file ends with uri null, and the page
                        // receives null.
                        if (image == null)
                            break;

                        uri = Uri.fromFile(image);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                } while (false);

                break;

            // 本地图库/文件
            case CODE_SELECT_PHOTO:

                do{
                    // A cancelled or empty pick gives null.
                    if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
                        break;

                    // 本地图片
                    String filePath = UriUtils.getPathFromUri(activity, data.getData());
                    // A content Uri that resolves to no file path is passed on as it is.
                    if (TextUtils.isEmpty(filePath)) {
                        uri = data.getData();
                        break;
                    }

                    uri = Uri.fromFile(new File(filePath));
                }while(false);

                break;

            // 录像
            case CODE_RECORD_VIDEO:

                do{
                    // On cancel or a missing path the shared video path is cleared; otherwise the
                    // recorded file is returned as a file Uri.
                    if (resultCode != Activity.RESULT_OK || ImageUtil.cameraVideoPath == null)
                        ImageUtil.cameraVideoPath   = null;
                    else
                        uri = Uri.fromFile(new File(ImageUtil.cameraVideoPath));

                }while(false);

                break;

            default:
        }

        // Any other request code reaches this call with uri null, so it answers a pending callback
        // with null.
        callBack(uri);
    }

}

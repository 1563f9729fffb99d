/*
 * Creates the app's CommonDialog and LoadingDialog instances for an Activity and shows message
 * dialogs. The show overloads each pass through to the six-argument show, adding defaults along
 * the way. The shortest forms use the title "Hmmm...", an "OK" left button, no right button and no
 * listener. show and showTip return null when the activity is null or finishing, so callers must
 * null-check the result. The permission dialog wires its own click handler to open the app's
 * settings screen.
 */
package com.talnonia.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.talnonia.android.R;
import com.talnonia.android.widget.dialog.CommonDialog;
import com.talnonia.android.widget.dialog.LoadingDialog;

public class DialogUtil {

    public static LoadingDialog getTransparentLoadingDialog(Activity context) {
        return new LoadingDialog(context, R.style.TransparentDialogTheme);
    }

    public static LoadingDialog getLoadingDialog(Activity context) {
        return new LoadingDialog(context);
    }

    public static CommonDialog getCommonDialog(Activity context) {
        return new CommonDialog(context);
    }

    /**
     * Passes a null listener, so the call ends in the six-argument show with title "Hmmm..." and
     * left button "OK".
     */
    public static CommonDialog show(Activity context, String message) {
        return show(context, message, null);
    }

    public static CommonDialog show(Activity context, String message, DialogInterface.OnClickListener listener) {
        return show(context, "Hmmm...", message, "OK", null, listener);
    }

    /**
     * Passes null for rightBtnTxt; how a null button text is displayed is decided inside
     * CommonDialog.
     */
    public static CommonDialog show(Activity context, String title, String message, String leftBtnTxt, DialogInterface.OnClickListener listener) {
        return show(context, title, message, leftBtnTxt, null, listener);
    }

    public static CommonDialog show(Activity context, String title, String message, String leftBtnTxt, String rightBtnTxt, DialogInterface.OnClickListener listener) {
        // A finishing or absent activity gets no dialog at all, and the caller receives null
        // instead of a shown dialog.
        if (null == context || context.isFinishing()) {
            return null;
        }

        CommonDialog dialog = getCommonDialog(context);
        dialog.setTitle(title)
                .setMessage(message)
                .setLeftBtn(leftBtnTxt)
                .setRightBtn(rightBtnTxt)
                .setOnClickListener(listener)
                .show();

        return dialog;
    }

    public static CommonDialog showTip(Activity context, String title, String message) {
        if (null == context || context.isFinishing()) {
            return null;
        }

        CommonDialog dialog = getCommonDialog(context);
        // Unlike show, no button texts or listener are set here; tip mode is switched on before
        // the title and message.
        dialog.isTipDialog(true)
                .setTitle(title)
                .setMessage(message)
                .show();
        return dialog;
    }

    //missing permission dialog
    public static CommonDialog showMissingPermissionDialog(Activity context, String title, String message) {
        CommonDialog commonDialog = DialogUtil.getCommonDialog(context);

        commonDialog.setTitle(title)
                .setMessage(message)
                .setLeftBtn("Cancel")
                .setRightBtn("Setting")
                .setOnClickListener((confirmDialog, which) -> {
                    // Only a BUTTON_POSITIVE click calls startAppSetting, with 0 as its second
                    // argument; any other button just falls through.
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        CommonUtil.startAppSetting(context, 0);
                    }
                })
                .show();
        return commonDialog;
    }
}

/*
 * Non-cancelable loading dialog that plays an animated GIF above an optional title and message.
 * The setters store values, and onCreate inflates the layout and applies them through initData.
 * When no drawable was given, a default GIF is loaded from the app assets. The caller must dismiss
 * the dialog, since back presses and outside touches are disabled.
 */
package com.talnonia.android.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnonia.android.R;
import com.talnonia.android.util.ImageUtil;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoadingDialog extends AlertDialog {

    private String title;
    private String message;
    private GifImageView gifImageView;
    private TextView titleView;
    private TextView contentView;
    private GifDrawable drawable;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(Context context) {
        this(context, R.style.CommonDialogTheme);
    }

    public LoadingDialog setDrawable(GifDrawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public LoadingDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public LoadingDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    private void initView() {
        gifImageView = findViewById(R.id.gifImageView);
        titleView = findViewById(R.id.titleView);
        contentView = findViewById(R.id.contentView);
    }

    private void initData() {
        // The default is used only when the caller supplied no drawable. The drawable is kept in
        // the field for the life of the dialog.
        if (drawable == null) {
            drawable = getDefaultDrawable();
        }

        // This is still null if loading the default asset failed. The image view then keeps
        // whatever the layout gives it.
        if (drawable != null) {
            gifImageView.setImageDrawable(drawable);
            drawable.start();
        }

        // An empty or null title or message hides its view, so an untitled dialog shows only the
        // animation.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    private GifDrawable getDefaultDrawable() {
        GifDrawable gifFromAssets = null;
        try {
            // The asset name comes from ImageUtil. An IOException here is logged and this method
            // returns null.
            gifFromAssets = new GifDrawable(getContext().getAssets(), ImageUtil.getLoadingGif());
            // Plays 1.3 times faster than the file's own frame timing.
            gifFromAssets.setSpeed(1.3f);
            gifFromAssets.setLoopCount(65535);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gifFromAssets;
    }
}

/*
 * Displays an animated GIF as a loading indicator. Every constructor delegates down to the
 * four-argument one, which inflates the layout into this view, finds its GifImageView and hands it
 * a GifDrawable decoded from the app's assets. If the asset can't be read, the image view is given
 * null and shows nothing.
 */
package com.talnonia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnonia.android.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AfterpayLoadingView extends FrameLayout {

    private Context mContext;
    private View mView;
    private LayoutInflater mInflater;

    private final GifImageView gifImageView;

    public AfterpayLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public AfterpayLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AfterpayLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AfterpayLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        // With a root and attachToRoot true, inflate returns the root, so mView is this view and
        // the layout's children are already added to it.
        mView = mInflater.inflate(R.layout.view_afterpay_loading, this, true);

        gifImageView = mView.findViewById(R.id.gifImageView);

        gifImageView.setImageDrawable(getDefaultDrawable());
    }

    private @Nullable GifDrawable getDefaultDrawable() {
        try {
            // Reads afterpay_loading.gif from the app's assets; a speed factor of 1.3 plays it
            // faster than its encoded frame timing.
            GifDrawable gifDrawable = new GifDrawable(getContext().getAssets(), "afterpay_loading.gif");
            gifDrawable.setSpeed(1.3f);
            gifDrawable.setLoopCount(65535);
            return gifDrawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

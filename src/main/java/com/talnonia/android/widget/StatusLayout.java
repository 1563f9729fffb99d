/*
 * Overlay that shows one of three state panels (loading, error or no data) over its parent, or
 * hides itself entirely. Each panel is inflated on first use and cached, so text, images and click
 * listeners set through the setters survive later status changes. setStatus swaps the single child
 * and toggles this view's visibility. The setters may be called before or after a panel is shown,
 * because each first calls the matching init method.
 */
package com.talnonia.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnonia.android.R;
import com.talnonia.android.util.ImageUtil;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 一个通用的状态Layout，内置了加载中、无数据、错误状态，可以通过延伸扩展
 */
public class StatusLayout extends FrameLayout {

    public enum Status {
        None, Loading, Error, NoData
    }

    /**
     * Starts as null, so the first setStatus call with any value, including None, runs the swap.
     */
    private Status status;
    private LayoutInflater inflater;
    private View loadingView;
    private View errorView;
    private View noDataView;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The view starts GONE and stays hidden until setStatus picks a panel.
     */
    private void init() {
        inflater = LayoutInflater.from(getContext());
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.backgroundColor));
        setVisibility(GONE);
    }

    private View initLoadingView() {
        if (loadingView == null) {
            // Inflated with attachToRoot false, so setStatus can add and remove the cached panel
            // repeatedly.
            loadingView = inflater.inflate(R.layout.status_loading_layout, this, false);
            GifImageView gifImageView;
            // A failure to load or decode the GIF, including running out of memory, is only
            // logged. The inflated panel is still cached and returned, just without the animation.
            try {
                gifImageView = loadingView.findViewById(R.id.gifImageView);
                GifDrawable gifFromAssets = new GifDrawable(getResources().getAssets(), ImageUtil.getLoadingGif());
                gifImageView.setImageDrawable(gifFromAssets);
                gifFromAssets.start();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return loadingView;
    }

    private View initErrorView() {
        if (errorView == null) {
            errorView = inflater.inflate(R.layout.status_error_layout, this, false);
        }
        return errorView;
    }

    public StatusLayout setErrorText(String text) {
        initErrorView();
        TextView textView = errorView.findViewById(R.id.textView);
        textView.setText(text);
        return this;
    }

    public StatusLayout setErrorImage(Drawable drawable) {
        initErrorView();
        ImageView imageView = errorView.findViewById(R.id.imageView);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public StatusLayout setOnErrorClick(OnClickListener listener) {
        initErrorView();
        errorView.setOnClickListener(listener);
        return this;
    }

    private View initNoDataView() {
        if (noDataView == null) {
            noDataView = inflater.inflate(R.layout.status_nodata_layout, this, false);
        }
        return noDataView;
    }

    /**
     * A null drawable keeps the current image. An empty or null title or subtitle hides that line
     * instead of showing blank text; for example (null, "Nothing here", null) keeps the image and
     * shows only the title.
     */
    public StatusLayout setNoDataView(Drawable drawable, String title, String subTitle) {
        initNoDataView();
        ImageView imageView = noDataView.findViewById(R.id.imageView);
        TextView titleView = noDataView.findViewById(R.id.titleView);
        TextView subtitleView = noDataView.findViewById(R.id.subtitleView);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            subtitleView.setText(subTitle);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }
        return this;
    }

    public void setStatus(Status status) {
        // Repeating the current status does nothing, so the panel is not removed and re-added.
        if (this.status == status)
            return;
        this.status = status;

        // Removing first keeps at most one panel as a child; the cached panel object itself is
        // kept for reuse.
        this.removeAllViews();

        View view = null;
        // None matches no case and leaves view null, which hides the whole layout below.
        switch (status) {
            case Loading:
                view = initLoadingView();
                break;
            case Error:
                view = initErrorView();
                break;
            case NoData:
                view = initNoDataView();
                break;
        }
        if (view != null) {
            this.addView(view);
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }

    }

    public Status getStatus() {
        return status;
    }

}

/*
 * Load-more footer for SmartRefreshLayout that shows a centred 24dp GIF from the assets in a row
 * at least 44dp high. The layout drives it through the RefreshFooter callbacks: onInitialized
 * hands over the kernel that paints the background, onStartAnimator starts the GIF, onFinish stops
 * it, and setNoMoreData hides only the GIF view.
 */
package com.talnonia.android.widget.recyclerview.footer;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.talnonia.android.util.ImageUtil;
import com.talnonia.android.widget.recyclerview.header.RefreshingHeader;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 上拉加载更多的 Footer：加载时播放 loading GIF，没有更多数据时隐藏
 */
public class LoadingFooter extends RelativeLayout implements RefreshFooter {

    private GifDrawable mLoadingDrawable;
    private final GifImageView mLoadingView;
    private RefreshKernel mRefreshKernel;
    private int mBackgroundColor;

    public LoadingFooter(Context context) {
        super(context);
        setMinimumHeight(RefreshingHeader.dip2px(context, 44));
        mLoadingView = new GifImageView(context);
        LayoutParams lp = new LayoutParams(RefreshingHeader.dip2px(context, 24), RefreshingHeader.dip2px(context, 24));
        lp.addRule(CENTER_IN_PARENT);
        addView(mLoadingView, lp);
        try {
            // If the asset cannot be opened, the drawable stays null, every later start or stop is
            // skipped, and the footer shows no image.
            mLoadingDrawable = new GifDrawable(context.getAssets(), ImageUtil.getLoadingGif());
            mLoadingDrawable.stop();
            mLoadingView.setImageDrawable(mLoadingDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        mRefreshKernel = kernel;
        // mBackgroundColor is whatever setPrimaryColors stored before this call, or 0 if it has
        // not been called yet.
        mRefreshKernel.requestDrawBackgroundFor(this, mBackgroundColor);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int extendHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int extendHeight) {
        if (mLoadingDrawable != null) mLoadingDrawable.start();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        if (mLoadingDrawable != null) mLoadingDrawable.stop();
        // The returned 0 is the delay, in milliseconds, that the layout waits before closing the
        // footer.
        return 0;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            // Only the first colour is used. It is stored for onInitialized and, once the kernel
            // exists, also passed to it directly.
            setBackgroundColor(mBackgroundColor = colors[0]);
            if (mRefreshKernel != null) mRefreshKernel.requestDrawBackgroundFor(this, colors[0]);
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the footer move in with the content instead of staying fixed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returning true tells the layout that this footer handles the no-more-data state itself.
        mLoadingView.setVisibility(noMoreData ? GONE : VISIBLE);
        return true;
    }
}

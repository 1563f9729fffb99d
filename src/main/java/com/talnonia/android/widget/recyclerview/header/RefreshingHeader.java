/*
 * A pull-to-refresh header for the SmartRefreshLayout library that shows one 24dp GIF centred in a
 * view at least 44dp tall. The refresh layout drives it through callbacks: onStartAnimator plays
 * the looping loading GIF, and onFinish stops it. When the success flag is set, onFinish also
 * replays the one-shot success GIF and asks for an 800 ms delay before the layout springs back.
 * onStateChanged swaps which GIF the view shows. The success flag comes only from
 * setIsRefreshSuccess, so callers must set it before the refresh finishes, and it stays set across
 * later refreshes until changed.
 */
package com.talnonia.android.widget.recyclerview.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.talnonia.android.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class RefreshingHeader extends RelativeLayout implements RefreshHeader {

    /**
     * Last colour passed to setPrimaryColors, or 0 until one is set; onInitialized hands it to the
     * kernel so the layout paints the header area in it.
     */
    private int mBackgroundColor;

    private GifDrawable mLoadingDrawable;
    private GifDrawable mLoadingSuccessDrawable;
    private GifImageView mLoadingView;
    private RefreshKernel mRefreshKernel;
    private boolean isRefreshSuccess;
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;

    public RefreshingHeader(Context context) {
        super(context);
        initView(context, null);
    }

    public RefreshingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RefreshingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public RefreshingHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Converts dp to whole pixels, rounding to nearest: at density 1.33, 24dp gives 31.92 + 0.5 =
     * 32.42, cast to 32, where plain truncation would give 31.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initView(Context context, AttributeSet attrs) {

        setMinimumHeight(dip2px(context, 44));
        mLoadingView = new GifImageView(context);
        RelativeLayout.LayoutParams lpHeadImg = new LayoutParams(dip2px(context, 24), dip2px(context, 24));
        lpHeadImg.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mLoadingView, lpHeadImg);
        // Hides the image when the view is drawn by the layout editor.
        if (isInEditMode()) {
            mLoadingView.setVisibility(GONE);
        }
        // A missing or unreadable asset only logs the error and leaves the drawable null; the
        // start and finish callbacks check for null before using it.
        try {
            mLoadingDrawable = new GifDrawable(context.getAssets(), "refresh_loading.gif");
            // Held still so it only animates once onStartAnimator starts it.
            mLoadingDrawable.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            mLoadingSuccessDrawable = new GifDrawable(context.getAssets(), "refresh_success.gif");
            // One loop, so the animation ends and fires the completion listener added in onFinish.
            mLoadingSuccessDrawable.setLoopCount(1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClassicsHeader);
        // The attribute holds an ordinal into SpinnerStyle.values; without it the default is the
        // ordinal of the current Translate style.
        mSpinnerStyle = SpinnerStyle.values[ta.getInt(R.styleable.ClassicsHeader_srlClassicsSpinnerStyle, mSpinnerStyle.ordinal)];

        @ColorInt int primaryColor = ta.getColor(R.styleable.ClassicsHeader_srlPrimaryColor, 0);
        @ColorInt int accentColor = ta.getColor(R.styleable.ClassicsHeader_srlAccentColor, 0);
        // A colour of 0 counts as unset. With only an accent colour, 0 is passed as the primary,
        // which setPrimaryColors applies as a transparent background.
        if (primaryColor != 0) {
            if (accentColor != 0) {
                setPrimaryColors(primaryColor, accentColor);
            } else {
                setPrimaryColors(primaryColor);
            }
        } else if (accentColor != 0) {
            setPrimaryColors(0, accentColor);
        }
        // Returns the TypedArray to the framework's pool; it must not be read after this.
        ta.recycle();


    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        // Kept so later setPrimaryColors calls can repaint the background through the kernel.
        mRefreshKernel = kernel;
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
        if (mLoadingDrawable != null) {
            mLoadingDrawable.start();
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Uses isRefreshSuccess rather than the success argument, and returns 0 for an immediate
        // spring-back when there is no success animation to show.
        int delayMillis = 0;
        if (mLoadingDrawable != null) {
            mLoadingDrawable.stop();
        }
        if (isRefreshSuccess && mLoadingSuccessDrawable != null) {
            delayMillis = 800;
            // Rewinds to the first frame so each finish replays the whole animation.
            mLoadingSuccessDrawable.reset();
            // Hides the view when the single loop ends, and then drops the listener. onStateChanged
            // makes it visible again on None or PullDownToRefresh.
            mLoadingSuccessDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int i) {
                    mLoadingView.setVisibility(GONE);
                    mLoadingSuccessDrawable.removeAnimationListener(this);
                }
            });
        }
        return delayMillis; //延迟800毫秒之后再弹回
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // Both branches do the same thing: only the first colour is used and any accent is
        // ignored. An empty array changes nothing, and a bitmap background is left in place.
        if (colors.length > 1) {
            if (!(getBackground() instanceof BitmapDrawable)) {
                setBackgroundColor(mBackgroundColor = colors[0]);
                if (mRefreshKernel != null) {
                    mRefreshKernel.requestDrawBackgroundFor(this, colors[0]);
                }
            }
        } else if (colors.length > 0) {
            if (!(getBackground() instanceof BitmapDrawable)) {
                setBackgroundColor(mBackgroundColor = colors[0]);
                if (mRefreshKernel != null) {
                    mRefreshKernel.requestDrawBackgroundFor(this, colors[0]);
                }
            }

        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;//真实的视图就是自己
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return mSpinnerStyle;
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
        // None and PullDownToRefresh restore the loading GIF and undo the hiding done by the
        // success listener. RefreshFinish shows the success GIF only when the flag is set. Other
        // states leave the view as it is.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                mLoadingView.setImageDrawable(mLoadingDrawable);
                mLoadingView.setVisibility(VISIBLE);
                break;
            case RefreshFinish:
                if (isRefreshSuccess) {
                    mLoadingView.setImageDrawable(mLoadingSuccessDrawable);
                }
                break;
        }
    }

    /**
     * Replaces the GIF that onStartAnimator and onFinish control and shows it at once; returns
     * this for chaining.
     */
    public RefreshingHeader setLoadingDrawable(GifDrawable loadingDrawable) {
        mLoadingDrawable = loadingDrawable;
        mLoadingView.setImageDrawable(loadingDrawable);
        return this;
    }

    public RefreshingHeader setSpinnerStyle(SpinnerStyle spinnerStyle) {
        mSpinnerStyle = spinnerStyle;
        return this;
    }

    /**
     * Call before the refresh finishes, because onFinish and the RefreshFinish state read this
     * flag.
     */
    public RefreshingHeader setIsRefreshSuccess(boolean isRefreshSuccess) {
        this.isRefreshSuccess = isRefreshSuccess;
        return this;
    }
}

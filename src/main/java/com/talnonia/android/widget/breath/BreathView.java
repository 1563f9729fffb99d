/*
 * Inflates a layout into a React view group and slides its image child horizontally across the
 * container, from just off the left edge to the right edge, accelerating and restarting forever.
 * onMeasure records the container and image sizes, and initAnim builds the sweep from those sizes.
 * mAnimator holds the running sweep so that a later measure pass or a detach can cancel it.
 */
package com.talnonia.android.widget.breath;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.talnonia.android.R;
import com.facebook.react.views.view.ReactViewGroup;

public class BreathView extends ReactViewGroup {

    private final View mImageView;
    private int mContainerWidth, mContainerHeight;
    private int mImageWidth, mImageHeight;

    private Context mContext;
    private LayoutInflater mInflater;
    private View mView;
    private ObjectAnimator mAnimator;

    public BreathView(Context context) {
        super(context);
        // With clipping on, the image is hidden while its translation puts it outside the
        // container bounds.
        setClipChildren(true);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mView = mInflater.inflate(R.layout.view_breath, this, true);
        mImageView = mView.findViewById(R.id.imageview);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The image is measured against the parent specs so that its width is known before
        // initAnim reads it.
        measureChild(mImageView, widthMeasureSpec, heightMeasureSpec);
        mContainerWidth = this.getMeasuredWidth();
        mContainerHeight = this.getMeasuredHeight();
        mImageWidth = mImageView.getMeasuredWidth();
        mImageHeight = mImageView.getMeasuredHeight();
        initAnim();
    }

    private void initAnim() {
        // Example: a 100 px image in a 300 px container moves from -100, fully hidden on the left,
        // to 300, just past the right edge, over 700 ms.
        ObjectAnimator sweep = ObjectAnimator.ofFloat(mImageView, "TranslationX", -mImageWidth, mContainerWidth);

        sweep.setDuration(700);
        sweep.setRepeatMode(ValueAnimator.RESTART);  //若需要做机械运动，则使用REVERSE
        sweep.setRepeatCount(ValueAnimator.INFINITE);//无限循环

        sweep.setInterpolator(new AccelerateInterpolator());//添加插补器
        // Each measure pass starts the sweep again, so the one before it is stopped first.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = sweep;
        sweep.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A new measure pass, after attaching again, starts the sweep anew.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

}

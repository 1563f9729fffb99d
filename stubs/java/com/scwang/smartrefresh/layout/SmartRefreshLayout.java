/*
 * Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh is not served): a pull-to-refresh
 * container of one content view and a header above it. When nothing in the content can scroll up,
 * dragging down pulls the content (at half the finger's distance, up to 2.5 header heights); let go
 * past the header's height, it settles at that height, refreshes and tells the listener, until
 * finishRefresh() springs it back. The header is told of each move and state. It supports pull-down
 * refresh only: the app's layout reports nothing else, so it makes no footer.
 */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;

    private final int mTouchSlop;
    private final Paint mBackgroundPaint = new Paint();
    private final RefreshKernel mKernel = (internal, backgroundColor) -> {
        mBackgroundPaint.setColor(backgroundColor);
        invalidate();
    };
    private RefreshHeader mHeader;
    private View mContent;
    private OnRefreshListener mRefreshListener;
    private RefreshState mState = RefreshState.None;
    private int mHeaderHeight;
    private int mSpinner;
    private float mDownY;
    private float mDragStartY;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    /**
     * Only a Context constructor exists, unlike the library, which also has the AttributeSet
     * constructors that XML inflation needs, so this layout can only be built in code, with its
     * content and header set through setRefreshContent and setRefreshHeader.
     */
    public SmartRefreshLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    /** Without pull-up loading there is no footer to make. */
    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) removeView(mHeader.getView());
        mHeader = header;
        mHeaderHeight = 0;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public SmartRefreshLayout setRefreshContent(View content) {
        if (mContent != null) removeView(mContent);
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Ends a refresh: the header gets onFinish, and after the delay it returns the layout springs back. */
    public SmartRefreshLayout finishRefresh() {
        if (mState != RefreshState.Refreshing) return this;
        setState(RefreshState.RefreshFinish);
        postDelayed(() -> animateSpinner(0, () -> setState(RefreshState.None)), mHeader.onFinish(this, true));
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHeader == null && sHeaderCreator != null) setRefreshHeader(sHeaderCreator.createRefreshHeader(getContext(), this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (mHeader != null) {
            View view = mHeader.getView();
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (mHeaderHeight != view.getMeasuredHeight()) {
                mHeaderHeight = view.getMeasuredHeight();
                mHeader.onInitialized(mKernel, mHeaderHeight, maxDragHeight());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContent != null) mContent.layout(0, 0, r - l, b - t);
        if (mHeader != null) {
            int top = mHeader.getSpinnerStyle() == SpinnerStyle.FixedBehind ? 0 : -mHeaderHeight;
            mHeader.getView().layout(0, top, r - l, top + mHeaderHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSpinner > 0 && mBackgroundPaint.getColor() != 0) canvas.drawRect(0, 0, getWidth(), mSpinner, mBackgroundPaint);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfPulled(ev);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                if (mDragging) {
                    // The drag rate is fixed at half the finger's distance here; the library lets
                    // setDragRate change it.
                    int spinner = (int) Math.max(0, Math.min(maxDragHeight(), (ev.getY() - mDragStartY) / 2));
                    setState(spinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    moveSpinner(spinner, true);
                    if (mHeader.isSupportHorizontalDrag() && getWidth() > 0) {
                        mHeader.onHorizontalDrag(ev.getX() / getWidth(), (int) ev.getX(), getWidth());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
        }
        return true;
    }

    private void startDragIfPulled(MotionEvent ev) {
        if (!mDragging && canPull() && ev.getY() - mDownY > mTouchSlop) {
            mDragging = true;
            mDragStartY = ev.getY();
        }
    }

    private boolean canPull() {
        return mHeader != null && mHeaderHeight > 0 && mState == RefreshState.None && !canScrollUp(mContent);
    }

    private static boolean canScrollUp(View view) {
        if (view == null) return false;
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    private void release() {
        if (mState != RefreshState.ReleaseToRefresh) {
            setState(RefreshState.PullDownCanceled);
            animateSpinner(0, () -> setState(RefreshState.None));
            return;
        }
        setState(RefreshState.RefreshReleased);
        mHeader.onReleased(this, mHeaderHeight, maxDragHeight());
        animateSpinner(mHeaderHeight, () -> {
            setState(RefreshState.Refreshing);
            mHeader.onStartAnimator(this, mHeaderHeight, maxDragHeight());
            if (mRefreshListener != null) mRefreshListener.onRefresh(this);
        });
    }

    private int maxDragHeight() {
        // The 2.5 limit is fixed here; the library lets setHeaderMaxDragRate change it.
        return (int) (mHeaderHeight * 2.5f);
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) return;
        mState = state;
        if (mHeader != null) mHeader.onStateChanged(this, old, state);
    }

    private void moveSpinner(int spinner, boolean dragging) {
        mSpinner = spinner;
        if (mContent != null) mContent.setTranslationY(spinner);
        if (mHeader != null) {
            if (mHeader.getSpinnerStyle() != SpinnerStyle.FixedBehind) mHeader.getView().setTranslationY(spinner);
            mHeader.onMoving(dragging, mHeaderHeight == 0 ? 0 : (float) spinner / mHeaderHeight, spinner, mHeaderHeight, maxDragHeight());
        }
        invalidate();
    }

    private void animateSpinner(int target, Runnable onEnd) {
        if (mAnimator != null) mAnimator.cancel();
        // The rebound always lasts 300 ms here; the library lets setReboundDuration change it.
        mAnimator = ValueAnimator.ofInt(mSpinner, target).setDuration(300);
        mAnimator.addUpdateListener(animation -> moveSpinner((int) animation.getAnimatedValue(), false));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) onEnd.run();
            }
        });
        mAnimator.start();
    }
}

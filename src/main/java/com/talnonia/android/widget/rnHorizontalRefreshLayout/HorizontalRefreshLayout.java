/*
 * Touch handling is split in two. onInterceptTouchEvent watches each gesture and claims it once
 * the finger moves left past the touch slop while the first child cannot scroll further; from then
 * on, onTouchEvent moves that child and decides what happens on release. mDownX and mDragging are
 * the state shared between the two, and both are reset on every down event.
 */
package com.talnonia.android.widget.rnHorizontalRefreshLayout;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * Wraps a horizontal list (its first child): pulling left past the list's end drags the list
 * along at half speed, and letting go more than 60dp out calls the refresh listener; the list
 * then slides back.
 */
public class HorizontalRefreshLayout extends ReactViewGroup {

    private final int mTouchSlop;
    private final float mRefreshDistance;
    private float mDownX;
    private boolean mDragging;
    private Runnable mOnRefreshListener;

    public HorizontalRefreshLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    }

    public void setOnRefreshListener(Runnable listener) {
        mOnRefreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null
                && mDownX - ev.getX() > mTouchSlop && !content.canScrollHorizontally(1)) {
            // Reached only after a leftward move beyond the slop while canScrollHorizontally(1)
            // reports the list is at its end. For example, a down at 300 and a move to 290 with a
            // slop of 8 gives 10 > 8.
            mDragging = true;
            // JS drops its own touch handling once a native gesture takes over.
            NativeGestureUtil.notifyNativeGestureStarted(this, ev);
        }
        return mDragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (!mDragging || content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The child moves half the leftward distance, capped at 0 so dragging back right
                // never pushes it right; for example, 200px left gives -100px.
                content.setTranslationX(Math.min(0, (ev.getX() - mDownX) / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This needs at least 60dp of translation, which means 120dp of finger travel
                // because of the halving.
                if (-content.getTranslationX() >= mRefreshDistance && mOnRefreshListener != null) {
                    mOnRefreshListener.run();
                }
                content.animate().translationX(0);
                mDragging = false;
                NativeGestureUtil.notifyNativeGestureEnded(this, ev);
                break;
        }
        return true;
    }
}

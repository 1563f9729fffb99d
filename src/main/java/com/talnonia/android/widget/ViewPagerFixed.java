/*
 * ViewPager subclass that catches IllegalArgumentException from the base touch handling and
 * reports the event as not handled instead of crashing.
 */
package com.talnonia.android.widget;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 修复 ViewPager 中缩放图片时多指触摸抛出的 "pointerIndex out of range"
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false drops only this event; the pager receives the next event as normal.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}

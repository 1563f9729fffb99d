/*
 * Detects the soft keyboard showing and hiding by watching the visible display height of the
 * window on every global layout pass. addListener must be called first, since it stores the window
 * and listener and hooks the layout callback; removeListener unhooks it. A drop of more than 200
 * pixels is reported as shown and a rise of more than 200 as hidden, each with the size of the
 * change.
 */
package com.talnonia.android.util;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * 软键盘弹出上
 */

public class SoftKeyBoardListener {

    private Window window;

    private OnSoftKeyBoardChangeListener listener;
    /**
     * Last visible height seen. A value of 0 means there is no baseline yet, so the first layout
     * pass only records the height.
     */
    int rootViewVisibleHeight;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();

            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }

            if (rootViewVisibleHeight == visibleHeight) {
                return;
            }

            // Example: going from 1800 to 1000 reports shown with 800. Going from 1800 to 1700
            // reports nothing, but 1700 still becomes the new baseline.
            if (rootViewVisibleHeight - visibleHeight > 200) {
                if (listener != null) {
                    listener.onResult(true, rootViewVisibleHeight - visibleHeight);
                }
            } else if (visibleHeight - rootViewVisibleHeight > 200) {
                if (listener != null) {
                    listener.onResult(false, visibleHeight - rootViewVisibleHeight);
                }
            }

            rootViewVisibleHeight = visibleHeight;
        }
    };

    public void addListener(Window window, OnSoftKeyBoardChangeListener softKeyBoardChangeListener) {
        this.window = window;
        this.listener = softKeyBoardChangeListener;
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    public void removeListener() {
        if (window == null) {
            return;
        }
        window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    public interface OnSoftKeyBoardChangeListener {
        void onResult(boolean show, int height);
    }

}

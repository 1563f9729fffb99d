/*
 * Spaces grid items by giving each cell half the gap on the sides it shares with neighbours. Outer
 * edges get either the full gap or zero, as chosen by the constructor flags. Row and column come
 * from dividing the adapter position by the column count and taking the remainder, with no header
 * shift, so every position is treated as a grid cell.
 */
package com.talnonia.android.widget.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格布局的Item间距，Item之间各占间距的一半
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private int mHorizontalSpace;//水平间距
    private int mVerticalSpace;//垂直间距
    private int mColumnCount;//列数
    private boolean mNeedTopMargin;//第一行是否需要上边距
    private boolean mNeedBottomMargin;//最后一行是否需要下边距
    private int mHalfHorizontalSpace;//水平间距的一半
    private int mHalfVerticalSpace;//垂直间距的一半

    private boolean mNeedLeft = true;
    private boolean mNeedRight = true;

    public GridItemDecoration(int horizontalSpace, int verticalSpace, int columnCount, boolean needTopMargin, boolean needBottomMargin) {
        mHorizontalSpace = horizontalSpace;
        mVerticalSpace = verticalSpace;
        mColumnCount = columnCount;
        mNeedTopMargin = needTopMargin;
        mNeedBottomMargin = needBottomMargin;
        // These are integer halves: an odd gap of 15 gives 7 per side, so inner gaps total 14.
        mHalfHorizontalSpace = horizontalSpace / 2;
        mHalfVerticalSpace = verticalSpace / 2;
    }

    /**
     *
     * @param horizontalSpace 水平和垂直间距
     * @param columnCount 列数
     * @param needMargin 上下左右四周边界是否需要间距
     */
    public GridItemDecoration(int horizontalSpace, int columnCount, boolean needMargin) {
        // This form also turns the outer left and right edges on or off; the other constructors
        // leave both on.
        this(horizontalSpace, horizontalSpace, columnCount, needMargin, needMargin);
        mNeedLeft = needMargin;
        mNeedRight = needMargin;
    }

    public GridItemDecoration(int horizontalSpace, int columnCount, boolean needTopMargin, boolean needBottomMargin) {
        this(horizontalSpace, horizontalSpace, columnCount, needTopMargin, needBottomMargin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        int totalItemCount = parent.getAdapter().getItemCount();
        if (itemPosition < mColumnCount) {
            if (mNeedTopMargin) {
                outRect.top = mVerticalSpace;
            } else {
                outRect.top = 0;
            }
        } else {
            outRect.top = mHalfVerticalSpace;
        }
        //左中右
        if (itemPosition % mColumnCount == 0) {
            if (mNeedLeft) {
                outRect.left = mHorizontalSpace;
            } else {
                outRect.left = 0;
            }
            outRect.right = mHalfHorizontalSpace;
        } else if (itemPosition % mColumnCount == mColumnCount - 1) {
            outRect.left = mHalfHorizontalSpace;
            if (mNeedRight) {
                outRect.right = mHorizontalSpace;
            } else {
                outRect.right = 0;
            }
        } else {
            outRect.left = mHalfHorizontalSpace;
            outRect.right = mHalfHorizontalSpace;
        }
        //上中下
        if (itemPosition / mColumnCount == (totalItemCount - 1) / mColumnCount) {
            if (mNeedBottomMargin) {
                outRect.bottom = mVerticalSpace;
            } else {
                outRect.bottom = 0;
            }
        } else {//中间行数
            outRect.bottom = mHalfVerticalSpace;
        }
    }
}

/*
 * Computes per-item spacing for a grid, with separate values for gaps between cells and gaps at
 * the grid border, and optional header and footer items that span the full width. The constructor
 * fixes the horizontal gap, the horizontal border and the column count. Chained setters add the
 * vertical gap, the vertical border and the header and footer flags; all of these are read
 * whenever offsets are requested. getItemOffsets derives each item's column from its adapter
 * position, shifted by one when a header occupies position 0. It then picks left and right from
 * the column, and top and bottom from the row and the flags.
 */
package com.talnonia.android.widget.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 用于Grid中Item距离高度和左右距离相等，以及上下边距相等的布局。
 * 如果该Grid前面有header或后面由footer，需要相应的设置
 * Item间距和边框边距不能相同，否则会导致左下、右下、左上、右上4个角元素边距不相等
 */
public class FairSpaceGridItemDecoration extends RecyclerView.ItemDecoration{

    // 横向偏移
    private int mHorizontalOffset;
    // 纵向偏移
    private int mVerticalOffset;
    // 边框横向偏移
    private int mHorizontalBorderOffset;
    // 边框纵向偏移
    private int mVerticalBorderOffset;

    // 列数
    private int mColumnCount;

    // 是否存在HeaderView, 默认无
    private boolean mHasHeader = false;

    // 是否存在FooterView, 默认无
    private boolean mHasFooter = false;

    /**
     * 在GridLayoutManager中用于统一控制Item的偏移量，使在宽高相等时，item间的间距高度和边框的边距相等
     *
     * @param horizontalOffset 横向偏移
     * @param horizontalBorderOffset 边框横向偏移
     * @param columnCount 列数
     */
    public FairSpaceGridItemDecoration(int horizontalOffset, int horizontalBorderOffset, int columnCount) {
        mHorizontalOffset = horizontalOffset;
        mHorizontalBorderOffset = horizontalBorderOffset;
        mColumnCount = columnCount;
    }

    /**
     * 设置 纵向偏移
     */
    public FairSpaceGridItemDecoration verticalOffset(int verticalOffset) {
        mVerticalOffset = verticalOffset;
        return this;
    }

    /**
     * 设置 边框纵向偏移
     */
    public FairSpaceGridItemDecoration verticalBorderOffset(int verticalBorderOffset) {
        mVerticalBorderOffset = verticalBorderOffset;
        return this;
    }

    /**
     * 设置是否有Header
     */
    public FairSpaceGridItemDecoration hasHeader(boolean hasHeader){
        mHasHeader = hasHeader;
        return this;
    }

    /**
     * 设置是否有Footer
     */
    public FairSpaceGridItemDecoration hasFooter(boolean hasFooter){
        mHasFooter = hasFooter;
        return this;
    }

    /**
     * 获取条目偏移量
     * @param outRect 每个单元格需要填充间距 外接矩形
     * @param view 绘制的条目目标视图
     * @param parent 与outRect相对的recyclerview
     * @param state 描述RecyclerView当前状态的值。
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The adapter position drives every column and row test below.
        int itemPosition = parent.getChildAdapterPosition(view);
        int totalItemCount = parent.getAdapter().getItemCount();

        // 所在列
        int column;
        // With a header, position 0 is the header, so grid items count from 1; in a 3-column grid,
        // position 4 is column (4 - 1) % 3 = 0.
        if(mHasHeader && itemPosition >= 1){
            column = (itemPosition-1)%mColumnCount;
        }
        else{
            column = itemPosition%mColumnCount;
        }

        // 左右
        if(column == 0){//最左
            outRect.left = mHorizontalBorderOffset;
            outRect.right = mHorizontalOffset;
        }
        else if(column == mColumnCount-1){//最右
            outRect.left = mHorizontalOffset;
            outRect.right = mHorizontalBorderOffset;
        }
        else{//中间
            outRect.left   = mHorizontalOffset;
            outRect.right  = mHorizontalOffset;
        }

        // The header and footer span the full width, so their horizontal offsets are cleared after
        // the column logic.
        if(mHasHeader && itemPosition == 0){
            outRect.left = 0;
            outRect.right = 0;
        }
        if(mHasFooter && itemPosition == totalItemCount - 1){
            outRect.left = 0;
            outRect.right = 0;
        }

        //上下
        if(mHasHeader){
            if(itemPosition == 0){
                outRect.top = 0;
                outRect.bottom = 0;
            }
            else if(itemPosition <= mColumnCount){
                outRect.top = 0;
                outRect.bottom = mVerticalOffset;
            }
            else {
                if (mHasFooter) {
                    if (itemPosition == totalItemCount - 1) {
                        outRect.top = 0;
                        outRect.bottom = 0;
                    } else if (itemPosition - column >= totalItemCount - mColumnCount - 1) {
                        outRect.top = 0;
                        outRect.bottom = 0;
                    } else {
                        outRect.top = 0;
                        outRect.bottom = mVerticalOffset;
                    }
                } else if (itemPosition - column >= totalItemCount - mColumnCount) {//最后一行
                    outRect.top = 0;
                    outRect.bottom = mVerticalBorderOffset;
                } else {
                    outRect.top = 0;
                    outRect.bottom = mVerticalOffset;
                }
            }
        }
        else {
            // Without a header, the first columnCount positions form the top row and get the
            // vertical border above them. Every other row has a top of 0, so the vertical gap
            // comes only from the bottom of the row above.
            if (itemPosition < mColumnCount) {//第一行
                outRect.top = mVerticalBorderOffset;
                outRect.bottom = mVerticalOffset;
            } else {
                if (mHasFooter) {
                    if (itemPosition == totalItemCount - 1) {
                        outRect.top = 0;
                        outRect.bottom = 0;
                    } else if (itemPosition - column >= totalItemCount - mColumnCount - 1) {
                        outRect.top = 0;
                        outRect.bottom = 0;
                    } else {
                        outRect.top = 0;
                        outRect.bottom = mVerticalOffset;
                    }
                } else if (itemPosition - column >= totalItemCount - mColumnCount) {//最后一行
                    outRect.top = 0;
                    outRect.bottom = mVerticalBorderOffset;
                } else {
                    outRect.top = 0;
                    outRect.bottom = mVerticalOffset;
                }
            }
        }

    }
}

/*
 * Gives every item in a linear list the same left and right offset, set by the constructor. That
 * offset is cleared for the header at position 0 and the footer at the last position when
 * hasHeader or hasFooter is set. The flags and other offsets are stored through chained setters
 * that return this, and they are read whenever RecyclerView requests offsets.
 */
package com.talnonia.android.widget.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 用于商品信息流中Item左右间距的布局。
 * 如果该Linear前面有header或后面有footer，需要相应的设置
 *
 */
public class ProductListLinearItemDecoration extends RecyclerView.ItemDecoration{

    // 横向偏移
    private int mHorizontalOffset;
    // 纵向偏移
    private int mVerticalOffset;
    // 边框纵向偏移
    private int mVerticalBorderOffset;

    // 是否存在HeaderView, 默认无
    private boolean mHasHeader = false;

    // 是否存在FooterView, 默认无
    private boolean mHasFooter = false;
    /**
     * Linear layout manager(用于商品信息流中Item左右间距的布局。)
     *
     * @param horizontalOffset 横向偏移
     */
    public ProductListLinearItemDecoration(int horizontalOffset) {
        mHorizontalOffset = horizontalOffset;
    }

    public ProductListLinearItemDecoration verticalOffset(int verticalOffset) {
        mVerticalOffset = verticalOffset;
        return this;
    }

    public ProductListLinearItemDecoration verticalBorderOffset(int verticalBorderOffset) {
        mVerticalBorderOffset = verticalBorderOffset;
        return this;
    }

    /**
     * 设置是否有Header
     */
    public ProductListLinearItemDecoration hasHeader(boolean hasHeader){
        mHasHeader = hasHeader;
        return this;
    }

    /**
     * 设置是否有Footer
     */
    public ProductListLinearItemDecoration hasFooter(boolean hasFooter){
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
        int itemPosition = parent.getChildAdapterPosition(view);
        // This is the adapter's count, so the footer is the final adapter position, not the last
        // visible child.
        int totalItemCount = parent.getAdapter().getItemCount();
        // 左右
        outRect.left   = mHorizontalOffset;
        outRect.right  = mHorizontalOffset;
        if(mHasHeader && itemPosition == 0){
            outRect.left = 0;
            outRect.right = 0;
        }
        // Checked after the header test; with one item and both flags set, position 0 is both
        // header and footer and ends with zero offsets either way.
        if(mHasFooter && itemPosition == totalItemCount - 1){
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}

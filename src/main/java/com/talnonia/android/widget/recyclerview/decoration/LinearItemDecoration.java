/*
 * Adds spacing between the items of a linear RecyclerView and can fill that spacing with a solid
 * colour. getItemOffsets reserves a gap before the first item, between items and after the last
 * item, along the orientation compared with LinearLayoutManager.VERTICAL. The colour constructors
 * create mPaint, and onDraw then paints rectangles over those gaps behind the items. Without a
 * colour, mPaint stays null and onDraw draws nothing.
 */
package com.talnonia.android.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager(分割线)
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 默认偏移量
     */
    private int mOffset = 0;
    /**
     * 第一个的偏移量
     */
    private int mFirstOffset = 0;
    /**
     * 最后一个的偏移量
     */
    private int mLastOffset = 0;
    /**
     * 布局格式
     */
    private int mOrientation;
    /**
     * 默认画笔
     */
    private Paint mPaint;

    /**
     *
     * @param orientation 方向
     * @param offset 偏移量
     */
    public LinearItemDecoration(int orientation, int offset) {
        mOrientation = orientation;
        mOffset = offset;
    }

    /**
     *
     * @param orientation 方向
     * @param offset 偏移量
     * @param firstOffset 首部偏移量
     * @param lastOffset 尾部偏移量
     */
    public LinearItemDecoration(int orientation, int offset, int firstOffset, int lastOffset) {
        mOrientation = orientation;
        mFirstOffset = firstOffset;
        mLastOffset = lastOffset;
        mOffset = offset;
    }

    /**
     *
     * @param orientation 方向
     * @param offset 偏移量
     * @param color 颜色
     */
    public LinearItemDecoration(int orientation, int offset, @ColorInt int color) {
        // Delegating leaves the first and last offsets at 0, so only the gap between items is set.
        this(orientation, offset);
        // ANTI_ALIAS_FLAG with FILL style paints solid rectangles in the given ARGB colour.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     *
     * @param orientation 方向
     * @param offset 偏移量
     * @param firstOffset 首部偏移量
     * @param lastOffset 尾部偏移量
     * @param color 颜色
     */
    public LinearItemDecoration(int orientation, int offset, int firstOffset, int lastOffset, @ColorInt int color) {
        this(orientation, offset, firstOffset, lastOffset);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 获取条目偏移量
     * @param outRect 与绘制背景相联系的矩形
     * @param view 绘制的条目目标视图
     * @param parent 与outRect相对的recyclerview
     * @param state 描述RecyclerView当前状态的值。
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int allCount = parent.getAdapter().getItemCount();
        int pos = parent.getChildAdapterPosition(view);
        // Any orientation value other than VERTICAL is handled as horizontal.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            if (pos == 0) {
                outRect.top = mFirstOffset;
            } else {
                // Each item except the first gets the gap above it, and the last item also gets
                // mLastOffset below. With offset 8, first 16, last 24 and three items, the tops
                // are 16, 8 and 8, and the third item's bottom is 24.
                outRect.top = mOffset;
            }
            if (pos == allCount - 1) {
                outRect.bottom = mLastOffset;
            }

        } else {
            // Each item except the last gets the gap on its right; the last gets mLastOffset
            // instead, and only position 0 gets a left offset.
            if (pos == 0) {
                outRect.left = mFirstOffset;
            }
            if (pos == allCount - 1) {
                outRect.right = mLastOffset;
            } else {
                outRect.right = mOffset;
            }
        }
    }

    /**
     * 在Item绘制之前被调用
     *
     * @param c     canvas 用于绘制背景
     * @param parent 与outRect相对的recyclerview
     * @param state recyclerview状态
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mPaint != null) {
            // Vertical lists need horizontal bands between rows, so these method names describe
            // the shape of the band, not the list orientation.
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                drawHorizontal(c, parent);
            } else {
                drawVertical(c, parent);
            }
        }
    }

    /**
     * 绘制水平方向
     * @param canvas 绘制背景
     * @param parent recyclerView视图
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            // The last attached child (index childCount - 1) gets a band of mLastOffset height;
            // every other child gets mOffset.
            int bottom = top + (i == childCount - 1 ? mLastOffset : mOffset);
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
            // For the first attached child, a second band of mFirstOffset is drawn upward from its
            // top edge. The upper coordinate is passed first, so drawRect receives top before
            // bottom.
            if (i == 0) {
                top = child.getTop() - params.topMargin;
                bottom = top - mFirstOffset;
                if (mPaint != null) {
                    canvas.drawRect(left, bottom, right, top, mPaint);
                }
            }
        }
    }

    /**
     * 绘制竖直方向
     * @param canvas 绘制背景
     * @param parent recyclerView视图
     */
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawHorizontal on the x axis: each child gets a band to its right,
            // mLastOffset wide for the last attached child and mOffset wide otherwise.
            int left = child.getRight() + params.rightMargin;
            int right = left + (i == childCount - 1 ? mLastOffset : mOffset);
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
            if (i == 0) {
                left = child.getLeft() - params.leftMargin;
                // Here right lies left of left, so the drawRect arguments are swapped to keep the
                // smaller x first.
                right = left - mFirstOffset;
                if (mPaint != null) {
                    canvas.drawRect(right, top, left, bottom, mPaint);
                }
            }
        }
    }
}

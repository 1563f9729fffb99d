/*
 * Draws the theme's list divider between RecyclerView children, in either orientation. The
 * constructor reads the drawable from android.R.attr.listDivider. getItemOffsets reserves the
 * drawable's intrinsic height after each item: below it for VERTICAL, to its right for HORIZONTAL.
 * onDrawOver then paints the drawable in that orientation. Because drawing happens in onDrawOver,
 * the dividers appear on top of item content rather than beneath it.
 */
package com.talnonia.android.widget.recyclerview.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 分隔线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A one-attribute array, so obtainStyledAttributes returns the theme's list divider at index
     * 0.
     */
    private static final int[] attrs = new int[] {android.R.attr.listDivider};

    public Context context;
    private Drawable mDivider;
    /*分割线方向*/
    /**
     * 水平方向的方向。
     */
    public static final int HORIZONTAL = 0;
    /**
     * 垂直方向的方向。
     */
    public static final int VERTICAL = 1;

    private int orientation = VERTICAL;

    public DividerItemDecoration(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        // Orientation must be HORIZONTAL (0) or VERTICAL (1); any other value throws before the
        // divider is loaded.
        if(orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("参数不对哟，亲爱的");
        }
        final TypedArray a = context.obtainStyledAttributes(attrs);
        mDivider = a.getDrawable(0);
        // The TypedArray is recycled once the drawable has been read; only mDivider is kept.
        a.recycle();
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
    }

    /**
     * 在Item绘制后被调用，用于绘制覆盖在Item上方的视图
     *
     * @param c 绘制背景
     * @param parent 与outRect相对的recyclerview
     * @param state recyclerview的状态
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if(orientation == VERTICAL) {
            drawVerticalDividerByInternalAttr(c, parent);
        }else {
            drawHorizontalDividerByInternalAttr(c, parent);
        }

    }

    /**
     * 用于绘制水平方向的分割线
     * @param canvas
     * @param parent
     */
    public void drawHorizontalDividerByInternalAttr(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        // Stops at childCount - 1, so the last attached child gets no divider on its right. Each
        // divider spans the padded height and starts at the child's right edge plus its right
        // margin.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top,  right, bottom);
            mDivider.draw(canvas);
        }
    }

    /**
     * Converts dp to pixels with rounding; at density 2.75, 15dp gives (int)(41.25 + 0.5) = 41 px.
     */
    private int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     *
     * 绘制分割线
     *
     * @param canvas 绘制背景
     * @param parent 与outRect相对的recyclerview
     */
    public void drawVerticalDividerByInternalAttr(Canvas canvas, RecyclerView parent) {
        // Insets the line by 15dp inside the padding on both sides, so it does not reach the list
        // edges.
        final int left = parent.getPaddingLeft() + dp2px(context, 15);
        final int right = parent.getWidth() - parent.getPaddingRight() - dp2px(context, 15);
        final int childCount = parent.getChildCount();
        // Starts at index 1, so the first attached child gets no divider. Every later child gets
        // one placed at its top edge minus its top margin, extending down by the drawable's
        // intrinsic height.
        for (int i = 1; i < childCount ; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = top+ mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }

    /**
     * 获取条目偏移量
     * @param outRect 与绘制背景相联系的矩形
     * @param view 正在被绘制的条目目标视图，该数据可用于解析正确的偏移参数。
     * @param parent 与outRect相对的recyclerview
     * @param state 描述RecyclerView当前状态的值。
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // super leaves outRect zeroed; each set() call below replaces all four sides.
        super.getItemOffsets(outRect, view, parent, state);
        if(orientation == VERTICAL) {
            // Reserves space under every item, the last one included.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }else {
            outRect.set(0, 0, mDivider.getIntrinsicHeight(), 0);
        }
    }
}

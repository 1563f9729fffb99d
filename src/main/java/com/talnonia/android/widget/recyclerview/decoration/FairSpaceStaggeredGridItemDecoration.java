/*
 * Spaces staggered-grid items by splitting the horizontal gap in half on each side and adding the
 * vertical gap below each item, plus above the first row. When a header is flagged, position 0
 * gets no spacing and the first row is positions 1 to columnCount. setHasNoMore additionally
 * removes all spacing from the last adapter position.
 */
package com.talnonia.android.widget.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 交错布局的Item间距，横向间距左右各占一半。
 */
public class FairSpaceStaggeredGridItemDecoration extends RecyclerView.ItemDecoration {

    private int mHorizontalSpace;
    private int mVerticalSpace;
    private int mColumnCount;
    private boolean mHasHeader = false;
    private boolean mHasNoMore = false;

    public FairSpaceStaggeredGridItemDecoration(int horizontalSpace, int verticalSpace, int columnCount, boolean hasHeader) {
        mHorizontalSpace = horizontalSpace;
        mVerticalSpace = verticalSpace;
        mColumnCount = columnCount;
        mHasHeader = hasHeader;
    }

    public FairSpaceStaggeredGridItemDecoration setHasNoMore(boolean hasNoMore) {
        mHasNoMore = hasNoMore;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        int totalItemCount = parent.getAdapter().getItemCount();
        // Halves on each side add up to the full gap between neighbours: 20 px gives 10 + 10. The
        // outer edges also get only 10.
        outRect.left = mHorizontalSpace / 2;
        outRect.right = mHorizontalSpace / 2;
        if(mHasHeader){
            outRect.bottom = mVerticalSpace;
            if (itemPosition == 0) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
            }
            else if(itemPosition <= mColumnCount){
                outRect.top = mVerticalSpace;
            }
        }else {
            if (itemPosition < mColumnCount) {
                outRect.top = mVerticalSpace;
            }
            outRect.bottom = mVerticalSpace;
        }

        // Applied last, so it overrides every earlier branch, the header case included.
        if (mHasNoMore) {
            //没有更多时，最后一项不留间距
            if (itemPosition == totalItemCount - 1) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
            }
        }
    }
}

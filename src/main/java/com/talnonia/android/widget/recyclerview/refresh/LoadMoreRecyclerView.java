/*
 * RecyclerView that asks its listener for more items when scrolling stops with the last adapter
 * item on screen. onScrolled records the layout manager, caches its kind on first use and tracks
 * the last visible position. It also passes the visible child count to a BaseRefreshAdapter.
 * onScrollStateChanged uses those values to start a load, at most once until loadMoreComplete
 * clears the loading flag. loadMoreComplete compares the item count with the snapshot taken at
 * load start to decide whether the end has been reached and pushes that result to the adapter;
 * resetLoadMore undoes it.
 */
package com.talnonia.android.widget.recyclerview.refresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class LoadMoreRecyclerView extends RecyclerView {
    /**
     * Null until the first onScrolled callback, and load-more checks are skipped until then.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Set once from the first layout manager seen and never recomputed.
     */
    private LayoutManagerType mLayoutManagerType;
    //判断是否在加载更多数据
    private boolean mIsLoading = false;
    private OnLoadMoreListener mLoadMoreListener;

    public enum LayoutManagerType {
        LINEAR_LAYOUT, GRID_LAYOUT, STAGGERED_GRID_LAYOUT
    }

    private BaseRefreshAdapter mAdapter;

    /**
     * Highest adapter position on screen, refreshed on each scroll callback.
     */
    private int mLastVisibleItemPosition = 0;

    private boolean mNoMoreData;

    /**
     * Sized to the span count on first use and then reused.
     */
    private int[] mLastPositions;
    /**
     * Item count when the current load started; -1 after a reset, so the next completion can never
     * match it.
     */
    private int mItemCountBeforeLoad;


    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        addOnScrollListener(mScrollListener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mLoadMoreListener = onLoadMoreListener;
    }

    private RecyclerView.OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if(mLayoutManager == null)
                return;

            // Fires when the list is idle and the last visible position reaches the final item:
            // with 21 items, a last visible position of 20 passes. The loading and no-more flags
            // stop repeat triggers.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && mLayoutManager.getChildCount() > 0
                    && mLastVisibleItemPosition >= mLayoutManager
                    .getItemCount() - 1 && !mNoMoreData && !mIsLoading) {
                mIsLoading = true;
                // Snapshot compared in loadMoreComplete.
                mItemCountBeforeLoad = mLayoutManager.getItemCount();
                onLoadMore();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            mLayoutManager = recyclerView.getLayoutManager();

            if (null == mLayoutManagerType) {
                if (mLayoutManager instanceof LinearLayoutManager) {
                    mLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT;
                } else if (mLayoutManager instanceof GridLayoutManager) {
                    mLayoutManagerType = LayoutManagerType.GRID_LAYOUT;
                } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                    mLayoutManagerType = LayoutManagerType.STAGGERED_GRID_LAYOUT;
                } else {
                    // Any other layout manager fails on the first scroll.
                    throw new RuntimeException(
                            "current LayoutManager is not supported");
                }
            }

            switch (mLayoutManagerType) {
                case LINEAR_LAYOUT:
                    mLastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager)
                            .findLastVisibleItemPosition();
                    break;
                case GRID_LAYOUT:
                    mLastVisibleItemPosition = ((GridLayoutManager) mLayoutManager)
                            .findLastVisibleItemPosition();
                    break;
                case STAGGERED_GRID_LAYOUT:
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mLayoutManager;
                    if (null == mLastPositions) {
                        mLastPositions = new int[staggeredGridLayoutManager
                                .getSpanCount()];
                    }
                    staggeredGridLayoutManager
                            .findLastVisibleItemPositions(mLastPositions);
                    mLastVisibleItemPosition = findMax(mLastPositions);
                    break;
            }

            // The adapter is captured once, and only if it extends BaseRefreshAdapter; replacing
            // the adapter later leaves the old one here.
            if(mAdapter == null && recyclerView.getAdapter() instanceof BaseRefreshAdapter) {
                mAdapter = (BaseRefreshAdapter) recyclerView.getAdapter();
            }

            if(mAdapter != null && mLayoutManager != null) {
                mAdapter.setVisibleItemCount(mLayoutManager.getChildCount());
            }
        }
    };

    /**
     * 结束刷新，这个完成后我们没法根据业务数据去判断NoMore的情况。
     * 只能根据逻辑去判断，在加载数据完成后，业务会判断是否还有数据需要加载，是我们调用这方法，
     * 每次调用都去判断当前的数量和数据加载之前的数量，如果有变化，并且是结束加载了，代表还有数据
     * 如果没有变化，但是是结束加载了，代表没有数据了。
     * 注意：如果中间调用这方法后，业务方的调用task去异步被取消，将不能在更新总数，并且没有改变总数
     * 会一直处于NoMore的情况，如果后续还需要刷新，需要调用resetLoadMore方法。重置NoMore状态
     */
    public void loadMoreComplete() {
        // Cleared first so the next idle scroll can trigger another load.
        mIsLoading = false;

        if(mLayoutManager == null)
            return;

        int totalItemCount = mLayoutManager.getItemCount();
        // With 21 items before the load and 31 now, there is more data. Still 21 means the end was
        // reached, and further triggers stop until resetLoadMore.
        if (mItemCountBeforeLoad == totalItemCount) {
            mNoMoreData = true;
            //没有更多的数据了
        } else {
            mNoMoreData = false;
        }

        if(mAdapter != null) {
            mAdapter.setNoMoreData(mNoMoreData);
        }
    }

    /**
     * RefreshRecyclerView calls this after a pull-to-refresh so loading can start again.
     */
    public void resetLoadMore() {
        //有更多的数据了
        mNoMoreData = false;
        mItemCountBeforeLoad = -1;
        if(mAdapter != null) {
            mAdapter.setNoMoreData(false);
        }
    }

    private void onLoadMore() {
        if(mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    private int findMax(int[] lastPositions) {
        // Starts at 0, so spans that report -1 for no visible item give 0.
        int max = 0;
        for (int value : lastPositions) {
            if (value >= max) {
                max = value;
            }
        }
        return max;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}

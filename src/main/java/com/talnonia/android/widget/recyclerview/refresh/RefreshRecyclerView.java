/*
 * Frame that inflates a layout holding a SwipeRefreshLayout around a LoadMoreRecyclerView, and
 * forwards both pull-to-refresh and load-more events to one RefreshLoadListener. Callers set an
 * adapter on getRecyclerView. They answer onRefresh with refreshComplete, which stops the spinner
 * and clears any no-more state. They answer onLoadMore with loadMoreComplete once the new items
 * are in the adapter.
 */
package com.talnonia.android.widget.recyclerview.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talnonia.android.R;

public class RefreshRecyclerView extends FrameLayout {
    private LoadMoreRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    // 获取该布局
    private View mRoot;
    private Context mContext;

    private RefreshLoadListener mRefreshLoadListener;

    public interface RefreshLoadListener {
        void onLoadMore();
        void onRefresh();
    }

    public RefreshRecyclerView(Context context) {
        this(context, null, 0);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        init();
    }

    private void init() {
        // Attaches the inflated layout to this view. It must contain refresh_recyclerview and
        // refresh_layout of these types, or the assignments below fail.
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.layout_refresh_view, this, true);

        mRecyclerView = findViewById(R.id.refresh_recyclerview);
        mRefreshLayout = findViewById(R.id.refresh_layout);

        // The spinner cycles through these four colours while refreshing.
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // The distance is in pixels, so the drag needed to trigger a refresh varies with screen
        // density.
        mRefreshLayout.setDistanceToTriggerSync(1300);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Events that arrive before a listener is set are dropped.
                if(mRefreshLoadListener != null) {
                    mRefreshLoadListener.onRefresh();
                }
            }
        });

        mRecyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(mRefreshLoadListener != null) {
                    mRefreshLoadListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Footer visibility and the no-more footer only follow the list when the adapter set here
     * extends BaseRefreshAdapter.
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Resets load-more because refreshed data may have more pages again after an earlier end was
     * reached.
     */
    public void refreshComplete() {
        mRefreshLayout.setRefreshing(false);
        resetLoadMore();
    }

    public void loadMoreComplete() {
        mRecyclerView.loadMoreComplete();
    }

    public void resetLoadMore() {
        mRecyclerView.resetLoadMore();
    }

    public void setRefreshLoadListener(RefreshLoadListener refreshLoadListener) {
        mRefreshLoadListener = refreshLoadListener;
    }
}

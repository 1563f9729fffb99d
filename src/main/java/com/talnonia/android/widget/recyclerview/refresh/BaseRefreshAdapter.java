/*
 * Adapter base that lays out an optional header at position 0, the subclass's data rows, and one
 * footer after them that is either a load-more or a no-more row. A header exists only while a
 * header view has been assigned, and the footer is present unless a subclass overrides hasFooter.
 * Subclasses supply the row count, row holders and binding, and may return row types from
 * getViewType. Those types must differ from 1, 2 and 3, because onBindViewHolder treats those as
 * header and footer. LoadMoreRecyclerView feeds in the visible child count and the no-more flag.
 */
package com.talnonia.android.widget.recyclerview.refresh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talnonia.android.R;
import com.talnonia.android.widget.recyclerview.OnItemClickListener;

public abstract class BaseRefreshAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER_LOAD_MORE = 2;
    public static final int TYPE_FOOTER_NO_MORE = 3;

    protected View mHeader;
    protected View mFooter;
    protected View mNoMore;

    /**
     * Visible children reported by the list; -1 keeps the load-more footer hidden.
     */
    protected int mVisibleItemCount;

    protected OnItemClickListener mOnItemClickListener;

    /**
     * Chooses which footer type the last position reports; changed only through setNoMoreData.
     */
    private boolean mNoMoreData;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The inflated view is cached in its field, so any later holder of that type wraps the
        // same view.
        if(hasHeader() && viewType == TYPE_HEADER) {
            if(mHeader == null) {
                mHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_header_view, parent, false);
            }
            holder = new RefreshHeaderHolder(mHeader);
        }
        else if(hasFooter() && viewType == TYPE_FOOTER_LOAD_MORE) {
            if(mFooter == null) {
                mFooter = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_footer_view, parent, false);
            }
            holder = new RefreshFooterHolder(mFooter);
        }
        else if(hasFooter() && viewType == TYPE_FOOTER_NO_MORE) {
            if(mNoMore == null) {
                mNoMore = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_nomore_view, parent, false);
            }
            holder = new RefreshFooterHolder(mNoMore);
        }
        else {
            holder = onCreateHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position passed on to onBindHolder is the adapter position, so with a header a
        // subclass must subtract 1 to get its data index.
        int viewType = getItemViewType(position);
        if(viewType == TYPE_HEADER) {
            View view = ((RefreshHeaderHolder) holder).itemView;
            onBindHeaderView(view);
        }
        else if (viewType == TYPE_FOOTER_LOAD_MORE || viewType == TYPE_FOOTER_NO_MORE) {
            View footer = ((RefreshFooterHolder) holder).itemView;
            onBindFooterView(footer, viewType);
        }
        else {
            onBindHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header and 5 data rows, 0 is the header, 1 to 5 map to getViewType(0) to
        // getViewType(4), and 6 is the footer. Without a header the footer is at 5.
        final int count = getCount();
        if (hasHeader()) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == count + 1) {
                if(mNoMoreData) {
                    return TYPE_FOOTER_NO_MORE;
                }
                return TYPE_FOOTER_LOAD_MORE;
            }
            return getViewType(position - 1);
        }

        if (position == count) {
            if(mNoMoreData) {
                return TYPE_FOOTER_NO_MORE;
            }
            return TYPE_FOOTER_LOAD_MORE;
        }

        return getViewType(position);
    }

    @Override
    public int getItemCount() {
        // Runs on every count query: the load-more footer is shown only when there are more rows
        // than are on screen. For example, 8 visible of 20 shows it and 8 visible of 5 hides it.
        if(mVisibleItemCount != -1 && mVisibleItemCount < getCount()) {
            setShowFooterView(true);
        }
        else {
            setShowFooterView(false);
        }

        int count = 0;
        // A header, 5 rows and a footer give 7.
        count += hasHeader() ? 1 : 0;
        count += getCount();
        count += hasFooter() ? 1 : 0;

        return count;
    }

    public int getViewType(int position) {
        return 0;
    }

    /**
     * Uses the same position rule as getItemViewType, so it matches the footer slot whether or not
     * hasFooter is true.
     */
    protected boolean isFooter(int position) {
        final int count = getCount();
        if (hasHeader()) {
            if (position == count + 1) {
                return true;
            }
        } else {
            if (position == count) {
                return true;
            }
        }

        return false;
    }

    protected boolean isHeader(int position) {
        return hasHeader() && position == 0;
    }

    protected abstract int getCount();

    public abstract RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType);

    /**
     * 绑定Holder数据
     * @param holder
     * @param position 数据存储到Adapter中的AdapterPosition
     */
    public abstract void onBindHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * 默认无Footer的实现类可以重写这方法
     * @return
     */
    protected boolean hasFooter() {
        return true;
    }

    protected boolean hasHeader() {
        return mHeader != null;
    }

    public void setHeaderView(View header) {
        mHeader = header;
    }

    public void setFooterView (View footer) {
        mFooter = footer;
    }

    protected void onBindHeaderView(View headerItem) {

    }

    protected void onBindFooterView(View footerItem, int footerType) {
    }

    public void setVisibleItemCount(int visibleItemCount) {
        mVisibleItemCount = visibleItemCount;
    }

    public void setNoMoreData(boolean noMoreData) {
        // Rebinds everything so the last position switches between the load-more and no-more
        // footer.
        mNoMoreData = noMoreData;
        notifyDataSetChanged();
    }

    /**
     * Only the load-more view is affected. INVISIBLE keeps its space in the list, and nothing
     * happens before that view exists.
     */
    public void setShowFooterView(boolean visible) {
        if(mFooter != null) {
            if(visible) {
                mFooter.setVisibility(View.VISIBLE);
            }
            else {
                mFooter.setVisibility(View.INVISIBLE);
            }
        }
    }
}

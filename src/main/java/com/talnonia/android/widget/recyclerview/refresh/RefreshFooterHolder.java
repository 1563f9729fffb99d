/*
 * Wraps either footer view, load-more or no-more, as a holder for BaseRefreshAdapter.
 */
package com.talnonia.android.widget.recyclerview.refresh;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RefreshFooterHolder extends RecyclerView.ViewHolder {

    public RefreshFooterHolder(View itemView) {
        super(itemView);
    }
}

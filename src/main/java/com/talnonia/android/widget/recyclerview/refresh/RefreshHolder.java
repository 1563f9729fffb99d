/*
 * Plain view holder that only wraps the given item view, with no extra state.
 */
package com.talnonia.android.widget.recyclerview.refresh;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RefreshHolder extends RecyclerView.ViewHolder {
    public RefreshHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Wraps the header view that BaseRefreshAdapter places at position 0 as a holder.
 */
package com.talnonia.android.widget.recyclerview.refresh;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RefreshHeaderHolder extends RecyclerView.ViewHolder {
    public RefreshHeaderHolder(View itemView) {
        super(itemView);
    }
}

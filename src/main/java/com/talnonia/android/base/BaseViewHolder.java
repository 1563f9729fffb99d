/*
 * Keeps the item's root view so subclasses can look up child views through $ or findViewById,
 * which return null only when there is no root view.
 */
package com.talnonia.android.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    View rootView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    protected <T extends View> T $(int id){
        return findViewById(id);
    }

    protected <T extends View> T findViewById(int id){
        if (rootView!=null) return rootView.findViewById(id);
        return null;
    }
}

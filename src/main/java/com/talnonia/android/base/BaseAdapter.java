/*
 * RecyclerView adapter base that forwards row clicks and long clicks to optional listeners by
 * position. Subclasses call setOnItemClick or setOnItemLongClick on a row view, binding a lambda
 * that calls onItemClick or onItemLongClick, which forward only when a listener is set.
 */
package com.talnonia.android.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talnonia.android.widget.recyclerview.OnItemClickListener;
import com.talnonia.android.widget.recyclerview.OnItemLongClickListener;

public abstract class BaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

  protected OnItemClickListener mOnItemClickListener;

  protected OnItemLongClickListener mOnItemLongClickListener;

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    mOnItemClickListener = onItemClickListener;
  }

  public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
    mOnItemLongClickListener = onItemLongClickListener;
  }

  /**
   * The position is captured when the listener is bound, so a row has to be rebound after items
   * move to report its new position. Returning true consumes the long press, so no click follows
   * it.
   */
  protected void setOnItemLongClick(View view, final int position) {

    if (view == null) {
      return;
    }

    view.setOnLongClickListener(v -> {
      onItemLongClick(position);
      return true;
    });
  }


  protected void onItemLongClick(int position) {
    if (mOnItemLongClickListener != null) {
      mOnItemLongClickListener.onItemLongClick(position);
    }
  }


  protected void setOnItemClick(View view, final int position) {

    if (view == null) {
      return;
    }

    view.setOnClickListener(v -> onItemClick(position));
  }

  protected void onItemClick(int position) {
    if (mOnItemClickListener != null) {
      mOnItemClickListener.onItemClick(position);
    }
  }
}

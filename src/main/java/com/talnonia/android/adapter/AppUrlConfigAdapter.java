/*
 * Shows a list of URL strings in a RecyclerView and marks each row whose text equals the current
 * selection with a visible image. Callers push the list and the selection through updateData or
 * select, and both rebind every row. Clicks and long clicks report the row position to the
 * listeners held by BaseAdapter.
 */
package com.talnonia.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseAdapter;

import java.util.List;

public class AppUrlConfigAdapter extends BaseAdapter {

  private List<String> mData;
  private String mSelected;

  /**
   * The caller's list is kept by reference, so changes the caller makes to it later only appear
   * after another notify.
   */
  public void updateData(List<String> data, String selected) {
    mData = data;
    mSelected = selected;
    notifyDataSetChanged();
  }

  public void select(String selected) {
    mSelected = selected;
    notifyDataSetChanged();
  }

  public List<String> getData() {
    return mData;
  }

  public String getSelected() {
    return mSelected;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.adapter_url_config_item, parent, false);
    return new UrlViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    UrlViewHolder urlViewHolder = (UrlViewHolder) holder;
    // Binding only happens once updateData has supplied a list, because getItemCount reports 0
    // while mData is null.
    String url = mData.get(position);
    urlViewHolder.mUrl.setText(url);
    // Matching uses String.equals. Duplicate URLs equal to the selection all show the mark, and a
    // null selection marks no row.
    if (url.equals(mSelected)) {
      urlViewHolder.mSelected.setVisibility(View.VISIBLE);
    } else {
      urlViewHolder.mSelected.setVisibility(View.GONE);
    }

    // The position is captured when the row is bound, so the listener reports the index the row
    // had at that bind.
    urlViewHolder.itemView.setOnClickListener(v -> {
      if (null != mOnItemClickListener) {
        mOnItemClickListener.onItemClick(position);
      }
    });

    urlViewHolder.itemView.setOnLongClickListener(view -> {
      if (null != mOnItemLongClickListener) {
        mOnItemLongClickListener.onItemLongClick(position);
      }
      // Returning true consumes the long press, so the click listener does not also fire for the
      // same touch.
      return true;
    });
  }

  @Override
  public int getItemCount() {
    return null == mData ? 0 : mData.size();
  }

  class UrlViewHolder extends RecyclerView.ViewHolder {
    TextView mUrl;
    ImageView mSelected;

    UrlViewHolder(View itemView) {
      super(itemView);
      mUrl = itemView.findViewById(R.id.url_configuration_text);
      mSelected = itemView.findViewById(R.id.url_configuration_image);
    }
  }


}

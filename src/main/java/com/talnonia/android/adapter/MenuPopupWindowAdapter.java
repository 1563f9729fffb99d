/*
 * Lists plain strings as menu rows. The row at selectedIndex uses the bold font from FontManager
 * and the other rows use the default font. The list and the selection are set separately, and each
 * setter rebinds all rows. A tap reports the row position to the click listener from BaseAdapter.
 */
package com.talnonia.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseAdapter;
import com.talnonia.android.base.BaseViewHolder;
import com.talnonia.android.util.FontManager;

import java.util.List;

public class MenuPopupWindowAdapter extends BaseAdapter {

  private List<String> infoList;
  /**
   * Starts at 0, so the first row is bold until setSelectedIndex is called. An index outside the
   * list, such as -1, leaves every row in the default font.
   */
  private int selectedIndex = 0;
  private Context context;

  public MenuPopupWindowAdapter(Context c) {
    this.context = c;
  }

  public void setDataList(List<String> infoList) {
    this.infoList = infoList;
    notifyDataSetChanged();
  }

  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
    notifyDataSetChanged();
  }

  /**
   * A null list or an out-of-range position yields null instead of throwing.
   */
  public String getItem(int position) {
    if (infoList != null && position >= 0 && position < infoList.size()) {
      return infoList.get(position);
    } else {
      return null;
    }
  }

  @Override
  public int getItemCount() {
    return infoList == null ? 0 : infoList.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.adapter_album_spinner_item, parent, false);
    return new AlbumSpinnerViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    AlbumSpinnerViewHolder albumSpinnerViewHolder = (AlbumSpinnerViewHolder) holder;
    String data = getItem(position);
    albumSpinnerViewHolder.titleText.setText(data);
    // Only rows after the first show the divider view. With three items, rows 1 and 2 show it and
    // row 0 does not.
    albumSpinnerViewHolder.lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

    // The typeface is set on every bind, because a recycled holder would otherwise keep the font
    // of its previous row.
    Typeface typeFace = selectedIndex == position ? FontManager.getDefaultBoldFont(context)
        : FontManager.getDefaultFont(context);
    albumSpinnerViewHolder.titleText.setTypeface(typeFace);

    // The position is captured at bind time and passed unchanged to the listener.
    albumSpinnerViewHolder.itemView.setOnClickListener(v -> {
      if (null != mOnItemClickListener) {
        mOnItemClickListener.onItemClick(position);
      }
    });
  }

  class AlbumSpinnerViewHolder extends BaseViewHolder {
    TextView titleText;
    View lineView;

    AlbumSpinnerViewHolder(View itemView) {
      super(itemView);
      titleText = itemView.findViewById(R.id.title_text);
      lineView = itemView.findViewById(R.id.line_view);
    }

  }
}

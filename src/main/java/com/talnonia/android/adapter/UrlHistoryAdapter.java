/*
 * Lists recorded requests, one UrlHistory per row. Each row shows the URL, the method when
 * present, a response-code line when a body exists, and the recorded time. Data arrives by
 * reference through updateData, and a tap forwards the row position through BaseAdapter's
 * onItemClick.
 */
package com.talnonia.android.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseAdapter;
import com.talnonia.android.base.BaseViewHolder;
import com.talnonia.android.bean.UrlHistory;
import com.talnonia.android.util.CheckNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UrlHistoryAdapter extends BaseAdapter {

  private List<UrlHistory> mData;

  public void updateData(List<UrlHistory> data) {
    mData = data;
    notifyDataSetChanged();
  }

  public List<UrlHistory> getData() {
    return mData;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_url_history, parent, false);
    return new HistoryViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
    // Binding only happens after updateData has given a list, because getItemCount reports 0 while
    // mData is null.
    UrlHistory history = mData.get(position);
    historyViewHolder.url.setText(history.getUrl());
    if (TextUtils.isEmpty(history.getMethod())) {
      historyViewHolder.method.setVisibility(View.GONE);
    } else {
      // Visibility is restored explicitly because a recycled row may have been hidden by an
      // earlier bind.
      historyViewHolder.method.setVisibility(View.VISIBLE);
      historyViewHolder.method.setText(history.getMethod());
    }
    // The body text itself is never shown. Its presence only decides whether the response-code
    // line appears.
    if (TextUtils.isEmpty(history.getBody())) {
      historyViewHolder.body.setVisibility(View.GONE);
    } else {
      historyViewHolder.body.setVisibility(View.VISIBLE);
      historyViewHolder.body.setText(
          "response code: " + history.getResponseCode());
    }
    // The time is read as epoch milliseconds and formatted in the device's default time zone. A
    // time of 0 prints 1970/01/01 00:00:00 only in UTC.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    historyViewHolder.time.setText(sdf.format(new Date(history.getTime())));

    historyViewHolder.itemView.setOnClickListener(v -> onItemClick(position));
  }

  @Override
  public int getItemCount() {
    return CheckNull.isNull(mData) ? 0 : mData.size();
  }

  class HistoryViewHolder extends BaseViewHolder {

    /**
     * These initializers run right after super(itemView) returns, so $ is called once the holder's
     * itemView is set.
     */
    TextView method = $(R.id.item_url_history_method);
    TextView time = $(R.id.item_url_history_time);
    TextView url = $(R.id.item_url_history_url);
    TextView body = $(R.id.item_url_history_body);

    public HistoryViewHolder(View itemView) {
      super(itemView);
    }
  }
}

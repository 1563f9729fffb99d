package com.talnonia.android.widget.recyclerview;

/**
 * RecyclerView 和 adapter item点击事件监听接口
 */
public interface OnItemClickListener {
    /**
     * ItemView 点击回调
     *
     * @param position 点击位置当前Item 位置
     */
    void onItemClick(int position);
}

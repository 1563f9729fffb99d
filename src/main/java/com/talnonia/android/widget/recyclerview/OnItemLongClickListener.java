package com.talnonia.android.widget.recyclerview;

/**
 * RecyclerView 和 adapter item长按事件监听接口
 */
public interface OnItemLongClickListener {

    /**
     * ItemView 长按回调
     *
     * @param position 长按位置当前Item 位置
     */
    void onItemLongClick(int position);
}

/*
 * Shows a list of strings as a drop-down popup below an anchor view. The RecyclerView and adapter
 * are built once in the constructor. setDataList fills the adapter and sizes the window, and
 * tapping a row reports its position, marks it selected and closes the popup.
 */
package com.talnonia.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnonia.android.R;
import com.talnonia.android.adapter.MenuPopupWindowAdapter;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.SystemUtil;

import java.util.List;

public class MenuPopupWindow extends PopupWindow {

    private View popView;   //悬浮view
    private Context context;
    private MenuPopupWindowAdapter adapter;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public MenuPopupWindow(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        popView = LayoutInflater.from(context).inflate(R.layout.menu_popup_layout, null);
        setContentView(popView);
        //设置宽度
        setWidth(SystemUtil.getScreenWidth(context) * 175 / 375);
        setTouchable(true);
        // With a non-null background drawable, touches outside the popup dismiss it; the
        // transparent colour means the background draws nothing.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        recyclerView = popView.findViewById(R.id.menu_recycleView);


        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new MenuPopupWindowAdapter(context);


        recyclerView.setAdapter(adapter);

        // The caller's listener runs before the selection is updated and the popup dismissed.
        adapter.setOnItemClickListener(position -> {
            if(onItemClickListener!=null){
                onItemClickListener.onItemClick(position);
            }
            adapter.setSelectedIndex(position);
            dismiss();
        });

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDataList(List<String> dataList) {
        this.adapter.setDataList(dataList);

        // Height grows by 45 per row but is capped at half the screen: four rows give dp2px(180),
        // while a 1920-pixel-tall screen caps it at 960. dataList must be non-null, since its size
        // is read.
        int height= Math.min(SystemUtil.getScreenHeight(context)/2, CommonUtil.dp2px(dataList.size()*45));
        setHeight(height);
    }

    public void setSelectedIndex(int index) {
        adapter.setSelectedIndex(index);
    }

    public void show(View anchor,int xOff, int yOff) {
        showAsDropDown(anchor,xOff,yOff);
    }
}

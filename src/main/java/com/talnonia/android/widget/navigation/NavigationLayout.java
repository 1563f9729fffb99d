/*
 * A horizontal strip of tab cells: addItem wraps each NavigationTabInfo in a NavigationItemLayout
 * kept in a list but not yet attached, and initialise attaches them all at equal widths and
 * applies the first selection. Clicks and tabChange both go through selectTabInternal, which
 * records the index, lets the listener veto, and otherwise calls refreshItems to select one item
 * and unselect the rest. Callers build with cleanAll, addItem and the setters, then call
 * initialise.
 */
package com.talnonia.android.widget.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talnonia.android.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义BottomNavigation的Layout实现类
 */
public class NavigationLayout extends LinearLayout {
    /**
     * -1 means no initial selection; cleanAll resets it to 0.
     */
    private int firstSelectIndex = -1;
    private List<NavigationItemLayout> itemLayoutList;
    private Context context;

    private OnTabSelectedListener onTabSelectedListener;
    /**
     * Index of the last requested tab, recorded even when the listener vetoes the change.
     */
    private int mSelectIndex = -1;

    public NavigationLayout(Context context) {
        this(context, null);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NavigationLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        super.setOrientation(LinearLayout.HORIZONTAL);
        this.context = context;
        itemLayoutList = new ArrayList<>();
    }

    /**
     * 清空所有tab
     */
    public void cleanAll() {
        // Clears views and items; the listener is kept for the next build.
        super.removeAllViews();
        itemLayoutList.clear();
        firstSelectIndex = 0;
    }

    /**
     * 将NavigationTab数据结构增加到当前tab容器
     *
     * @param tabInfo NavigationTab数据结构
     */
    public NavigationLayout addItem(NavigationTabInfo tabInfo) {
        // The current list size becomes the item's position, which is stored as its view tag for
        // click handling.
        NavigationItemLayout itemLayout = createItemView(itemLayoutList.size(), tabInfo);
        itemLayoutList.add(itemLayout);
        return this;
    }

    /**
     * 设置首先选中的tab
     *
     * @param firstSelectIndex 第firstSelectIndex个Tab
     */
    public NavigationLayout setFirstSelectIndex(int firstSelectIndex) {
        this.firstSelectIndex = firstSelectIndex;
        return this;
    }

    /**
     * 监听tab切换时回调
     */
    public NavigationLayout setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
        return this;
    }

    /**
     * 初始化NavigationLayout
     */
    public void initialise() {
        super.removeAllViews();
        if (itemLayoutList.isEmpty()) return;

        // Width is the screen width divided by the tab count with integer division, e.g. 1080 px
        // over 5 tabs gives 216 px each; any remainder stays unused. This uses the screen width,
        // not this view's measured width.
        int itemWidth = SystemUtil.getScreenWidth(context) / itemLayoutList.size();
        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        // One params object is shared by every item.
        for (View itemView : itemLayoutList) {
            super.addView(itemView, itemParams);
        }

        // An out-of-range index, such as the default -1, leaves every item unselected; an in-range
        // one selects with fromUser false.
        if (firstSelectIndex >= 0 && firstSelectIndex < itemLayoutList.size())
            selectTabInternal(firstSelectIndex, false);
    }

    /**
     * 根据tabKey获取item层级
     */
    public NavigationItemLayout getItemLayoutByKey(String tabKey) {
        // Returns the first item with a matching key, or null for an empty key or no match.
        if (!TextUtils.isEmpty(tabKey)) {
            for (NavigationItemLayout itemLayout : itemLayoutList) {
                if (TextUtils.equals(tabKey, itemLayout.getTabKey())) {
                    return itemLayout;
                }
            }
        }
        return null;
    }

    /**
     * 根据tab对应的key变化选中效果
     *
     * @param tabKey tab对应tabKey唯一值
     */
    public void tabChange(String tabKey) {
        if (!TextUtils.isEmpty(tabKey)) {
            for (int i = 0; i < itemLayoutList.size(); i++) {
                // Selects the first matching tab with fromUser false; an unknown key does nothing.
                if (tabKey.equals(itemLayoutList.get(i).getTabKey())) {
                    selectTabInternal(i, false);
                    return;
                }
            }
        }
    }

    /**
     * 根据tab结构参数生成view item
     */
    private NavigationItemLayout createItemView(int position, NavigationTabInfo tabInfo) {
        NavigationItemLayout itemView = new NavigationItemLayout(getContext());
        itemView.setTabInfo(tabInfo)
                .notifyData();
        itemView.setTag(position);
        // The tag holds the position given by addItem, so a click selects by index with fromUser
        // true.
        itemView.setOnClickListener(v -> selectTabInternal((int) v.getTag(), true));
        return itemView;
    }

    /**
     * tab选中核心逻辑：选中对应item并进行item切换
     */
    private void selectTabInternal(int i, boolean fromUser) {
        // mSelectIndex is set before the listener runs, so a vetoed tap still changes
        // getSelectIndex while item visuals stay as they were.
        mSelectIndex = i;
        NavigationItemLayout selectedItem = itemLayoutList.get(i);
        boolean shouldIgnoreSelect = false;
        if (onTabSelectedListener != null) {
            shouldIgnoreSelect = onTabSelectedListener.onSelect(selectedItem.getTabKey(), fromUser);
        }
        if (!shouldIgnoreSelect) {
            refreshItems(i, false);
        }
    }

    /**
     * 刷新当前tab，对应序号选中其他设置unSelect状态
     */
    public void refreshItems(int position, boolean forceRefresh) {
        // An out-of-range position, such as -1, unselects every item and selects none.
        NavigationItemLayout selectedItem = position >= 0 && position < itemLayoutList.size() ? itemLayoutList.get(position) : null;
        // 切换至其他tab，重置其他item状态
        for (NavigationItemLayout item : itemLayoutList) {
            if (item != selectedItem && item != null) {
                // Unselecting animates the label; forceRefresh also redraws items already in the
                // target state.
                item.unSelect(true, forceRefresh);
            }
        }
        // 设置选中tab状态
        if (selectedItem != null) {
            selectedItem.select(true, forceRefresh);
        }
    }

    /**
     * 获取所有item的layout
     */
    public List<NavigationItemLayout> getItemLayoutList() {
        // Returns the live list, so callers see later additions and clears.
        return itemLayoutList;
    }

    /**
     * 获取当前选择的Tab下标
     */
    public int getSelectIndex() {
        return mSelectIndex;
    }

    public interface OnTabSelectedListener {
        boolean onSelect(String tabKey, boolean fromUser);
    }
}

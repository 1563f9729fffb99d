/*
 * Holds the display settings for one navigation tab: its key, label, local and network icons for
 * the normal and selected states, text colours and sizes, and a statistics key. The constructor
 * sets only the key. Each setter returns the same object, so calls can be chained. The colour and
 * size fields keep their initial values until a setter overrides them. Because the class
 * implements Serializable, an instance can be passed wherever a Serializable is accepted.
 */
package com.talnonia.android.widget.navigation;

import com.talnonia.android.R;

import java.io.Serializable;

public class NavigationTabInfo implements Serializable {

    /**
     * 当前tab的标志key
     */
    public String tabKey;

    /**
     * 描述文字
     */
    public String text;

    /**
     * 对应的图标资源id
     */
    public int icon;
    /**
     * 选中的图标资源id
     */
    public int iconSelected;

    /**
     * 对应的网络图标地址
     */
    public String networkIcon;
    /**
     * 选中的网络图标地址
     */
    public String networkIconSelected;

    /**
     * 描述文字颜色
     */
    public int textColor = R.color.subtitleTextColor;

    /**
     * 选中状态描述文字颜色
     */
    public int textColorSelected = R.color.themeColor;

    /**
     * 描述文字大小
     */
    public int textSize = 12;

    /**
     * 选中状态描述文字大小
     */
    public int textSizeSelected = 12;

    /**
     * 数据统计用的key
     */
    public String statisticKey;

    /**
     * Only the key is required here; text, icons and the statistic key stay null or 0 until their
     * setters run.
     */
    public NavigationTabInfo(String tabKey) {
        this.tabKey = tabKey;
    }

    public NavigationTabInfo setText(String text) {
        this.text = text;
        return this;
    }

    public NavigationTabInfo setIcon(int icon, int iconSelected) {
        this.icon = icon;
        this.iconSelected = iconSelected;
        return this;
    }

    /**
     * Stores the normal and selected image addresses as given, without checking them, alongside
     * the resource ids set by setIcon.
     */
    public NavigationTabInfo setNetworkIcon(String icon, String iconSelected) {
        this.networkIcon = icon;
        this.networkIconSelected = iconSelected;
        return this;
    }

    public NavigationTabInfo setTextColor(int textColor, int textColorSelected) {
        this.textColor = textColor;
        this.textColorSelected = textColorSelected;
        return this;
    }

    public NavigationTabInfo setTextSize(int textSize, int textSizeSelected) {
        this.textSize = textSize;
        this.textSizeSelected = textSizeSelected;
        return this;
    }

    public NavigationTabInfo setStatisticKey(String statisticKey) {
        this.statisticKey = statisticKey;
        return this;
    }
}

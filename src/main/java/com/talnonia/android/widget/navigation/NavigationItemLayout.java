/*
 * A single tab cell that inflates an icon, a label and a badge and renders them from a
 * NavigationTabInfo held by reference. notifyData redraws from that info using the remembered
 * selection state, while select and unSelect flip the state and can animate the label size between
 * textSize and textSizeSelected. The badge starts hidden and is handed out through getBadgeView
 * for callers to style and fill. setTabInfo must come before notifyData, select, unSelect or
 * getTabKey, since each reads the info.
 */
package com.talnonia.android.widget.navigation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnonia.android.R;
import com.talnonia.android.widget.imageview.GifSimpleDraweeView;

public class NavigationItemLayout extends FrameLayout {
    private GifSimpleDraweeView imageView;
    private TextView textView;
    private TextView badgeView;

    private NavigationTabInfo tabInfo;
    /**
     * Remembered selection state; notifyData reuses it, and select and unSelect use it to skip
     * redundant work.
     */
    private boolean isSelected;
    /**
     * Milliseconds for the label size animation in both directions.
     */
    private int animationDuration = 200;
    private Context context;

    public NavigationItemLayout(Context context) {
        this(context, null);
    }

    public NavigationItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NavigationItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.navigation_item_layout, this, true);
        imageView = findViewById(R.id.imageView);
        textView = findViewById(R.id.textView);
        badgeView = findViewById(R.id.badgeView);
        badgeView.setVisibility(View.GONE);
        // Fills the parent by default; NavigationLayout.initialise supplies its own params when it
        // adds the item.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 获取未读提示数量的View
     */
    public TextView getBadgeView() {
        return badgeView;
    }

    /**
     * 设置NavigationTab数据结构
     */
    public NavigationItemLayout setTabInfo(NavigationTabInfo tabInfo) {
        this.tabInfo = tabInfo;
        return this;
    }

    /**
     * 获取NavigationTab数据结构
     */
    public NavigationTabInfo getTabInfo() {
        return tabInfo;
    }

    /**
     * 获取当前item对应的tabKey
     */
    public String getTabKey() {
        return tabInfo.tabKey;
    }

    /**
     * 根据tabInfo结构更新itemLayout显示
     */
    public void notifyData() {
        // An empty text hides the label, so a tab can show only its icon.
        if (!TextUtils.isEmpty(tabInfo.text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(tabInfo.text);
            textView.setTextSize(tabInfo.textSize);
        } else {
            textView.setVisibility(View.GONE);
        }
        setImage(tabInfo, isSelected);
        setTextColor(tabInfo, isSelected);
    }

    /**
     * 选中：显示选中图标颜色、大字体
     */
    public void select(boolean animate, boolean forceExecute) {
        // Skips all work when already selected unless forceExecute is true, which refreshItems
        // passes to redraw after icons change.
        if (!isSelected || forceExecute) {
            isSelected = true;
            // icon
            setImage(tabInfo, true);

            // text color
            setTextColor(tabInfo, isSelected);

            // text size
            boolean hasTextSizeAnim = !(tabInfo.textSize == tabInfo.textSizeSelected) && animate;
            // Without animation, or with equal sizes, textSizeSelected is set at once.
            if (hasTextSizeAnim) {
                ValueAnimator textSizeAnim = ValueAnimator.ofFloat(tabInfo.textSize, tabInfo.textSizeSelected);
                // Each animation frame sets the label size in sp to the current float value.
                textSizeAnim.addUpdateListener(animation -> textView.setTextSize((float) animation.getAnimatedValue()));
                textSizeAnim.setDuration(animationDuration);
                textSizeAnim.start();
            } else {
                textView.setTextSize(tabInfo.textSizeSelected);
            }
        }
    }

    /**
     * 未选中：显示未选中图标颜色、小字体
     */
    public void unSelect(boolean animate, boolean forceExecute) {
        // Mirror of select: clears the flag and returns the label to textSize.
        if (isSelected || forceExecute) {
            isSelected = false;
            // icon
            setImage(tabInfo, false);

            // text color
            setTextColor(tabInfo, isSelected);

            // text size
            boolean hasTextSizeAnim = !(tabInfo.textSize == tabInfo.textSizeSelected) && animate;
            // Mirrors select(): without animation textSize is set at once.
            if (hasTextSizeAnim) {
                ValueAnimator textSizeAnim = ValueAnimator.ofFloat(tabInfo.textSizeSelected, tabInfo.textSize);
                textSizeAnim.addUpdateListener(animation -> textView.setTextSize((float) animation.getAnimatedValue()));
                textSizeAnim.setDuration(animationDuration);
                textSizeAnim.start();
            } else {
                textView.setTextSize(tabInfo.textSize);
            }
        }
    }

    private void setImage(NavigationTabInfo tabInfo, boolean isSelected) {
        // Network icons are used only when both URLs are non-empty; with just one set, the
        // drawable resources are used. The URLs pass through GifSimpleDraweeView, so ".gif" icons
        // animate.
        if (!TextUtils.isEmpty(tabInfo.networkIconSelected)
                && !TextUtils.isEmpty(tabInfo.networkIcon)) {
            String iconUrl = isSelected ? tabInfo.networkIconSelected : tabInfo.networkIcon;
            imageView.setImageURI(iconUrl);
        } else {
            int iconRes = isSelected ? tabInfo.iconSelected : tabInfo.icon;
            imageView.setImageResource(iconRes);
        }
    }

    private void setTextColor(NavigationTabInfo tabInfo, boolean isSelected) {
        int colorRes = tabInfo.textColor;
        // A zero resource id means unset: the selected color falls back to textColor, and if that
        // is also zero the current color is left alone. For example, textColor set and
        // textColorSelected 0 gives the same color in both states.
        if (isSelected && tabInfo.textColorSelected != 0) {
            colorRes = tabInfo.textColorSelected;
        }
        if (colorRes != 0) {
            textView.setTextColor(ContextCompat.getColor(context, colorRes));
        }
    }
}

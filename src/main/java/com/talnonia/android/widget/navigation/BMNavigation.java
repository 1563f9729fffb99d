/*
 * A bottom navigation bar that inflates a layout holding a NavigationLayout and a divider, fills
 * it with five fixed tabs keyed by route, and styles and updates badges on the New, Bag and Me
 * tabs. Badge text, flash-sale flags, remote tab icons and tab labels live in static fields, so
 * values delivered through onMessageEvent outlive any one instance and are reapplied when
 * initBMNavigation builds the tabs again. The badge and skin methods look items up by key or
 * position and do nothing for a missing item, so they only take effect after initBMNavigation. A
 * tap on the New tab can be diverted into a center-button event instead of a tab change.
 */
package com.talnonia.android.widget.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnonia.android.R;
import com.talnonia.android.bean.ButtonSkin;
import com.talnonia.android.bean.FlashSaleNum;
import com.talnonia.android.bean.MessageEvent;
import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.StatisticUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BMNavigation extends LinearLayout {
    private NavigationLayout navigationLayout;
    private View lineView;

    /**
     * These static fields are shared by every instance: onMessageEvent writes them, and
     * initBMNavigation and the show and set methods read them back. In mButtonSkins, index 2
     * belongs to the New tab and its url decides showFlashSale.
     */
    public static List<ButtonSkin> mButtonSkins;
    public static List<String> mButtonTexts;
    public static String flashSalePrice;
    /**
     * Only true while no center URL is configured; see the navigationSkin case below.
     */
    public static boolean isShowFlashSale;
    public static String accountNotice;
    public static String numOfCart;
    /**
     * "0" selects the new flash-sale icons and "1" the old ones; any other value leaves the
     * current icon unchanged.
     */
    public static String flashType;

    public BMNavigation(Context context) {
        this(context, null);
    }

    public BMNavigation(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BMNavigation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BMNavigation(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Each case stores the payload in the static fields before refreshing the view, so later
     * instances see the same state. The casts expect a FlashSaleNum for both badge events, a
     * String for the cart count and Lists for skins and texts; unlisted event types are ignored.
     */
    public void onMessageEvent(MessageEvent event) {
        switch (event.getEventType()) {
            case showFlashSaleBadge:
                FlashSaleNum data = (FlashSaleNum) event.getData();
                isShowFlashSale = data.isShow();
                flashSalePrice = data.getText();
                flashType = data.getType();
                showFlashSaleBadge();
                break;
            case showAccountBadge:
                FlashSaleNum flashSaleNum = (FlashSaleNum) event.getData();
                accountNotice = flashSaleNum.getText();
                showAccountBadge();
                break;
            case showCartBadge:
                numOfCart = (String) event.getData();
                showCartBadge();
                break;
            case navigationSkin:
                mButtonSkins = (List) event.getData();
                // A skin with a center URL switches the flash-sale badge off: true &&
                // showFlashSale() gives false once skin 2 has a non-empty url, and the flag stays
                // false until a new showFlashSaleBadge event sets it.
                isShowFlashSale = isShowFlashSale && showFlashSale();
                setButtonSkins();
                break;
            case navigationButtonText:
                mButtonTexts = (List) event.getData();
                setButtonText();
                break;
            default:
                break;
        }
    }

    private void init() {
        // Inflating with attachToRoot true makes this view the parent, so the findViewById calls
        // below find the children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_bm_navigation, this, true);
        navigationLayout = findViewById(R.id.navigationLayout);
        lineView = findViewById(R.id.lineView);
    }

    public NavigationLayout getNavigationLayout() {
        return navigationLayout;
    }

    /**
     * Rebuilds the tabs from scratch: cleanAll, five fixed tabs, the listener, the first index,
     * then initialise to lay them out and select. Badges are styled only after initialise because
     * the item views must exist by then; stored skins and texts are then reapplied.
     */
    public void initBMNavigation(int firstSelectIndex, NavigationLayout.OnTabSelectedListener onTabSelectedListener) {
        navigationLayout.cleanAll();
        navigationLayout.addItem(new NavigationTabInfo("react/home").setText("Home").setIcon(R.drawable.tab_home_normal, R.drawable.tab_home_selected).setStatisticKey("tab_b_click"))
                .addItem(new NavigationTabInfo("react/goods/search").setText("Category").setIcon(R.drawable.tab_search_normal, R.drawable.tab_search_selected).setStatisticKey("tab_search_click"))
                .addItem(new NavigationTabInfo("react/goods/news").setText("New").setIcon(R.drawable.tab_flashsale_normal_new, R.drawable.tab_flashsale_selected_new).setStatisticKey("tab_flash_sale_click"))
                .addItem(new NavigationTabInfo("react/cart").setText("Bag").setIcon(R.drawable.tab_shoppingbag_normal, R.drawable.tab_shoppingbag_selected).setStatisticKey("tab_cart_click"))
                .addItem(new NavigationTabInfo("react/account").setText("Me").setIcon(R.drawable.tab_account_normal, R.drawable.tab_account_selected).setStatisticKey("tab_account_click"))
                .setOnTabSelectedListener((key, fromUser) -> {
                    // A user tap on New while a center URL is configured sends mainCenterBtnClick
                    // with that URL, refreshes the badge, tracks the skin's alt text and returns
                    // true so NavigationLayout leaves the tab visuals unchanged. Programmatic
                    // selection of the same key falls through to the outer listener.
                    if (fromUser && TextUtils.equals(key, "react/goods/news")) {
                        if (!showFlashSale()) {
                            Map map = new HashMap<>();
                            // showFlashSale() being false guarantees at least three skins and a
                            // non-empty url at index 2, so get(2) is in range here.
                            map.put("url", mButtonSkins.get(2).getUrl());
                            RNEventManager.sendEvent("mainCenterBtnClick", map);
                            showFlashSaleBadge();
                            StatisticUtil.track(mButtonSkins.get(2).getAlt(), null);
                            return true;
                        }
                    }
                    // Otherwise the caller's listener decides; returning true from it also blocks
                    // the visual change.
                    if (onTabSelectedListener != null) {
                        return onTabSelectedListener.onSelect(key, fromUser);
                    }
                    return false;
                })
                .setFirstSelectIndex(firstSelectIndex)
                .initialise();

        // The badge's params are cast to RelativeLayout.LayoutParams, which requires the item
        // layout to keep the badge inside a RelativeLayout. The negative margins lift the badge
        // above the icon and push it past its right edge.
        NavigationItemLayout flashSaleBadge = navigationLayout.getItemLayoutByKey("react/goods/news");
        if (flashSaleBadge != null) {
            TextView badgeView = flashSaleBadge.getBadgeView();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            params.width = LayoutParams.WRAP_CONTENT;
            params.topMargin = CommonUtil.dp2px(-6);
            params.rightMargin = CommonUtil.dp2px(-23);
            badgeView.setLayoutParams(params);
            badgeView.setMinWidth(CommonUtil.dp2px(30));
            badgeView.setBackgroundResource(R.drawable.badge_sale);
            badgeView.setTextSize(8);
            badgeView.setGravity(Gravity.CENTER_HORIZONTAL);
            showFlashSaleBadge();
        }

        // The cart badge is a 12dp-high red circle that stays at least 12dp wide and grows
        // sideways with 3dp padding for longer counts.
        NavigationItemLayout cartBadge = navigationLayout.getItemLayoutByKey("react/cart");
        if (cartBadge != null) {
            TextView badgeView = cartBadge.getBadgeView();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
            params.height = CommonUtil.dp2px(12);
            params.width = LayoutParams.WRAP_CONTENT;
            params.topMargin = CommonUtil.dp2px(-3);
            params.rightMargin = CommonUtil.dp2px(-4);
            badgeView.setLayoutParams(params);
            badgeView.setBackgroundResource(R.drawable.shape_circle_red);
            badgeView.setMinWidth(CommonUtil.dp2px(12));
            badgeView.setPadding(CommonUtil.dp2px(3f), 0, CommonUtil.dp2px(3f), 0);
            badgeView.setTextSize(8);
            badgeView.setGravity(Gravity.CENTER);
            showCartBadge();
        }

        // Styled like the flash-sale badge but shifted 5dp further right (-28dp against -23dp).
        NavigationItemLayout accountBadge = navigationLayout.getItemLayoutByKey("react/account");
        if (accountBadge != null) {
            TextView badgeView = accountBadge.getBadgeView();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            params.width = LayoutParams.WRAP_CONTENT;
            params.topMargin = CommonUtil.dp2px(-6);
            params.rightMargin = CommonUtil.dp2px(-28);
            badgeView.setLayoutParams(params);
            badgeView.setMinWidth(CommonUtil.dp2px(30));
            badgeView.setBackgroundResource(R.drawable.badge_sale);
            badgeView.setTextSize(8);
            badgeView.setGravity(Gravity.CENTER_HORIZONTAL);
            showAccountBadge();
        }

        // Stored skins and texts are reapplied here; their setters drop them unless there is one
        // entry per tab.
        if (mButtonSkins != null && mButtonSkins.size() > 0) {
            setButtonSkins();
        }

        if (mButtonTexts != null && mButtonTexts.size() > 0) {
            setButtonText();
        }
    }

    /**
     * 判断是否显示flashsale按钮
     */
    private boolean showFlashSale() {
        // Returns true while there is no usable center URL: fewer than three skins, or skin 2 with
        // an empty url. For example, a two-element list, or a third skin whose url is "", both
        // give true.
        if (mButtonSkins == null || mButtonSkins.size() < 3) {
            return true;
        } else if (TextUtils.isEmpty(mButtonSkins.get(2).getUrl())) {
            return true;
        }
        return false;
    }

    /**
     * 设置【底部导航图标】
     */
    private void setButtonSkins() {
        // Both badges are refreshed first, even when the size check below discards the skins.
        showFlashSaleBadge();
        showAccountBadge();
        List<NavigationItemLayout> list = navigationLayout.getItemLayoutList();
        if (list == null || list.isEmpty()) {
            return;
        }
        // Skins apply only with one entry per tab; with five tabs, a list of four is ignored
        // entirely.
        if (mButtonSkins == null || mButtonSkins.size() != list.size()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            NavigationItemLayout item = list.get(i);
            // Setting both network icons makes the item's setImage prefer the URLs over the
            // drawable resources.
            item.getTabInfo().setNetworkIcon(mButtonSkins.get(i).getUnchecked(), mButtonSkins.get(i).getChecked());
            item.notifyData();
        }
    }

    /**
     * 更新底部按钮文案值
     */
    private void setButtonText() {
        List<NavigationItemLayout> list = navigationLayout.getItemLayoutList();
        if (list == null || list.isEmpty()) {
            return;
        }

        // 传递按钮文案个数与item个数相等
        if (mButtonTexts == null || mButtonTexts.size() != list.size()) {
            return;
        }
        // Labels are matched to tabs by position, so list order must follow tab order.
        for (int i = 0; i < list.size(); i++) {
            NavigationItemLayout item = list.get(i);
            // 更新item数据结构内text属性
            item.getTabInfo().setText(mButtonTexts.get(i));
            item.notifyData();
        }
    }

    private void showAccountBadge() {
        NavigationItemLayout accountBadge = navigationLayout.getItemLayoutByKey("react/account");
        if (accountBadge != null) {
            TextView badgeView = accountBadge.getBadgeView();
            // Visibility follows the text: null or empty hides the badge, and the field is then
            // normalized to "" so setText never receives null.
            badgeView.setVisibility(TextUtils.isEmpty(accountNotice) ? GONE : VISIBLE);
            if (TextUtils.isEmpty(accountNotice)) {
                accountNotice = "";
            }
            badgeView.setText(accountNotice);
        }
    }

    private void showFlashSaleBadge() {
        NavigationItemLayout flashSaleBadge = navigationLayout.getItemLayoutByKey("react/goods/news");
        if (flashSaleBadge != null) {
            TextView badgeView = flashSaleBadge.getBadgeView();
            // Unlike the account badge, visibility here follows isShowFlashSale rather than the
            // text, so the badge can show with empty text.
            badgeView.setVisibility(isShowFlashSale ? VISIBLE : GONE);
            if (TextUtils.isEmpty(flashSalePrice)) {
                flashSalePrice = "";
            }
            badgeView.setText(flashSalePrice);
        }

        // The icon swap addresses position 2 directly rather than by key, so it depends on New
        // being the third tab.
        List<NavigationItemLayout> list = navigationLayout.getItemLayoutList();
        if (list == null || list.size() < 3) {
            return;
        }
        NavigationItemLayout layout = list.get(2);
        if (TextUtils.equals(flashType, "0")) {
            layout.getTabInfo().setIcon(R.drawable.tab_flashsale_normal_new, R.drawable.tab_flashsale_selected_new);
        } else if (TextUtils.equals(flashType, "1")) {
            layout.getTabInfo().setIcon(R.drawable.tab_flashsale_normal_old, R.drawable.tab_flashsale_selected_old);
        }
        // forceRefresh true makes every item redraw its icon, color and size even when its
        // selection state has not changed, so a swapped icon appears without a tab change.
        navigationLayout.refreshItems(navigationLayout.getSelectIndex(), true);
    }

    private void showCartBadge() {
        NavigationItemLayout cartBadge = navigationLayout.getItemLayoutByKey("react/cart");
        if (cartBadge != null) {
            TextView badgeView = cartBadge.getBadgeView();
            // An empty count clears the text and hides the badge; any non-empty string, including
            // "0", is shown as given.
            if (TextUtils.isEmpty(numOfCart)) {
                badgeView.setText("");
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setText(numOfCart);
                badgeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Animates only when visibility actually changes, so repeated calls with the same argument do
     * nothing. Showing slides up from one full view height below; hiding slides down by one full
     * height, each over 200 ms.
     */
    public void show(boolean isShow) {
        if (isShow && getVisibility() != VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f);
            translateAnimation.setDuration(200);
            // The slide-in keeps its end position after finishing; the slide-out does not keep it.
            translateAnimation.setFillAfter(true);
            startAnimation(translateAnimation);
            setVisibility(VISIBLE);
        } else if (!isShow && getVisibility() != GONE) {
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f);
            translateAnimation.setDuration(200);
            translateAnimation.setFillAfter(false);
            startAnimation(translateAnimation);
            setVisibility(GONE);
        }
    }
}

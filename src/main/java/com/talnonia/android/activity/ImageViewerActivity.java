/*
 * Shows a swipeable, full-screen pager of images passed in through intent extras, optionally with
 * a zoom transition from a source rectangle on the calling screen. initView looks up the views and
 * wires page-change and close handlers, and onInit then reads the extras and fills the adapter, so
 * onInit relies on the views initView found. When layout info is supplied, the pager starts over
 * the source rectangle and animates to the screen centre at the given scale. finish plays the
 * reverse animation first and only then closes, returning the final page index as the activity
 * result.
 */
package com.talnonia.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talnonia.android.R;
import com.talnonia.android.adapter.ImageViewAdapter;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.base.Constant;
import com.talnonia.android.bean.ViewLayoutInfo;
import com.talnonia.android.listener.CallbackListener;
import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.util.CommonUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;

public class ImageViewerActivity extends BaseActivity {

    public static final String KEY_IMAGE_LIST = "imageList";
    public static final String KEY_ORIGIN_IMAGE_LIST = "originImageList";
    public static final String KEY_CUR_INDEX = "curIndex";
    public static final String KEY_VIEW_LAYOUT_INFO = "viewLayoutInfo";
    public static final String KEY_NEED_INDICATOR = "needIndicator";
    public static final String KEY_NEED_SELECTED_CALLBACK = "needSelectedCallback";

    private ViewPager viewPager;
    private ImageView closeImage;
    private TextView indicatorTextView;
    private RelativeLayout rootView;
    private ArrayList<String> imageList;
    private ArrayList<String> originImageList;
    private ImageViewAdapter viewAdapter;
    /**
     * Starts from the intent and is updated on every page selection; hideAnim reads it to choose
     * where the pager shrinks back to.
     */
    private int curIndex;
    private boolean needIndicator;
    private boolean needSelectedCallback;
    /**
     * Null means no transition: both animation helpers then call their callback at once and the
     * controls show immediately.
     */
    private ViewLayoutInfo layoutInfo;

    @Override
    public void initView() {
        super.initView();
        rootView = findViewById(R.id.rootView);
        viewPager = findViewById(R.id.viewPager);
        closeImage = findViewById(R.id.closeImageView);
        indicatorTextView = findViewById(R.id.indicatorTextView);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // One-based text over the adapter count, e.g. position 2 of 10 items shows "3/10".
                indicatorTextView.setText((position + 1) + "/" + viewAdapter.getCount());
                curIndex = position;
                // The event carries the zero-based position and is sent only when the caller asked
                // for selection callbacks.
                if (needSelectedCallback) {
                    WritableMap params = Arguments.createMap();
                    params.putInt("position", position);
                    RNEventManager.sendEvent("ImageViewerSelectedEvent", params);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Goes through the overridden finish, so the close button also plays the hide animation
        // and sets the result.
        closeImage.setOnClickListener(view -> finish());
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        imageList = (ArrayList<String>)getIntent().getSerializableExtra(KEY_IMAGE_LIST);
        originImageList = (ArrayList<String>)getIntent().getSerializableExtra(KEY_ORIGIN_IMAGE_LIST);
        curIndex = getIntent().getIntExtra(KEY_CUR_INDEX, 0);
        needIndicator = getIntent().getBooleanExtra(KEY_NEED_INDICATOR, false);
        needSelectedCallback = getIntent().getBooleanExtra(KEY_NEED_SELECTED_CALLBACK, false);
        layoutInfo = (ViewLayoutInfo) getIntent().getSerializableExtra(KEY_VIEW_LAYOUT_INFO);
        viewAdapter = new ImageViewAdapter();
        viewPager.setAdapter(viewAdapter);
        // Tapping an image or a dismiss from the adapter also closes through the animated finish.
        viewAdapter.setOnItemClickListener(view -> finish());
        viewAdapter.setDismissListener(() -> {
            finish();
        });
        viewAdapter.setOriginImageList(originImageList);
        viewAdapter.updateData(imageList);
        // The indicator is set here as well because for a start index of 0 the pager reports no
        // page change, so onPageSelected would not run.
        viewPager.setCurrentItem(curIndex);
        indicatorTextView.setText((curIndex + 1) + "/" + viewAdapter.getCount());

        // Transition mode: the background becomes transparent and the pager is sized and placed
        // exactly over the source rectangle before animating. The close button and indicator stay
        // hidden until the show animation ends.
        if(layoutInfo != null) {
            rootView.setBackgroundColor(CommonUtil.getColor(R.color.transparent));
            closeImage.setImageResource(R.drawable.dialog_close_btn);
            indicatorTextView.setTextColor(CommonUtil.getColor(R.color.titleTextColor));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
            params.width = layoutInfo.getWidth();
            params.height = layoutInfo.getHeight();
            viewPager.setLayoutParams(params);
            // setX/setY set translation relative to the layout position, matching the start values
            // the animators in showAnim use.
            viewPager.setX(layoutInfo.getLeft());
            viewPager.setY(layoutInfo.getTop());

            closeImage.setVisibility(View.GONE);
            indicatorTextView.setVisibility(View.GONE);
            showAnim(param -> {
                closeImage.setVisibility(View.VISIBLE);
                indicatorTextView.setVisibility(needIndicator ? View.VISIBLE : View.GONE);
            });

        } else {
            closeImage.setVisibility(View.VISIBLE);
            indicatorTextView.setVisibility(needIndicator ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void finish() {
        if(layoutInfo != null) {
            // In transition mode the adapter's hide-origin flag is set before the pager shrinks
            // back.
            viewAdapter.setHideOriginImage(true);
        }
        closeImage.setVisibility(View.GONE);
        indicatorTextView.setVisibility(View.GONE);
        // super.finish runs only in the animation callback, so the activity stays until the shrink
        // ends; overridePendingTransition(0, 0) then suppresses the default window animation.
        hideAnim(param -> {
            Intent intent = new Intent();
            intent.putExtra(KEY_CUR_INDEX, viewPager.getCurrentItem());
            setResult(RESULT_OK, intent);
            super.finish();
            overridePendingTransition(0, 0);
        });
    }

    private void showAnim(CallbackListener listener) {
        if(layoutInfo == null) {
            if (listener != null) {
                listener.onCallback(null);
            }
            return;
        }
        // Scaling happens about the view centre, so growing by scale pushes the top edge up by
        // height*(scale-1)/2; ending translationY at that value puts the scaled top at 0. Example:
        // height 200, top 400, scale 2 moves Y from 400 to 100. X goes from left to the centring
        // offset, e.g. screen 1080, width 300 gives 390.
        ObjectAnimator moveY = ObjectAnimator.ofFloat(viewPager, "translationY", layoutInfo.getTop(), layoutInfo.getHeight() *(layoutInfo.getScale() - 1) / 2.0F);
        ObjectAnimator moveX = ObjectAnimator.ofFloat(viewPager, "translationX", layoutInfo.getLeft(), (Constant.Device.sWidth - layoutInfo.getWidth()) / 2);
        ObjectAnimator scaleX =  ObjectAnimator.ofFloat(viewPager, "scaleX", 1.0F, layoutInfo.getScale());
        ObjectAnimator scaleY =  ObjectAnimator.ofFloat(viewPager, "scaleY", 1.0F, layoutInfo.getScale());
        AnimatorSet as = new AnimatorSet();
        as.playTogether(scaleX, scaleY, moveY, moveX);
        as.setDuration(500);
        // OvershootInterpolator lets the pager pass its target briefly before settling.
        as.setInterpolator(new OvershootInterpolator());
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(listener != null) {
                    listener.onCallback(null);
                }
            }
        });
        as.start();
    }

    private void hideAnim(CallbackListener listener) {
        if(layoutInfo == null) {
            if (listener != null) {
                listener.onCallback(null);
            }
            return;
        }
        // Closing on the last image returns the pager to the right edge instead of the left.
        // Example: screen 1080, width 300 ends translationX at 780; any other page ends at 0.
        boolean isLastItem = curIndex == imageList.size() - 1;
        ObjectAnimator moveY = ObjectAnimator.ofFloat(viewPager, "translationY", layoutInfo.getHeight() *(layoutInfo.getScale() - 1) / 2.0F, layoutInfo.getTop());
        // The X end value is one of those screen edges, not the original left.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(viewPager, "translationX", (Constant.Device.sWidth - layoutInfo.getWidth()) / 2, isLastItem ? Constant.Device.sWidth - layoutInfo.getWidth() : 0);
        ObjectAnimator scaleX =  ObjectAnimator.ofFloat(viewPager, "scaleX", layoutInfo.getScale(), 1.0F);
        ObjectAnimator scaleY =  ObjectAnimator.ofFloat(viewPager, "scaleY", layoutInfo.getScale(), 1.0F);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(scaleX, scaleY, moveY, moveX);
        as.setDuration(500);
        as.setInterpolator(new OvershootInterpolator());
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(listener != null) {
                    listener.onCallback(null);
                }
            }
        });
        as.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_view_layout;
    }

    @Override
    protected boolean isScreenOrientationPortrait() {
        return false;
    }

    /**
     * The bundle should use the KEY_ constants above; the result comes back under requestCode with
     * KEY_CUR_INDEX holding the last page.
     */
    public static void startActivityForResult(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}

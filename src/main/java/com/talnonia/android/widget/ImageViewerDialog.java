/*
 * Shows a list of image URLs full screen in a ViewPager, with a close button and an optional
 * "n/total" indicator. Callers configure it through the chainable setters and then call show();
 * the first show runs onCreate, which reads those fields once to build the pager. When a
 * ViewLayoutInfo is set, the pager starts at the given size and position on a transparent
 * background and is scaled up by an animation. Every dismissal path plays the reverse animation
 * before the dialog really closes.
 */
package com.talnonia.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.talnonia.android.R;
import com.talnonia.android.adapter.ImageViewAdapter;
import com.talnonia.android.bean.ViewLayoutInfo;
import com.talnonia.android.listener.CallbackListener;
import com.talnonia.android.listener.OnPageSelectedListener;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.SystemUtil;

import java.util.List;

public class ImageViewerDialog extends AlertDialog {

    private RelativeLayout rootView;
    private ViewPager viewPager;
    private ImageView closeImage;
    private TextView indicatorTextView;
    /**
     * URLs shown one per page; originImageList is handed to the adapter separately.
     */
    private List<String> imageList;
    private List<String> originImageList;
    private int index;
    /**
     * When non-null, switches onCreate and both animations to the sized, positioned and scaled
     * mode; null means plain full-screen display with no animation.
     */
    private ViewLayoutInfo layoutInfo;
    private ImageViewAdapter viewAdapter;
    /**
     * Defaults to false, so the indicator stays hidden unless setNeedIndicator(true) is called.
     */
    private boolean needIndicator;
    private OnPageSelectedListener onPageSelectedListener;

    public ImageViewerDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_view_layout);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        SystemUtil.transparentStatusBar(getWindow());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // At first only the navigation bar is hidden. Whenever system UI visibility changes, for
        // example when the user swipes the bars back, the listener re-applies sticky immersive
        // full-screen flags so they hide again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |        //全屏显示
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);     //全屏显示
            }
        });

        rootView=findViewById(R.id.rootView);
        viewPager=findViewById(R.id.viewPager);
        closeImage=findViewById(R.id.closeImageView);
        indicatorTextView=findViewById(R.id.indicatorTextView);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The expression is evaluated left to right, so position + 1 is integer addition
                // before the string join: position 2 of 5 pages shows "3/5", not "21/5".
                indicatorTextView.setText(position+1+"/"+viewAdapter.getCount());
                if(onPageSelectedListener!=null){
                    onPageSelectedListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        closeImage.setOnClickListener(v -> dismiss());

        viewAdapter=new ImageViewAdapter();
        viewPager.setAdapter(viewAdapter);

        // Tapping an image and the adapter's dismiss callback both go through this class's
        // dismiss(), so the close animation still plays.
        viewAdapter.setOnItemClickListener(position -> dismiss());
        viewAdapter.setDismissListener(() -> dismiss());
        viewAdapter.setOriginImageList(originImageList);
        viewAdapter.updateData(imageList);

        // Runs after updateData, so the pager already holds pages to move to. The indicator text
        // is also set here rather than left to onPageSelected.
        viewPager.setCurrentItem(index);
        indicatorTextView.setText(index+1+"/"+viewAdapter.getCount());
        // In layout mode the pager is sized to the given width and height and placed at left and
        // top. The close button and indicator stay hidden until showAnim calls back, and the
        // indicator then appears only if needIndicator is true.
        if(layoutInfo!=null){
            rootView.setBackgroundColor(CommonUtil.getColor(R.color.transparent));
            closeImage.setImageResource(R.drawable.dialog_close_btn);
            indicatorTextView.setTextColor(CommonUtil.getColor(R.color.titleTextColor));
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)viewPager.getLayoutParams();
            params.width=layoutInfo.getWidth();
            params.height=layoutInfo.getHeight();
            viewPager.setLayoutParams(params);
            viewPager.setX(layoutInfo.getLeft());
            viewPager.setY(layoutInfo.getTop());
            closeImage.setVisibility(View.GONE);
            indicatorTextView.setVisibility(View.GONE);
            showAnim(result -> {
                closeImage.setVisibility(View.VISIBLE);
                indicatorTextView.setVisibility(needIndicator?View.VISIBLE:View.GONE);
            });
        }else{
            closeImage.setVisibility(View.VISIBLE);
            indicatorTextView.setVisibility(needIndicator?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Each setter only stores its value and returns this for chaining. They must run before the
     * first show(), because onCreate reads the fields once and later calls don't reach the
     * adapter.
     */
    public ImageViewerDialog setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        this.onPageSelectedListener = onPageSelectedListener;
        return this;
    }

    public ImageViewerDialog updateData(List<String> imageList, int index){
        this.imageList=imageList;
        this.index=index;
        return this;
    }

    public ImageViewerDialog setOriginImageList(List<String> imageList){
        this.originImageList=imageList;
        return this;
    }

    public ImageViewerDialog setNeedIndicator(boolean need){
        this.needIndicator=need;
        return this;
    }

    public ImageViewerDialog setViewLayoutInfo(ViewLayoutInfo info){
        L.v("ViewLayoutInfo====>" + JsonUtil.toJson(info));
        this.layoutInfo=info;
        return this;
    }

    /**
     * Valid only after the dialog has been shown, since viewPager is assigned in onCreate.
     */
    public int getIndex(){
        return viewPager.getCurrentItem();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Hides the controls and, in layout mode, tells the adapter to hide the original image. It
     * calls super.dismiss() only when hideAnim finishes, which happens at once when layoutInfo is
     * null. Like getIndex, it needs onCreate to have run.
     */
    @Override
    public void dismiss() {
        if(layoutInfo!=null){
            viewAdapter.setHideOriginImage(true);
        }
        closeImage.setVisibility(View.GONE);
        indicatorTextView.setVisibility(View.GONE);
        hideAnim(result -> {
            super.dismiss();
        });
    }

    /**
     * Without layoutInfo the callback fires immediately, so the controls appear at once.
     */
    private void showAnim(CallbackListener listener){
        if(layoutInfo==null){
            if(listener!=null){
                listener.onCallback(null);
            }
            return;
        }
        // The pager scales from 1 to scale while translationY goes from top to (scale - 1) *
        // height / 2; with scale 2 and height 400 it ends at 200. The overshoot interpolator runs
        // past the end values before settling, over 500 ms.
        ObjectAnimator moveAnimator=ObjectAnimator.ofFloat(viewPager,"translationY",layoutInfo.getTop(),(layoutInfo.getScale()-1)*layoutInfo.getHeight()/2);
        ObjectAnimator scaleXAnimator=ObjectAnimator.ofFloat(viewPager,"scaleX",1,layoutInfo.getScale());
        ObjectAnimator scaleYAnimator=ObjectAnimator.ofFloat(viewPager,"scaleY",1,layoutInfo.getScale());
        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator,scaleYAnimator,moveAnimator);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(listener!=null){
                    listener.onCallback(null);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Mirrors showAnim: scale returns to 1 and translationY goes back to top over 500 ms. Then
     * finishListener runs, which in dismiss() is what closes the dialog.
     */
    private void hideAnim(CallbackListener finishListener){
        if(layoutInfo==null){
            if(finishListener!=null){
                finishListener.onCallback(null);
            }
            return;
        }

        ObjectAnimator moveAnimator=ObjectAnimator.ofFloat(viewPager,"translationY",(layoutInfo.getScale()-1)*layoutInfo.getHeight()/2,layoutInfo.getTop());
        ObjectAnimator scaleXAnimator=ObjectAnimator.ofFloat(viewPager,"scaleX",layoutInfo.getScale(),1);
        ObjectAnimator scaleYAnimator=ObjectAnimator.ofFloat(viewPager,"scaleY",layoutInfo.getScale(),1);
        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator,scaleYAnimator,moveAnimator);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(finishListener!=null){
                    finishListener.onCallback(null);
                }
            }
        });
        animatorSet.start();
    }
}

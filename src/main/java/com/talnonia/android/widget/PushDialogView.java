/*
 * Renders a push message as an in-app notification card that slides in and out from above. The
 * constructor inflates the card into this view and fills in the app logo and name. setPushMessage
 * copies the title, time, text and image from a PushMessage. show and hide animate visibility,
 * alpha and vertical offset together.
 */
package com.talnonia.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnonia.android.R;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.widget.imageview.GifSimpleDraweeView;
import com.urbanairship.push.PushMessage;

public class PushDialogView extends FrameLayout {

    private Context mContext;
    private TextView mTvTitle;

    private TextView mTvTime;
    private TextView mTvContent;
    private GifSimpleDraweeView mImageview;
    private PushMessage mPushMessage;

    public PushDialogView(@NonNull Context context) {
        this(context, null);
    }

    public PushDialogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PushDialogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // attachToRoot true adds the card's views to this FrameLayout, so the returned view is
        // this one.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_notification_item, this, true);

        ImageView mAppLogo = view.findViewById(R.id.app_logo);
        mAppLogo.setImageResource(R.drawable.app_logo);

        TextView mAppName = view.findViewById(R.id.app_name);
        mAppName.setText(CommonUtil.getAppName());

        mTvTitle = view.findViewById(R.id.tv_title);
        mTvContent = view.findViewById(R.id.tv_content);
        mImageview = view.findViewById(R.id.imageview);
        mTvTime = view.findViewById(R.id.tv_time);

    }

    /**
     * Title, image and time come from the push bundle's string extras, and the body comes from the
     * alert. Null or empty values become empty text. The message must be non-null, since its
     * bundle is read without a check.
     */
    public void setPushMessage(PushMessage pushMessage) {
        mPushMessage = pushMessage;
        String title = mPushMessage.getPushBundle().getString("com.urbanairship.title");
        String img = mPushMessage.getPushBundle().getString("image");
        String time = mPushMessage.getPushBundle().getString("time");
        String alert = mPushMessage.getAlert();

        mTvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        mTvTime.setText(TextUtils.isEmpty(time) ? "" : time);
        mTvContent.setText(TextUtils.isEmpty(alert) ? "" : alert);
        // With no image URL the image view is hidden, but img, which may be null, is still passed
        // to setImageURI.
        mImageview.setVisibility(TextUtils.isEmpty(img) ? GONE : VISIBLE);
        mImageview.setImageURI(img);
    }

    /**
     * Visibility is set first so the fade can be seen. Over 500 ms, alpha goes from 0 to 1 while
     * the view slides down from 500 pixels above its place.
     */
    public void show() {
        this.setVisibility(VISIBLE);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(this, "translationY", -500f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnim).with(transAnim);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * Reverses show. The listener sets GONE only after the animation ends, so the view stops
     * taking layout space once it has faded out.
     */
    public void hide() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(this, "translationY", 0f, -500f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnim).with(transAnim);
        animatorSet.setDuration(500);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
            }
        });
    }

}

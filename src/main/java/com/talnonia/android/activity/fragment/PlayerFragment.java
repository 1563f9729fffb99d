/*
 * Plays a splash sequence of items held in mVideoInfos, each shown as a video in the VideoView or
 * as an image, GIF or built-in picture in the cover view on top. initView builds the list and
 * resets playIndex, and a caller then invokes playVideo. An item's end, failure, timer or click
 * calls nextVideo, which bumps playIndex and calls playVideo again. Once the index passes the end,
 * playback stops, the OnPlayendListener is told, and pending handler tasks are dropped.
 */
package com.talnonia.android.activity.fragment;

import android.Manifest;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseFragment;
import com.talnonia.android.bean.SplashVideoInfo;
import com.talnonia.android.util.L;
import com.talnonia.android.util.SPUtils;
import com.talnonia.android.util.SplashVideoUtil;
import com.talnonia.android.util.StatisticUtil;
import com.talnonia.android.widget.imageview.GifSimpleDraweeView;
import com.facebook.drawee.controller.BaseControllerListener;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import pl.droidsonroids.gif.GifDrawable;

import rx.android.schedulers.AndroidSchedulers;

public class PlayerFragment extends BaseFragment {
    private static final String TAG = "PlayerFragment====>";
    private OnPlayendListener mOnPlayendListener;
    private VideoView mVideoView;
    private GifSimpleDraweeView mCover;
    private View mClickView;

    private List<SplashVideoInfo> mVideoInfos;

    @Override
    public void initView() {
        super.initView();
        mVideoView = findViewById(R.id.videoview);
        mCover = findViewById(R.id.cover);
        mClickView = findViewById(R.id.click_view);
        mVideoInfos = new ArrayList<>();
        // A missing local info is replaced by a new SplashVideoInfo, so the list always holds
        // exactly one entry.
        SplashVideoInfo localVideoInfo = SplashVideoUtil.getLocalVideoInfo();
        if (localVideoInfo == null) {
            localVideoInfo = new SplashVideoInfo();
        }
        mVideoInfos.add(localVideoInfo);
        // The flag read defaults to true, so on a first open with needFirstVideo set it is written
        // false for later opens.
        if (SPUtils.getBoolean("sp_fistOpen", true) && needFirstVideo) {
            SPUtils.putBoolean("sp_fistOpen", false);
        }
        playIndex = 0;
    }

    private int playIndex = 0;

    public void playVideo() {
        // With one item, playIndex reaches 1 here after that item finishes. Pending timed tasks
        // are removed so none can advance again.
        if (playIndex >= mVideoInfos.size()) {
            L.v(TAG, "视频全部播放完毕");
            mVideoView.stopPlayback();
            if (mOnPlayendListener != null) {
                mOnPlayendListener.onPlayend();
            }
            removeHandler();
            return;
        }

        SplashVideoInfo splashVideo = mVideoInfos.get(playIndex);

        String videoPath = splashVideo.getPlayPath();

        boolean needCycle = splashVideo.isNeedCycle();//是否需要循环播放

        // For a looping item the four parent-edge rules are dropped from the video's layout
        // params. removeRule needs API 17, hence the version check.
        if (needCycle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
            param.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            param.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        requestExternalStoragePermission();

        if (mOnPlayendListener != null) {
            mOnPlayendListener.onPlayCycleVideo(needCycle);
        }

        try {
            if (splashVideo.isVideo()) {
                // The built-in splash picture stays over the video until the info listener sees
                // the first frame rendered and hides it.
                mCover.setImageResource(R.drawable.splash_img_first);
                showCover(true);

                mVideoView.setVideoPath(videoPath);
                mVideoView.start();

                // A looping video does not fire completion, so only a click or an error moves past
                // it.
                mVideoView.setOnCompletionListener(mp -> nextVideo());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mVideoView.setOnInfoListener((MediaPlayer mp, int what, int extra) -> {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            showCover(false);
                            return true;
                        }
                        return false;
                    });
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own before the item is skipped.
                mVideoView.setOnErrorListener((mp, what, extra) -> {
                    L.v(TAG, "setOnErrorListener");
                    nextVideo();
                    return true;
                });

                mVideoView.setOnPreparedListener((mp) -> {
                    L.v(TAG, "setOnPreparedListener");
                    // Scale-to-fit stretches the frames to the view bounds. Looping is set only
                    // for items marked to cycle.
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    if (needCycle) {
                        mp.setLooping(true);
                    }
                });
            } else if (splashVideo.isImage()) {
                showCover(true);
                // The image loads from its local file path. The item advances 3000 ms after the
                // final image is set, or at once if loading fails.
                mCover.setImageURI("file://" + videoPath, new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        mHandler.postDelayed(new Task(PlayerFragment.this), 3 * 1000);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        nextVideo();
                    }
                });
            } else if (splashVideo.isGif()) {
                showCover(true);
                // The GIF plays one loop. A 5000 ms task is posted from the start, and another
                // advance is posted 500 ms after the first loop ends.
                mGifDrawable = new GifDrawable(videoPath);
                mCover.setImageDrawable(mGifDrawable);
                mGifDrawable.setLoopCount(1);
                mHandler.postDelayed(new Task(this), 5 * 1000);
                mGifDrawable.addAnimationListener((loopNumber) -> {
                    if (loopNumber == 0) {
                        mHandler.postDelayed(new Task(this), 500);
                    }
                });
                mGifDrawable.start();
            } else {
                // Any other kind of item shows the built-in splash picture for 3000 ms.
                mCover.setImageResource(R.drawable.splash_img_first);
                showCover(true);
                mHandler.postDelayed(new Task(this), 3 * 1000);
            }

            // Non-default items get one view impression tracked and a click handler on both the
            // overlay and the cover. A click with an empty link does nothing; otherwise it tracks
            // the click, asks the listener to redirect and advances.
            if (!splashVideo.isPlayDefault()) {
                View.OnClickListener listener = (view) -> {
                    if (!TextUtils.isEmpty(splashVideo.getLink())) {
                        StatisticUtil.track(splashVideo.getClick(), "");
                        if (mOnPlayendListener != null) {
                            mOnPlayendListener.onRedirect(splashVideo.getLink());
                        }
                        nextVideo();
                    }
                };
                StatisticUtil.track(splashVideo.getView(), null);
                mClickView.setOnClickListener(listener);
                mCover.setOnClickListener(listener);
            }
        } catch (Exception exception) {
            nextVideo();
        }

    }

    private void nextVideo() {
        playIndex++;
        playVideo();
    }

    private void showCover(boolean show) {
        mCover.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
    }

    /**
     * Asks for external storage access on API 23 and above. Playback goes on without waiting for
     * the answer.
     */
    private void requestExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            RxPermissions rxPermissions = new RxPermissions(mActivity);
            rxPermissions.request(permissions)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isGranted -> {
                    });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_player;
    }

    /**
     * A video paused here is started again by onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoView.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown stops the video, frees the GIF unless it is already recycled, and drops pending
        // tasks so none calls nextVideo after the view is gone.
        mVideoView.stopPlayback();
        if (mGifDrawable != null && !mGifDrawable.isRecycled()) {
            mGifDrawable.recycle();
        }
        removeHandler();
    }

    private void removeHandler() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setOnPlayendListener(OnPlayendListener onPlayendListener) {
        this.mOnPlayendListener = onPlayendListener;
    }


    boolean needFirstVideo = false;
    /**
     * Bound to the looper of the thread that builds the fragment. All delayed advances are posted
     * here and cleared by removeHandler.
     */
    Handler mHandler = new Handler();

    private GifDrawable mGifDrawable;

    /**
     * Callbacks to the host for the end of the whole sequence, a click-through URL, and whether
     * the current item loops.
     */
    public interface OnPlayendListener {
        void onPlayend();

        void onRedirect(String url);

        void onPlayCycleVideo(boolean needCycle);
    }

    /**
     * Holds the fragment weakly so a pending delayed post does not keep it reachable. If the
     * fragment has been collected, run does nothing.
     */
    static class Task implements Runnable {
        private final WeakReference<PlayerFragment> mReference;

        private Task(PlayerFragment playerFragment) {
            this.mReference = new WeakReference<>(playerFragment);
        }

        @Override
        public void run() {
            if (mReference != null && mReference.get() != null) {
                mReference.get().nextVideo();
            }
        }
    }
}

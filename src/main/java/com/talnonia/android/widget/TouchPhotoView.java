/*
 * Wraps a zoomable photo view, turns a one-finger drag into a vertical slide of the photo, and
 * reports the total drag distance on release. While the photo is zoomed past 1.05, every event
 * goes straight to the photo view. At normal scale the wrapper handles the drag itself and
 * forwards only the moves made while a second finger is down. Releasing without a one-finger drag
 * calls the cancel listener.
 */
package com.talnonia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.talnonia.android.R;
import com.talnonia.android.listener.OnPositionChangedListener;
import com.talnonia.android.util.L;

import me.relex.photodraweeview.PhotoDraweeView;

public class TouchPhotoView extends LinearLayout {

    private PhotoDraweeView photoView;
    private OnPositionChangedListener positionChangedListener;
    /**
     * Touch-down position, used on release to compute the total displacement passed to the
     * position listener.
     */
    float downX;
    float downY;
    float lastX;
    float lastY;
    /**
     * Set by a one-finger move since the last down. isMorePoint is set while a second pointer is
     * down.
     */
    boolean isMoving = false;
    boolean isMorePoint = false;
    private OnCancelListener mCancelListener;

    public TouchPhotoView(Context context) {
        this(context, null);
    }

    public TouchPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TouchPhotoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.image_view_layout, this, true);
        photoView = findViewById(R.id.imageView);
    }

    public PhotoDraweeView getPhotoDraweeView() {
        return photoView;
    }

    public void setPositionChangedListener(OnPositionChangedListener positionChangedListener) {
        this.positionChangedListener = positionChangedListener;
    }

    public TouchPhotoView setCancelListener(OnCancelListener cancelListener) {
        this.mCancelListener = cancelListener;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event is routed to this view's own onTouchEvent and consumed, so the photo view
        // receives events only when onTouchEvent forwards them.
        onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        L.v("onTouchEvent=====>getScale   " + photoView.getScale() + "   " + event.getAction());
        // A scale of 1.05 or less counts as unzoomed and falls through to the drag handling below.
        if (photoView.getScale() > 1.05) {
            photoView.dispatchTouchEvent(event);
            // Masking strips the pointer index so the action check also matches events from
            // multi-touch gestures.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                if (mCancelListener != null)
                    mCancelListener.onCancel();
            }
            return true;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isMoving = false;
                isMorePoint = false;
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                lastY = downY;
                L.v("onTouchEvent=====>MotionEvent.ACTION_DOWN   " + isMorePoint + "   " + isMoving);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                float dY = y - lastY;
                if (isMorePoint) {
                    photoView.dispatchTouchEvent(event);
                } else {
                    isMoving = true;
                    // Moves the photo by the change since the previous event; for example, lastY
                    // 100 and y 130 shift it 30 pixels down.
                    photoView.setY(photoView.getY() + dY);
                }

                lastX = event.getX();
                lastY = event.getY();
                L.v("onTouchEvent=====>MotionEvent.ACTION_MOVE   " + isMorePoint + "   " + isMoving);
                break;
            case MotionEvent.ACTION_UP:
                L.v("onTouchEvent=====>MotionEvent.ACTION_UP   " + isMorePoint + "   " + isMoving);
                photoView.setY(0); //复原图层Y位置
                // Only a one-finger drag is reported: down at (50, 100) and release at (60, 300)
                // gives onChanged(10, 200). A tap, or a gesture still flagged as multi-touch at
                // release, calls the cancel listener instead.
                if (!isMorePoint && isMoving) {
                    if (positionChangedListener != null) {
                        positionChangedListener.onChanged(event.getX() - downX, event.getY() - downY);
                    }
                } else {
                    if (mCancelListener != null)
                        mCancelListener.onCancel();
                }
                isMoving = false;
                isMorePoint = false;

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isMorePoint = true;
                L.v("onTouchEvent=====>MotionEvent.ACTION_POINTER_DOWN   " + isMorePoint + "   " + isMoving);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting the second finger clears the flag, so further moves of the remaining
                // finger drag the photo again.
                isMorePoint = false;
                L.v("onTouchEvent=====>MotionEvent.ACTION_POINTER_UP   " + isMorePoint + "   " + isMoving);
                break;
        }
        return true;
    }

    public interface OnCancelListener {
        void onCancel();
    }

}

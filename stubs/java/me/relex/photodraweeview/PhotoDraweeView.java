/*
 * Stand-in for PhotoDraweeView (me.relex, not served): a Fresco SimpleDraweeView that draws its
 * photo through a zoom matrix. Pinching scales it (up to 3x; below the minimum scale it springs
 * back when the fingers lift), dragging pans it within the view, and a single tap is reported.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Feeds each touch to a scale detector and a gesture detector that both change one matrix, which
 * onDraw applies to the canvas before Fresco draws; setting a new photo resets the matrix.
 */
public class PhotoDraweeView extends SimpleDraweeView {
    /**
     * The maximum is fixed here, while PhotoDraweeView lets it be changed with setMaximumScale.
     */
    private static final float MAX_SCALE = 3f;
    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private float mMinScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OnViewTapListener mViewTapListener;
    private OnScaleChangeListener mScaleChangeListener;

    public PhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (getScale() < MAX_SCALE || factor < 1f) {
                    if (mScaleChangeListener != null) {
                        mScaleChangeListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                    }
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        // Only drags and single taps are handled here; unlike PhotoDraweeView, a double tap does
        // not zoom.
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) return false;
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener != null) mViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setPhotoUri(Uri uri) {
        mMatrix.reset();
        setImageURI(uri);
        invalidate();
    }

    public void setMinimumScale(float minimumScale) {
        mMinScale = minimumScale;
    }

    public float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        mScaleChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < mMinScale) {
            mMatrix.setScale(mMinScale, mMinScale);
            applyMatrix();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /** Keeps the scaled photo covering the view, or centred in it while smaller than the view. */
    private void applyMatrix() {
        mMatrix.getValues(mValues);
        float scale = mValues[Matrix.MSCALE_X];
        mValues[Matrix.MTRANS_X] = clamp(mValues[Matrix.MTRANS_X], getWidth() * (1 - scale));
        mValues[Matrix.MTRANS_Y] = clamp(mValues[Matrix.MTRANS_Y], getHeight() * (1 - scale));
        mMatrix.setValues(mValues);
        invalidate();
    }

    private static float clamp(float translation, float limit) {
        return limit > 0 ? limit / 2 : Math.max(limit, Math.min(0, translation));
    }
}

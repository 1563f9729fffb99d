package com.talnonia.android.third.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An item of the image editor (sticker or text), drawn at its own matrix over the whole parent.
 * While in edit it shows a frame with a delete handle (top-left) and a scale/rotate handle
 * (bottom-right). Touch moves, scales and rotates the item and reports through fire().
 */
public abstract class BaseImageView extends View {
    static final int DELETE = 0, EDIT = 1, CLICK = 2, EDITING = 3, OUT = 4, EDIT_UP = 5;
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, DEL = 3;

    protected final Matrix matrix = new Matrix();
    protected boolean bigView;
    protected float bigSize = 1;
    private boolean inEdit, gif, placed, moved, wasInEdit;
    private View drawView;
    private int parentWidth, parentHeight, mode;
    private float rotateDegree, viewWidth, viewHeight, downX, downY, lastX, lastY;
    private final int radius = DisplayUtil.dipToPx(12);
    private final int slop;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseImageView(Context context) {
        super(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DisplayUtil.dipToPx(1));
        framePaint.setColor(Color.WHITE);
        framePaint.setShadowLayer(2, 0, 0, Color.BLACK);
        handlePaint.setStrokeWidth(DisplayUtil.dipToPx(2));
        handlePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The item's own box in content coordinates, before the matrix. */
    abstract RectF bounds();

    abstract void drawContent(Canvas canvas);

    abstract void fire(int event);

    /** Called when a touch picks the item up. */
    void raise() {
    }

    public void setParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
    }

    /**
     * The editor's box scrolls and leaves the height open; the item then takes the height given by
     * setParentSize, inside the parent's padding, as MATCH_PARENT would.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View parent = (View) getParent();
        setMeasuredDimension(getDefaultSize(parentWidth, widthMeasureSpec), getDefaultSize(
                parentHeight - parent.getPaddingTop() - parent.getPaddingBottom(), heightMeasureSpec));
    }

    /** The print area: content is clipped to it and new items are centred in it. */
    public void setDrawView(View drawView) {
        this.drawView = drawView;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setBigView(boolean bigView) {
        this.bigView = bigView;
    }

    public void setBigSize(float bigSize) {
        this.bigSize = bigSize;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public void setMatrix(Matrix m) {
        matrix.set(m);
        placed = true;
        update();
    }

    /** The item's matrix (not the view's transform); change it and hand it back to setMatrix. */
    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }

    /** Recomputes rotation and shown size from the matrix, then redraws. */
    void update() {
        float[] v = new float[9];
        matrix.getValues(v);
        float scale = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
        rotateDegree = (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
        RectF b = bounds();
        viewWidth = b.width() * scale;
        viewHeight = b.height() * scale;
        invalidate();
    }

    /** The print area in this view's coordinates, or null while it has no size. */
    private RectF printArea() {
        if (drawView == null || drawView.getWidth() == 0 || !(getParent() instanceof View)) {
            return null;
        }
        int[] a = new int[2], p = new int[2];
        drawView.getLocationInWindow(a);
        ((View) getParent()).getLocationInWindow(p);
        float left = a[0] - p[0] - getX(), top = a[1] - p[1] - getY();
        return new RectF(left, top, left + drawView.getWidth(), top + drawView.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (placed || getWidth() == 0 || bounds().isEmpty()) {
            return;
        }
        // A new item is centred in the print area, shrunk to fit it but never enlarged.
        RectF area = printArea();
        if (area == null) {
            area = new RectF(0, 0, getWidth(), getHeight());
        }
        RectF b = bounds();
        float s = Math.min(1, Math.min(area.width() / b.width(), area.height() / b.height()));
        matrix.setScale(s, s);
        matrix.postTranslate(area.centerX() - b.centerX() * s, area.centerY() - b.centerY() * s);
        placed = true;
        update();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF area = printArea();
        canvas.save();
        if (area != null) {
            canvas.clipRect(area);
        }
        drawContent(canvas);
        canvas.restore();
        if (inEdit && !bigView) {
            float[] c = corners();
            Path path = new Path();
            path.moveTo(c[0], c[1]);
            for (int i = 2; i < 8; i += 2) {
                path.lineTo(c[i], c[i + 1]);
            }
            path.close();
            canvas.drawPath(path, framePaint);
            // delete: a red disc with a white cross
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], radius, handlePaint);
            handlePaint.setColor(Color.WHITE);
            float d = radius / 2f;
            canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, handlePaint);
            canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, handlePaint);
            // scale/rotate: a dark disc with a white diagonal double arrow
            handlePaint.setColor(0xFF333333);
            canvas.drawCircle(c[4], c[5], radius, handlePaint);
            handlePaint.setColor(Color.WHITE);
            canvas.drawLine(c[4] - d, c[5] - d, c[4] + d, c[5] + d, handlePaint);
            canvas.drawLine(c[4] - d, c[5] - d, c[4], c[5] - d, handlePaint);
            canvas.drawLine(c[4] - d, c[5] - d, c[4] - d, c[5], handlePaint);
            canvas.drawLine(c[4] + d, c[5] + d, c[4], c[5] + d, handlePaint);
            canvas.drawLine(c[4] + d, c[5] + d, c[4] + d, c[5], handlePaint);
        }
        if (gif) {
            postInvalidateOnAnimation();
        }
    }

    /** The box's corners on screen: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        RectF b = bounds();
        float[] c = {b.left, b.top, b.right, b.top, b.right, b.bottom, b.left, b.bottom};
        matrix.mapPoints(c);
        return c;
    }

    private float[] center() {
        RectF b = bounds();
        float[] c = {b.centerX(), b.centerY()};
        matrix.mapPoints(c);
        return c;
    }

    private boolean near(float[] c, int i, float x, float y) {
        return Math.hypot(x - c[i], y - c[i + 1]) <= radius * 1.5f;
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return bounds().contains(p[0], p[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bigView) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                moved = false;
                if (inEdit && near(c, 4, x, y)) {
                    mode = ZOOM;
                } else if (inEdit && near(c, 0, x, y)) {
                    mode = DEL;
                } else if (contains(x, y)) {
                    mode = DRAG;
                    wasInEdit = inEdit;
                    raise();
                    fire(EDIT);
                } else {
                    // A touch elsewhere ends the editing of the item in edit; others let it pass
                    // to the items below.
                    mode = NONE;
                    if (inEdit) {
                        fire(OUT);
                    }
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = lastX = x;
                downY = lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode != DRAG && mode != ZOOM) {
                    return true;
                }
                if (!moved && Math.hypot(x - downX, y - downY) < slop) {
                    return true;
                }
                moved = true;
                float[] m = center();
                if (mode == DRAG) {
                    // the centre stays inside the parent
                    float dx = x - lastX, dy = y - lastY;
                    if (parentWidth > 0 && parentHeight > 0) {
                        dx = Math.max(0, Math.min(parentWidth, m[0] + dx)) - m[0];
                        dy = Math.max(0, Math.min(parentHeight, m[1] + dy)) - m[1];
                    }
                    matrix.postTranslate(dx, dy);
                } else {
                    double before = Math.hypot(lastX - m[0], lastY - m[1]);
                    float s = before == 0 ? 1 : (float) (Math.hypot(x - m[0], y - m[1]) / before);
                    if (Math.min(viewWidth, viewHeight) * s < radius * 2 && s < 1) {
                        s = 1;
                    }
                    matrix.postScale(s, s, m[0], m[1]);
                    matrix.postRotate((float) Math.toDegrees(Math.atan2(y - m[1], x - m[0])
                            - Math.atan2(lastY - m[1], lastX - m[0])), m[0], m[1]);
                }
                lastX = x;
                lastY = y;
                update();
                fire(EDITING);
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == DEL && near(corners(), 0, x, y)) {
                    fire(DELETE);
                } else if (moved) {
                    fire(EDIT_UP);
                } else if (mode == DRAG && wasInEdit) {
                    fire(CLICK);
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return true;
    }
}

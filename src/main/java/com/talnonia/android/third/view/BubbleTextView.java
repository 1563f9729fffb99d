package com.talnonia.android.third.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.ViewGroup;

/**
 * A text item: its lines drawn centred in its font and colour at the item matrix. The box is
 * centred on the matrix origin, so it grows both ways as the text changes.
 */
public class BubbleTextView extends BaseImageView {
    private static final int TEXT_SIZE = DisplayUtil.dipToPx(20), PADDING = DisplayUtil.dipToPx(6);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private String text = "";
    private float unit = 1;
    private int selectColorIndex, selectFontIndex;
    private OperationListener operationListener;

    public BubbleTextView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sizes the text for the screen. */
    public void initCanvas() {
        unit = 1;
        measureText();
    }

    /** Sizes the text for the export canvas: bigSize times larger while in the big view. */
    public void initBigCanvas() {
        unit = bigView ? bigSize : 1;
        measureText();
    }

    private void measureText() {
        paint.setTextSize(TEXT_SIZE * unit);
        String[] lines = getStrings();
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        float w = width / 2 + PADDING * unit;
        float h = lineHeight() * lines.length / 2 + PADDING * unit;
        box.set(-w, -h, w, h);
        update();
    }

    private float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public String[] getStrings() {
        return text.split("\n", -1);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        measureText();
    }

    public String getText() {
        return text;
    }

    public void setTypeFace(Typeface typeface) {
        paint.setTypeface(typeface);
        measureText();
    }

    public void setFontColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setSelectColorIndex(int selectColorIndex) {
        this.selectColorIndex = selectColorIndex;
    }

    public int getSelectColorIndex() {
        return selectColorIndex;
    }

    public void setSelectFontIndex(int selectFontIndex) {
        this.selectFontIndex = selectFontIndex;
    }

    public int getSelectFontIndex() {
        return selectFontIndex;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    RectF bounds() {
        return new RectF(box);
    }

    @Override
    void drawContent(Canvas canvas) {
        canvas.concat(matrix);
        String[] lines = getStrings();
        float lh = lineHeight(), top = box.top + PADDING * unit - paint.getFontMetrics().ascent;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, top + i * lh, paint);
        }
    }

    @Override
    void raise() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent.getChildAt(parent.getChildCount() - 1) != this) {
            bringToFront();
            if (operationListener != null) {
                operationListener.onTop(this);
            }
        }
    }

    @Override
    void fire(int event) {
        if (operationListener == null) {
            return;
        }
        switch (event) {
            case DELETE:
                operationListener.onDeleteClick();
                break;
            case EDIT:
                operationListener.onEdit(this);
                break;
            case CLICK:
                operationListener.onClick(this);
                break;
            case EDITING:
                operationListener.onEditing(this);
                break;
            case OUT:
                operationListener.outOnEditing(this);
                break;
            case EDIT_UP:
                operationListener.onEditUp(this);
                break;
        }
    }

    public interface OperationListener {
        /** The delete handle was tapped. */
        void onDeleteClick();

        /** A touch picked the text up. */
        void onEdit(BubbleTextView bubbleTextView);

        /** The text, already in edit, was tapped without moving: edit its words. */
        void onClick(BubbleTextView bubbleTextView);

        /** The text was raised above the other items. */
        void onTop(BubbleTextView bubbleTextView);

        /** The text is being moved, scaled or rotated. */
        void onEditing(BubbleTextView bubbleTextView);

        /** A touch landed outside the text while it was in edit. */
        void outOnEditing(BubbleTextView bubbleTextView);

        /** The finger was lifted after moving, scaling or rotating. */
        void onEditUp(BubbleTextView bubbleTextView);
    }
}

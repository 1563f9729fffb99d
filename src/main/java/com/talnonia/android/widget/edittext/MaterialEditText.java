/*
 * EditText that draws an extra label at its top-left once it has content. setFloatingLabelText
 * stores the label and requests a redraw, and onDraw paints the label over the normal drawing.
 */
package com.talnonia.android.widget.edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 带浮动标签的输入框：有内容时在左上角用提示色小字显示标签
 */
public class MaterialEditText extends AppCompatEditText {

    private CharSequence mFloatingLabelText;
    private final TextPaint mLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        mFloatingLabelText = floatingLabelText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(mFloatingLabelText) || length() == 0) return;
        // The label is three quarters of the text size; for example, 16px text gives a 12px label.
        mLabelPaint.setTextSize(getTextSize() * 0.75f);
        mLabelPaint.setTypeface(getTypeface());
        mLabelPaint.setColor(getCurrentHintTextColor());
        // Adding the scroll offsets keeps the label fixed while the text scrolls; its baseline
        // sits one label size below the top, ignoring top padding.
        canvas.drawText(mFloatingLabelText.toString(), getScrollX() + getPaddingLeft(),
                getScrollY() + mLabelPaint.getTextSize(), mLabelPaint);
    }
}

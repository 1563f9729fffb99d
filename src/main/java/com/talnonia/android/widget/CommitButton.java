package com.talnonia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.talnonia.android.R;

public class CommitButton extends LinearLayout {

    public CommitButton(Context context) {
        this(context, null);
    }

    public CommitButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CommitButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Picks the background from the btn_style attribute. An absent attribute reads as 0, so the
     * dark selector is the default and any other value gives the light one.
     */
    private void init(AttributeSet attrs) {
        TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.widgets_button);
        int buttonStyle = typeArray.getInt(R.styleable.widgets_button_btn_style, 0);
        // Recycled right after reading, since only the int is kept.
        typeArray.recycle();

        setBackground(buttonStyle == 0 ? ContextCompat.getDrawable(getContext(), R.drawable.selector_button_dark) : ContextCompat.getDrawable(getContext(), R.drawable.selector_button_light));
    }
}

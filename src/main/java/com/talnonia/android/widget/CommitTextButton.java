/*
 * Builds a centred button whose only child is a bold 12sp TextView created in code. The btn_style
 * attribute picks both the background and the text colour, and the setText overloads pass straight
 * through to that child.
 */
package com.talnonia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnonia.android.R;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.FontManager;

public class CommitTextButton extends LinearLayout {

    private TextView textView;

    public CommitTextButton(Context context) {
        this(context, null);
    }

    public CommitTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommitTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CommitTextButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * When btn_style is absent or 0, the button gets the dark selector with white text. Any other
     * value, such as 1, gives the light selector with titleTextColor text. The TypedArray is
     * recycled as soon as the value is read.
     */
    private void init(AttributeSet attrs) {
        textView = new TextView(getContext());
        textView.setTextSize(12);
        textView.setTypeface(FontManager.getDefaultBoldFont(getContext()));
        addView(textView);

        setGravity(Gravity.CENTER);
        TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.widgets_button);
        int buttonStyle = typeArray.getInt(R.styleable.widgets_button_btn_style, 0);
        typeArray.recycle();

        Drawable drawable = buttonStyle == 0 ? ContextCompat.getDrawable(getContext(), R.drawable.selector_button_dark) : ContextCompat.getDrawable(getContext(), R.drawable.selector_button_light);
        textView.setTextColor(buttonStyle == 0 ? CommonUtil.getColor(R.color.white) : CommonUtil.getColor(R.color.titleTextColor));
        setBackground(drawable);
    }

    /**
     * Takes a string resource id, not a number to display, so an int such as 5 is looked up as a
     * resource.
     */
    public void setText(int stringId){
        textView.setText(stringId);
    }

    public void setText(String string){
        textView.setText(string);
    }

}

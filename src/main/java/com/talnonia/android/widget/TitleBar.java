/*
 * Composite title bar built from one inflated layout: a status-bar spacer, a left area with a back
 * button and an optional "more" block, a centre title area, a right text area and a bottom divider
 * line. init looks up the child views once, sizes the spacer to the system status bar height and
 * applies the XML attributes. After that, each setter works on those cached references and returns
 * this so calls can be chained. The left, centre and right containers can also have their contents
 * replaced with custom views.
 */
package com.talnonia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnonia.android.R;
import com.talnonia.android.util.FontManager;
import com.talnonia.android.util.SystemUtil;

/**
 * 自定义标题栏
 */
public class TitleBar extends LinearLayout {

    /**
     * Saved first in init because initStatusBarHeight reads it during construction.
     */
    private Context context;
    private View statusBar, lineView;
    private RelativeLayout titleBarLayout;
    private LinearLayout centerView, leftView, rightView, leftMoreLayout;
    private TextView titleTextView, rightTextView, leftMoreText;
    private ImageButton backImageView;
    private ImageView leftMoreImage;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // attachToRoot true makes the inflated views children of this bar, so the findViewById
        // calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.title_bar_layout, this, true);

        statusBar = findViewById(R.id.status_bar_view);
        titleBarLayout = findViewById(R.id.title_bar_layout);
        centerView = findViewById(R.id.title_bar_center_layout);
        leftView = findViewById(R.id.title_bar_left_layout);
        rightView = findViewById(R.id.title_bar_right_layout);
        lineView = findViewById(R.id.title_bar_line_view);
        titleTextView = findViewById(R.id.title_bar_title_text_view);
        backImageView = findViewById(R.id.title_bar_left_back_view);
        rightTextView = findViewById(R.id.title_bar_right_text_view);
        leftMoreLayout = findViewById(R.id.leftMoreLayout);
        leftMoreText = findViewById(R.id.leftMoreText);
        leftMoreImage = findViewById(R.id.leftMoreImage);

        // Must run after statusBar is looked up above, since it replaces that view's layout
        // params.
        initStatusBarHeight();

        // By default the back button is shown and the left "more" area is hidden.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.widgets_TitleBar);
        boolean backVisible = a.getBoolean(R.styleable.widgets_TitleBar_tb_showBack, true);
        String title = a.getString(R.styleable.widgets_TitleBar_tb_title);
        String rightStr = a.getString(R.styleable.widgets_TitleBar_tb_rightText);
        boolean leftMoreVisible = a.getBoolean(R.styleable.widgets_TitleBar_tb_showLeftMore, false);
        // Values are copied into locals before the TypedArray is recycled, because it must not be
        // read after recycle.
        a.recycle();

        // Every section is forced visible whatever its state in the layout file; only the back
        // button and the left "more" block follow the attributes.
        statusBar.setVisibility(VISIBLE);
        titleBarLayout.setVisibility(VISIBLE);
        centerView.setVisibility(VISIBLE);
        leftView.setVisibility(VISIBLE);
        rightView.setVisibility(VISIBLE);
        lineView.setVisibility(VISIBLE);

        backImageView.setVisibility(backVisible ? VISIBLE : GONE);
        titleTextView.setText(title);
        // The right text comes from the attribute, but its visibility is left as inflated;
        // setRightText is what hides it when empty.
        rightTextView.setText(rightStr);
        leftMoreLayout.setVisibility(leftMoreVisible ? VISIBLE : GONE);
    }

    private void initStatusBarHeight() {
        int height = SystemUtil.getStatusBarHeight(context);
        // Full width, with a height in pixels from SystemUtil, so the spacer reserves exactly the
        // status bar's area.
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        statusBar.setLayoutParams(params);
    }

    public TitleBar showStatusBar(boolean show) {
        statusBar.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public TitleBar setStatusBarColor(int color) {
        statusBar.setBackgroundColor(color);
        return this;
    }

    public TitleBar showLine(boolean show) {
        lineView.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public TitleBar setLineColor(int color) {
        lineView.setBackgroundColor(color);
        return this;
    }

    public TitleBar showTitleBar(boolean show) {
        titleBarLayout.setVisibility(show ? VISIBLE : GONE);
        return this;
    }


    public TitleBar setTitle(String title) {
        titleTextView.setText(title);
        return this;
    }

    public TitleBar setTitleStyle(int textColor, int textSize) {
        // A color of 0 means leave unchanged, so fully transparent black cannot be set here. Sizes
        // are in sp and only positive ones apply; for example, (0, 18) changes just the size to
        // 18sp.
        if (textColor != 0)
            titleTextView.setTextColor(textColor);
        if (textSize > 0) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        return this;
    }

    public TitleBar setTitleOnClickListener(OnClickListener listener) {
        centerView.setOnClickListener(listener);
        return this;
    }

    public TitleBar showBack(boolean show) {
        backImageView.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public TitleBar setBackImg(Drawable drawable) {
        backImageView.setImageDrawable(drawable);
        return this;
    }

    public TitleBar setBackOnClickListener(OnClickListener listener) {
        // The listener is attached only if the back button is visible at call time, so call
        // showBack(true) first. If the button is hidden, the listener is dropped, and showing the
        // button later will not attach it.
        if (backImageView.getVisibility() == VISIBLE) {
            backImageView.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBar setRightText(String rightText) {
        // Unlike setTitle, empty or null text hides the right text view instead of showing a blank
        // one.
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
            rightTextView.setVisibility(VISIBLE);
        } else {
            rightTextView.setVisibility(GONE);
        }
        return this;
    }

    public TitleBar setRightStyle(int textColor, int textSize) {
        if (textColor != 0) {
            rightTextView.setTextColor(textColor);
        }
        if (textSize > 0) {
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        return this;
    }

    public TitleBar setRightBold(boolean isBold) {
        // Both fonts come from FontManager; false switches to the default font rather than keeping
        // the current typeface.
        Typeface typeface = isBold ? FontManager.getDefaultBoldFont(getContext()) : FontManager.getDefaultFont(getContext());
        rightTextView.setTypeface(typeface);
        return this;
    }

    public TitleBar setRightOnClickListener(OnClickListener listener) {
        // The listener goes on the whole right container, so the clickable area is the container
        // rather than just the text.
        rightView.setOnClickListener(listener);
        return this;
    }

    /**
     * Inside this class, LayoutParams is LinearLayout's nested type. When null, the view is
     * wrap-content wide and fills the container's height. Clearing the container also detaches the
     * default title text view, so later setTitle calls change text that is no longer on screen.
     */
    public TitleBar setTitleView(View view, LayoutParams params) {
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        centerView.removeAllViews();
        centerView.addView(view, params);
        return this;
    }

    public TitleBar setLeftView(View view, LayoutParams params) {
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Everything currently in the left container is removed before the new view is added.
        leftView.removeAllViews();
        leftView.addView(view, params);
        return this;
    }

    public TitleBar setRightView(View view, LayoutParams params) {
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // The right container is cleared, so its default text view stops showing and setRightText
        // no longer has a visible effect.
        rightView.removeAllViews();
        rightView.addView(view, params);
        return this;
    }

    public TitleBar showLeftMore(boolean show) {
        leftMoreLayout.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public TitleBar setLeftMoreOnClickListener(OnClickListener onClickListener) {
        leftMoreLayout.setOnClickListener(onClickListener);
        return this;
    }

    public TitleBar setLeftMoreText(String text) {
        leftMoreText.setText(text);
        return this;
    }

    public View getLeftMoreLayout() {
        return leftMoreLayout;
    }

}

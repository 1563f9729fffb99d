/*
 * A RelativeLayout that passes every touch it receives to each direct child's onTouchEvent and to
 * its own RelativeLayout handling. It still reports the touch as unconsumed.
 */
package com.talnonia.android.third.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class OutOfRelativeLayout extends RelativeLayout {
    public OutOfRelativeLayout(Context context) {
        super(context);
    }
    
    public OutOfRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public OutOfRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OutOfRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * Children get the event in index order, in this layout's coordinates, because it is not
     * offset for each child. Since false is returned on ACTION_DOWN, this view receives no later
     * events of that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // forward the event to every child, then never consume it
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.onTouchEvent(event);
            }
        }
        super.onTouchEvent(event);

        return false;
    }
    
}

/*
 * A ReactRootView whose touch interception can be switched off through the
 * isDisallowInterceptTouchEvent flag.
 */
package com.talnonia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.react.ReactRootView;

public class RNReactRootView extends ReactRootView {

    private boolean isDisallowInterceptTouchEvent = false;

    public RNReactRootView(Context context) {
        super(context);
    }

    public RNReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RNReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is set, the base class receives an ACTION_CANCEL copy instead of the real
        // event. Returning false then lets the event go on to the child views instead of being
        // intercepted here.
        if (isDisallowInterceptTouchEvent) {
            //将拦截请求事件，强行设置为取消请求
            MotionEvent event = MotionEvent.obtain(ev);
            event.setAction(MotionEvent.ACTION_CANCEL);
            super.onInterceptTouchEvent(event);
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isDisallowInterceptTouchEvent() {
        return isDisallowInterceptTouchEvent;
    }

    public void setDisallowInterceptTouchEvent(boolean disallowInterceptTouchEvent) {
        this.isDisallowInterceptTouchEvent = disallowInterceptTouchEvent;
    }


}

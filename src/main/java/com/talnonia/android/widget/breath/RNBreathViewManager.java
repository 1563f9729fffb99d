package com.talnonia.android.widget.breath;

import android.view.Choreographer;
import android.view.View;

import com.talnonia.android.R;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import javax.annotation.Nonnull;

/**
 * Exposed to JavaScript under the name "AndroidBreathView".
 */
public class RNBreathViewManager extends ViewGroupManager<BreathView> {

    @Override
    @Nonnull
    protected BreathView createViewInstance(@Nonnull ThemedReactContext context) {
        return new BreathView(context);
    }

    @Override
    public void addView(final BreathView breathView, View child, int index) {
        super.addView(breathView, child, index);
        // Each added child starts its own frame loop.
        init(breathView);
    }

    private void init(final BreathView breathView) {
        // The callback re-posts itself every frame, but only while the last child is the view with
        // id R.id.innterView. When the last child is anything else, the loop ends. While the breath
        // view is detached, the next frame waits until it is attached again.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {

            @Override
            public void doFrame(long frameTimeNanos) {
                View lastChild = breathView.getChildAt(breathView.getChildCount() - 1);

                if (lastChild != null && lastChild == breathView.findViewById(R.id.innterView)) {
                    // Forces that child to exactly the breath view's measured size and places it
                    // at the origin, so it always fills the breath view.
                    lastChild.measure(View.MeasureSpec.makeMeasureSpec(breathView.getMeasuredWidth(),
                            View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(breathView.getMeasuredHeight(),
                                    View.MeasureSpec.EXACTLY));
                    lastChild.layout(0, 0, lastChild.getMeasuredWidth(), lastChild.getMeasuredHeight());

                    // Lets global-layout listeners see the manual layout done just above.
                    breathView.getViewTreeObserver().dispatchOnGlobalLayout();
                    breathView.postOnAnimation(() -> doFrame(0));
                }
            }
        });
    }


    @Override
    @Nonnull
    public String getName() {
        return "AndroidBreathView";
    }
}

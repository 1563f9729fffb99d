/*
 * A PhotoDraweeView whose onDraw absorbs out-of-memory errors and exceptions raised while drawing.
 */
package com.talnonia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

import me.relex.photodraweeview.PhotoDraweeView;

public class SimplePhotoDraweeView extends PhotoDraweeView {
    public SimplePhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public SimplePhotoDraweeView(Context context) {
        super(context);
    }

    public SimplePhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An OutOfMemoryError or any Exception thrown while drawing is printed and swallowed, so
        // that frame may be left incomplete rather than ending the process. Other Errors still
        // propagate.
        try {
            super.onDraw(canvas);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }catch (Exception exception){
            exception.printStackTrace();
        }

    }
}

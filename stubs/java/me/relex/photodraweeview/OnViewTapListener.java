/*
 * Stand-in for PhotoDraweeView (me.relex, not served): told of a single tap on the photo.
 */
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}

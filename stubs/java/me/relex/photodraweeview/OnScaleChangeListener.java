/*
 * Stand-in for PhotoDraweeView (me.relex, not served): told of each pinch step, before the photo is
 * scaled by scaleFactor around the focus point.
 */
package me.relex.photodraweeview;

public interface OnScaleChangeListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}

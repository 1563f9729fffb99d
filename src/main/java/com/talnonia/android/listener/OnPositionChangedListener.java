/*
 * Callback interface reporting a tab width and a horizontal offset.
 */
package com.talnonia.android.listener;

public interface OnPositionChangedListener {

    void onChanged(float tabWidth, float offsetX);

}

/*
 * Callback interface notified with the index of a newly selected page.
 */
package com.talnonia.android.listener;

public interface OnPageSelectedListener {

    void onPageSelected(int position);

}

/*
 * Declares a single callback that receives an arbitrary object payload.
 */
package com.talnonia.android.listener;

public interface CallbackListener {
    void onCallback(Object data);
}

/*
 * Registers the renderable view manager under the React module name "ARTText" by passing that name
 * to its superclass.
 */
package com.talnonia.android.widget.rnart;

import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "ARTText")
public class ARTTextViewManager extends ARTRenderableViewManager {
    ARTTextViewManager() {
        super("ARTText");
    }
}

package com.talnonia.android.third.view;

import android.widget.PopupWindow;

/**
 * Pop-up for editing a text item. The image editor only declares a field of this type; it edits
 * text in its own panel.
 */
public class PopBubbleEditView extends PopupWindow {
}

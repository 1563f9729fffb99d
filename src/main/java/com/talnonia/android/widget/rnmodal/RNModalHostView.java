/*
 * Extends the React Native modal host so that each show or update also makes the dialog window's
 * status bar translucent.
 */
package com.talnonia.android.widget.rnmodal;

import android.content.Context;

import com.talnonia.android.util.SystemUtil;
import com.facebook.react.views.modal.ReactModalHostView;

public class RNModalHostView extends ReactModalHostView {

    public RNModalHostView(Context context) {
        super(context);
    }

    @Override
    protected void showOrUpdate() {
        try {
            super.showOrUpdate();
            // Skipped when no dialog exists, and an exception from either step is logged rather
            // than thrown.
            if (null != getDialog()) {
                SystemUtil.setDialogStatusBarTranslucent(getDialog().getWindow(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

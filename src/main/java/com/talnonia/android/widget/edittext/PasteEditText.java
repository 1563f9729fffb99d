package com.talnonia.android.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit text that lets a listener take over paste actions
 *
 */
public class PasteEditText extends MaterialEditText {

    /**
     * When this is null, paste behaves as the default.
     */
    private OnPasteListener mOnPasteListener;

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        // With a listener set, the paste item is consumed and nothing is inserted, so the listener
        // must insert any text itself.
        if (android.R.id.paste == id) {
            if (mOnPasteListener != null) {
                mOnPasteListener.onPaste();
                return true;
            }
        }

        return super.onTextContextMenuItem(id);
    }

    /**
     * Setup listener for pasting
     *
     * @param onPasteListener
     */
    public void setPasteListener(OnPasteListener onPasteListener) {
        mOnPasteListener = onPasteListener;
    }

    /**
     * Callback for paste actions
     *
     */
    public interface OnPasteListener {

        /**
         * paste button is clicked
         */
        void onPaste();
    }

}

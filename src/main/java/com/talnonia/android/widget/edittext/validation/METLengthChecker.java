package com.talnonia.android.widget.edittext.validation;

/**
 * Returns the length of CharSequence passed in.
 */
public abstract class METLengthChecker {
    /**
     * Used to get the length of CharSequence
     *
     * @param s CharSequence that is to be evaluated
     * @return length of CharSequence
     */
    public abstract int getLength(CharSequence s);
}

/*
 * Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh is not served): how the header moves
 * while pulled. Translate moves it down with the content; FixedBehind leaves it in place behind the
 * content, which uncovers it. Scale moves like Translate in this stand-in. values[i].ordinal == i,
 * the index the srlClassicsSpinnerStyle attribute gives.
 */
package com.scwang.smartrefresh.layout.constant;

public class SpinnerStyle {
    public static final SpinnerStyle Translate = new SpinnerStyle(0);
    public static final SpinnerStyle Scale = new SpinnerStyle(1);
    public static final SpinnerStyle FixedBehind = new SpinnerStyle(2);
    public static final SpinnerStyle[] values = {Translate, Scale, FixedBehind};

    public final int ordinal;

    private SpinnerStyle(int ordinal) {
        this.ordinal = ordinal;
    }
}

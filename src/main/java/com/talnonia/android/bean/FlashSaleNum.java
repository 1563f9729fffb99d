/*
 * Holds a show flag, a text and a type string; only text has a setter, and isShow defaults to
 * false.
 */
package com.talnonia.android.bean;

public class FlashSaleNum {
    boolean isShow;
    String text;
    String type;

    public void setText(String text) {
        this.text = text;
    }

    public boolean isShow() {
        return isShow;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }
}

/*
 * Mutable, serializable box for a view's position, size and scale; every value is zero until it is
 * set.
 */
package com.talnonia.android.bean;

import java.io.Serializable;

/**
 * RN 传入的 View 位置和大小（px）及缩放
 */
public class ViewLayoutInfo implements Serializable {
    private int top;
    private int left;
    private int width;
    private int height;
    /**
     * scale is stored apart from the pixel values; nothing here multiplies them by it.
     */
    private float scale;

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}

/*
 * Serializable set of flags and limits for loading and selecting media: single or multiple
 * selection, a maximum count, camera, mime type, gif, clipping with an optional circle, original
 * picture and compression. Each setter stores its value unchecked. Nothing here ties the fields
 * together, so maxNum is kept even when isSelectSingle is true, and the clip flags are independent
 * of each other.
 */
package com.talnonia.android.bean;

import java.io.Serializable;

public class MediaLoadParams implements Serializable {
    /**
     * Public and not final, so reassigning it changes the starting maxNum of every instance
     * created afterwards. Existing instances keep the value they copied when they were
     * constructed.
     */
    public static int DEFAULT_MAX_SELECT_NUM = 9;
    private boolean isSelectSingle;
    /**
     * Starts at the shared default, 9 unless that default was changed; setMaxNum accepts any int,
     * zero and negative values included.
     */
    private int maxNum = DEFAULT_MAX_SELECT_NUM;
    private boolean showCamera;
    /**
     * Defaults to 1; this class does not define which values are accepted.
     */
    private int mimeType = 1;
    private boolean needGif;
    private boolean clipPhoto;
    private boolean showClipCircle;
    private boolean originalPicture;
    private boolean startCompression;

    public boolean isSelectSingle() {
        return isSelectSingle;
    }

    public void setSelectSingle(boolean selectSingle) {
        isSelectSingle = selectSingle;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isNeedGif() {
        return needGif;
    }

    public void setNeedGif(boolean needGif) {
        this.needGif = needGif;
    }

    public boolean isClipPhoto() {
        return clipPhoto;
    }

    public void setClipPhoto(boolean clipPhoto) {
        this.clipPhoto = clipPhoto;
    }

    public boolean isShowClipCircle() {
        return showClipCircle;
    }

    public void setShowClipCircle(boolean showClipCircle) {
        this.showClipCircle = showClipCircle;
    }

    public boolean isOriginalPicture() {
        return originalPicture;
    }

    public void setOriginalPicture(boolean originalPicture) {
        this.originalPicture = originalPicture;
    }

    public boolean isStartCompression() {
        return startCompression;
    }

    public void setStartCompression(boolean startCompression) {
        this.startCompression = startCompression;
    }
}

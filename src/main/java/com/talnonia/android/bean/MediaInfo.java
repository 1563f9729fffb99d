/*
 * Describes one media file by id, MIME type, path and size.
 */
package com.talnonia.android.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 相册中的一个媒体文件；同一路径视为同一个
 */
public class MediaInfo implements Serializable {
    private int mediaId;
    private String mimeType;
    private String path;
    private long size;

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        // Only path is compared, using TextUtils.equals, so two null paths count as equal; id,
        // type and size are ignored.
        return o instanceof MediaInfo && TextUtils.equals(path, ((MediaInfo) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null path hashes to 0, so all such items share one hash bucket.
        return path == null ? 0 : path.hashCode();
    }
}

/*
 * Holds one album directory: an id, a display name, a cover path and the list of its media.
 */
package com.talnonia.android.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录及其中的媒体
 */
public class MediaDirInfo {
    private String id;
    private String name;
    private String coverPath;
    /**
     * The field holds the very list the setter receives, so changes made through getMediaInfoList
     * reach the caller's list; it is null until set.
     */
    private ArrayList<MediaInfo> mediaInfoList;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public List<MediaInfo> getMediaInfoList() {
        return mediaInfoList;
    }

    public void setMediaInfoList(ArrayList<MediaInfo> mediaInfoList) {
        this.mediaInfoList = mediaInfoList;
    }
}

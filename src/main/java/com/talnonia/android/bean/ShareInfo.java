/*
 * Mutable holder for one share request: a type, text fields, a link, and an image given either as
 * a URL or as a local path. The setters store values unchecked, and each field stays null until it
 * is set.
 */
package com.talnonia.android.bean;

/**
 * 分享内容，key 为分享渠道
 */
public class ShareInfo {
    private String key;
    /**
     * type has a setter but no getter here, so this class only ever writes it.
     */
    private String type;
    private String title;
    private String content;
    private String link;
    /**
     * imageUrl and imageLocalPath are independent; nothing here chooses between them or requires
     * either one.
     */
    private String imageUrl;
    private String imageLocalPath;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }
}

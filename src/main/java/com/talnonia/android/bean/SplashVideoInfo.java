package com.talnonia.android.bean;

import android.text.TextUtils;

import com.talnonia.android.util.MD5Util;
import com.talnonia.android.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.File;

public class SplashVideoInfo {
    public static final String TYPEVIDEO = "TYPEVIDEO";
    public static final String TYPEIMAGE = "TYPEIMAGE";
    public static final String TYPEGIF = "TYPEGIF";
    @SerializedName("resource_url")
    String remoteMediaUrl;
    @SerializedName("file_md5")
    String md5;
    @SerializedName("file_type")
    String mediaType;
    @SerializedName("app_uri")
    String link;
    @SerializedName("view_mark")
    String view;
    @SerializedName("click_mark")
    String click;
    String localMediaPath;

    public String getLocalMediaPath() {
        return localMediaPath;
    }

    public String getRemoteMediaUrl() {
        return remoteMediaUrl;
    }

    public String getMd5() {
        return md5;
    }

    public SplashVideoInfo setLocalMediaPath(String localMediaPath) {
        this.localMediaPath = localMediaPath;
        return this;
    }

    public SplashVideoInfo setRemoteMediaUrl(String remoteMediaUrl) {
        this.remoteMediaUrl = remoteMediaUrl;
        return this;
    }

    public SplashVideoInfo setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public SplashVideoInfo setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * The fallback path; it stays null until setDefaultPath is called, and in that case
     * getPlayPath can return null.
     */
    private String mDefaultMediaPath;

    /**
     * Example: an image entry whose local file hashes differently from md5 returns the default
     * path and becomes TYPEVIDEO. Each call re-reads and hashes the whole local file.
     */
    public String getPlayPath() {
        // An empty path, or a file that no longer exists, falls back to the default without
        // hashing.
        if (TextUtils.isEmpty(localMediaPath) || !new File(localMediaPath).exists()) {
            mediaType = TYPEVIDEO;
            return mDefaultMediaPath;
        } else if (!StringUtil.equals(getMd5(), MD5Util.md5File(new File(localMediaPath)))) {
            mediaType = TYPEVIDEO;
            return mDefaultMediaPath;
        } else {
            return localMediaPath;
        }
    }

    public void setDefaultPath(String defaultMediaPath) {
        this.mDefaultMediaPath = defaultMediaPath;
    }

    public boolean isVideo() {
        return StringUtil.equals(mediaType, TYPEVIDEO);
    }

    public boolean isImage() {
        return StringUtil.equals(mediaType, TYPEIMAGE);
    }

    public boolean isGif() {
        return StringUtil.equals(mediaType, TYPEGIF);
    }

    /**
     * Always false; no field affects it.
     */
    public boolean isNeedCycle() {
        return false;
    }

    /**
     * Calls getPlayPath, so it hashes the local file again and may switch mediaType to TYPEVIDEO
     * as a side effect. It is also true when the local path equals the default path.
     */
    public boolean isPlayDefault() {
        return StringUtil.equals(getPlayPath(), mDefaultMediaPath);
    }

    public String getLink() {
        return link;
    }

    public SplashVideoInfo setLink(String link) {
        this.link = link;
        return this;
    }

    public SplashVideoInfo setView(String view) {
        this.view = view;
        return this;
    }

    public SplashVideoInfo setClick(String click) {
        this.click = click;
        return this;
    }

    public String getView() {
        return view;
    }

    public String getClick() {
        return click;
    }
}

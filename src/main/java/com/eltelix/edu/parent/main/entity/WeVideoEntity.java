/*
 * Serializable holder for a recorded video's file path and its thumbnail bytes.
 */
package com.eltelix.edu.parent.main.entity;

import java.io.Serializable;

/**
 * 录制好的视频: 文件路径和压缩后的缩略图 (JPEG)
 */
public class WeVideoEntity implements Serializable {

    private String path;
    /**
     * Thumbnail bytes as set by the caller; null until setThumb.
     */
    private byte[] thumb;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public byte[] getThumb() {
        return thumb;
    }

    public void setThumb(byte[] thumb) {
        this.thumb = thumb;
    }
}

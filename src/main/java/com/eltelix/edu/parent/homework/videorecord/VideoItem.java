/*
 * Holds one video's path and id with a flag for whether it is online. The two-argument constructor
 * leaves that flag false, and every field can be changed later through its setter, so a VideoItem
 * can be built first and then filled in or corrected.
 */
package com.eltelix.edu.parent.homework.videorecord;

/**
 * 视频信息
 */
public class VideoItem {

    private String path;
    private String id;
    private boolean isOnLine;

    public VideoItem(String path, String id) {
        this.path = path;
        this.id = id;
    }

    public VideoItem(String path, String id, boolean isOnLine) {
        this.path = path;
        this.id = id;
        this.isOnLine = isOnLine;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

/*
 * Carries one download task as plain fields, each with a getter and a setter, except id, which has
 * only a setter. No setter checks or converts its argument and no getter derives a value. Any
 * consistency between fields is therefore up to the code that fills the bean.
 */
package com.eltelix.edu.parent.download;

import java.io.Serializable;

/**
 * 下载任务（resourceInfo 表的一行）
 */
public class DownloadBean implements Serializable {

    /**
     * Fixed at 1L, so Java serialization still reads a stream written before fields were added or
     * removed and gives new fields their defaults. Changing this value makes earlier serialized
     * beans unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String resId;
    private String bigThumbId;
    private String filename;
    /**
     * fileSize and currentDownloadSize are long, so sizes past 2 GB fit. Nothing here ties
     * currentDownloadSize to fileSize or to progress.
     */
    private long fileSize;
    private String localPath;
    private String url;
    /**
     * status and progress are plain ints with no range check here, so any int value is stored as
     * given.
     */
    private int status;
    private int progress;
    /**
     * downloadPerSize and downloadTime are kept as strings; this class never parses or formats
     * them.
     */
    private String downloadPerSize;
    private String downloadTime;
    private String userId;
    private long currentDownloadSize;
    private String extend;
    private String packageName;
    private String appImageUrl;
    private int categoryId;
    private String versionNum;
    private String versionCode;
    private String reUserid;
    private String reUserName;
    private String downloadId;

    public void setId(int id) {
        this.id = id;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getBigThumbId() {
        return bigThumbId;
    }

    public void setBigThumbId(String bigThumbId) {
        this.bigThumbId = bigThumbId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDownloadPerSize() {
        return downloadPerSize;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrentDownloadSize() {
        return currentDownloadSize;
    }

    public void setCurrentDownloadSize(long currentDownloadSize) {
        this.currentDownloadSize = currentDownloadSize;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppImageUrl() {
        return appImageUrl;
    }

    public void setAppImageUrl(String appImageUrl) {
        this.appImageUrl = appImageUrl;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getReUserid() {
        return reUserid;
    }

    public void setReUserid(String reUserid) {
        this.reUserid = reUserid;
    }

    public String getReUserName() {
        return reUserName;
    }

    public void setReUserName(String reUserName) {
        this.reUserName = reUserName;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }
}


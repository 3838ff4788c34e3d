/*
 * Serializable description of one message attachment: names, size, checksum, sender, duration,
 * server and local paths, plus int type, status, auto flag and progress. Every field is a plain
 * value with a getter and setter, and the only logic is toString.
 */
package com.eltelix.edu.parent.model;

import java.io.Serializable;

/**
 * 消息附件（图片、文件、语音、视频）的信息
 */
public class FileBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileId;
    private String fileName;
    /**
     * The size is kept as a String, so callers must parse it before doing any arithmetic.
     */
    private String fileSize;
    /**
     * MD5Util.getFileMD5String returns lowercase hex and String.equals is case-sensitive, so any
     * comparison has to use that form.
     */
    private String fileMD5;
    private String sendDate;
    private String fromId;
    private String fromNick;
    /**
     * A String like fileSize, not a number.
     */
    private String seconds;
    private String serverPath;
    /**
     * Both paths start as null, and a null localPath passed to FileUtilities.exists would throw
     * inside new File.
     */
    private String localPath;
    private int fileType;
    /**
     * CzingMessageBean.isUnReaded tests this field for -1. A new bean starts at 0, which never
     * counts as unread.
     */
    private int fileStatus;
    private int isAuto;
    /**
     * No range is enforced, so any int can be stored.
     */
    private int fileProgress;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getSeconds() {
        return seconds;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public int getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(int isAuto) {
        this.isAuto = isAuto;
    }

    public int getFileProgress() {
        return fileProgress;
    }

    public void setFileProgress(int fileProgress) {
        this.fileProgress = fileProgress;
    }

    @Override
    public String toString() {
        // Leaves out the MD5, sendDate, sender fields, seconds and isAuto.
        return "FileBean{fileId=" + fileId + ", fileName=" + fileName + ", fileSize=" + fileSize + ", fileType=" + fileType
                + ", fileStatus=" + fileStatus + ", fileProgress=" + fileProgress + ", localPath=" + localPath
                + ", serverPath=" + serverPath + "}";
    }
}

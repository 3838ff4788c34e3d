/*
 * Serializable carrier for one chat message or recent-conversation row. It holds plain fields with
 * accessors, plus an optional FileBean attachment that is also Serializable, so the whole object
 * can be serialized. isUnReaded is the only derived value, and it combines direction, extType and
 * the attachment's fileStatus.
 */
package com.eltelix.edu.parent.model;

import org.jivesoftware.smack.packet.Message;

import java.io.Serializable;

/**
 * 聊天消息，也是最近会话（recent 表）的一行
 */
public class CzingMessageBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable after fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Can only be set; this class has no getter for it.
     */
    private String _id;
    private String messageId;
    private String from;
    private String fromNick;
    private String to;
    private String toNick;
    private String resouce;
    private String message;
    private String subject;
    private String language;
    /**
     * Stored as text; TimeUtils.getDateTime can relabel values only when they are in yyyy-MM-dd
     * HH:mm:ss form.
     */
    private String receiveTime;
    private String extension;
    private String avatar;
    private int avatarId;
    /**
     * Stays 0 until it is set; nothing in this class increments it.
     */
    private int messageNum;
    private int extType;
    /**
     * Written by both setMySend and setIsMySend, so either setter has the same effect.
     */
    private boolean mySend;
    /**
     * False until setIsSuccess is called.
     */
    private boolean success;
    private FileBean fileBean;
    /**
     * Null until setType is called; compare it with the Message.Type values from Smack.
     */
    private Message.Type type; // chat 单聊, groupchat 群聊

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setToNick(String toNick) {
        this.toNick = toNick;
    }

    public String getResouce() {
        return resouce;
    }

    public void setResouce(String resouce) {
        this.resouce = resouce;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public int getExtType() {
        return extType;
    }

    public void setExtType(int extType) {
        this.extType = extType;
    }

    public boolean isMySend() {
        return mySend;
    }

    public void setMySend(boolean mySend) {
        this.mySend = mySend;
    }

    public void setIsMySend(boolean mySend) {
        this.mySend = mySend;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setIsSuccess(boolean success) {
        this.success = success;
    }

    public Message.Type getType() {
        return type;
    }

    public void setType(Message.Type type) {
        this.type = type;
    }

    /**
     * 收到的语音还没下载（也就没听过）时算未读。
     */
    public boolean isUnReaded() {
        // A message the user sent, one with a different extType, or one without a FileBean never
        // counts as unread. Checking fileBean for null first also keeps the getFileStatus call
        // from failing.
        return !mySend && extType == 3 && fileBean != null && fileBean.getFileStatus() == -1;
    }

    public FileBean getFileBean() {
        return fileBean;
    }

    public void setFileBean(FileBean fileBean) {
        this.fileBean = fileBean;
    }

    @Override
    public String toString() {
        // Leaves out the nicknames, avatar, extension, subject and language. It appends the
        // FileBean's own toString, or prints null when there is no attachment.
        return "CzingMessageBean{messageId=" + messageId + ", from=" + from + ", to=" + to + ", type=" + type
                + ", extType=" + extType + ", mySend=" + mySend + ", success=" + success + ", message=" + message
                + ", receiveTime=" + receiveTime + ", fileBean=" + fileBean + "}";
    }
}

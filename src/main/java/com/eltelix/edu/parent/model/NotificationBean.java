/*
 * Serializable record of one push notification, with every field a string. bsId, title and
 * actionMsg have setters only, while content, type, msgType and cdate can also be read back.
 */
package com.eltelix.edu.parent.model;

import java.io.Serializable;

/**
 * 本地保存的推送通知
 */
public class NotificationBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bsId;
    private String title;
    private String content;
    private String type;
    /**
     * Separate from type; both are free text, and neither value is checked.
     */
    private String msgType;
    /**
     * Kept as raw text; no date parsing happens here.
     */
    private String cdate;
    private String actionMsg;

    public void setBsId(String bsId) {
        this.bsId = bsId;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public void setActionMsg(String actionMsg) {
        this.actionMsg = actionMsg;
    }
}


/*
 * Serializable record of one incoming friend request; all fields are strings with plain accessors,
 * and there is no equals override.
 */
package com.eltelix.edu.parent.model;

import java.io.Serializable;

/**
 * 好友请求
 */
public class NewFriendBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    /**
     * The type is raw text, and nothing here restricts its values.
     */
    private String type;
    private String nickName;
    private String avatar;
    private String account;
    private String userName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * userName can be set, but this class has no getter for it.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}


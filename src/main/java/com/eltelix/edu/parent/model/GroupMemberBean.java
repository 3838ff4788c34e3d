/*
 * Serializable record of one group member: account, nicknames, user and group names, small avatar,
 * group id and role, all stored as strings. It has no equals or hashCode override, so lists and
 * sets compare members by identity, not by account.
 */
package com.eltelix.edu.parent.model;

import java.io.Serializable;

/**
 * 群成员
 */
public class GroupMemberBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String account;
    private String nickName;
    private String gNickName;
    private String userName;
    private String groupName;
    private String avatarSmall;
    private String groupId;
    private String role;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getgNickName() {
        return gNickName;
    }

    public void setgNickName(String gNickName) {
        this.gNickName = gNickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    /**
     * groupId and role can be set, but this class has no getters for them.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setRole(String role) {
        this.role = role;
    }
}


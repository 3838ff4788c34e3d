/*
 * Serializable contact record whose identity comes from key(), which uses xid when it is set and
 * account otherwise. equals and hashCode both use that key, so beans describing the same person
 * collapse into one entry in sets and maps.
 */
package com.eltelix.edu.parent.model;

import java.io.Serializable;

/**
 * 联系人（好友、关注、粉丝、访客）
 */
public class MemberBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String uName;
    private String account;
    private String xid;
    private String avatar;
    private String sex;
    private String realName;
    private String userId;
    private String email;
    private String location;
    private String gNickName;
    private String role;
    private String troopName;
    private String msgTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getgNickName() {
        return gNickName;
    }

    public void setgNickName(String gNickName) {
        this.gNickName = gNickName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getTroopName() {
        return troopName;
    }

    public void setTroopName(String troopName) {
        this.troopName = troopName;
    }

    /**
     * This class has no setter for msgTime.
     */
    public String getMsgTime() {
        return msgTime;
    }

    /**
     * 同一个人：xid 相同（没有 xid 时比 account）。
     */
    private String key() {
        // An empty xid still wins over account, because only a null xid falls back.
        return xid != null ? xid : account;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MemberBean)) {
            return false;
        }
        String k = key();
        // A bean whose xid and account are both null equals only itself, and its hashCode of 0
        // stays consistent with that. A bean with xid "a" equals one that has no xid and account
        // "a", because both keys are "a".
        return k != null && k.equals(((MemberBean) o).key());
    }

    @Override
    public int hashCode() {
        String k = key();
        // Changing xid or account after adding a bean to a HashSet or HashMap changes its hash,
        // and the stored entry can then no longer be found.
        return k == null ? 0 : k.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the identity and name fields.
        return "MemberBean{xid=" + xid + ", account=" + account + ", uName=" + uName + ", realName=" + realName
                + ", troopName=" + troopName + "}";
    }
}

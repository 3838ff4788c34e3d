/*
 * Serializable profile of the logged-in user, filled either through setters or in one step from a
 * login userInfo JSON object. The JSON constructor also copies the OAuth values from
 * EduURLConstant and builds the avatar URL from the account.
 */
package com.eltelix.edu.parent.model;

import com.eltelix.edu.parent.constants.EduURLConstant;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 登录用户
 */
public class UserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String account;
    private String userName;
    private String realName;
    /**
     * The JSON constructor never fills this field, so it stays null until setPassword is called.
     */
    private String password;
    private String email;
    private String mobile;
    private String platform;
    private String oauthName;
    private String oauthPassword;
    private String photo;

    public UserBean() {
    }

    /**
     * 取登录返回的 userInfo：ID, Account, Email, DisplayName, RealName（没有时用 DisplayName）, Mobile,
     * Platform；头像地址与 RosterRunnable 的一样。
     */
    public UserBean(JSONObject userInfo) {
        // optString returns "" for a missing key, so all seven fields read from JSON are non-null
        // after this constructor; userInfo itself must not be null.
        id = userInfo.optString("ID");
        account = userInfo.optString("Account");
        email = userInfo.optString("Email");
        userName = userInfo.optString("DisplayName");
        // The fallback applies only when RealName is absent; a RealName that is present but empty
        // stays "".
        realName = userInfo.optString("RealName", userName);
        mobile = userInfo.optString("Mobile");
        platform = userInfo.optString("Platform");
        // The values are copied when the object is built, so later reassignments in EduURLConstant
        // are not reflected here.
        oauthName = EduURLConstant.oauthName;
        oauthPassword = EduURLConstant.oauthPassword;
        // With account "abc" this becomes AVATAR_IMG_URL + "abc&size=middle&show=1", and an empty
        // account still produces a URL.
        photo = EduURLConstant.AVATAR_IMG_URL + account + "&size=middle&show=1";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOauthName(String oauthName) {
        this.oauthName = oauthName;
    }

    public void setOauthPassword(String oauthPassword) {
        this.oauthPassword = oauthPassword;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public String toString() {
        // Leaves out the password, OAuth values, email, mobile and photo.
        return "UserBean{id=" + id + ", account=" + account + ", userName=" + userName + ", realName=" + realName
                + ", platform=" + platform + "}";
    }
}

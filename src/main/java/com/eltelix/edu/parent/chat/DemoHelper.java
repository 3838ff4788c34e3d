/*
 * Single access point for chat-side helpers: a lazily created instance, a contact map built from
 * the locally kept friend list, and a logout passed straight to EMClient.
 */
package com.eltelix.edu.parent.chat;

import android.content.Context;

import com.eltelix.edu.parent.common.FriendListPrefs;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.Hashtable;
import java.util.Map;

/**
 * 环信的帮助类：初始化、当前用户、联系人、退出
 */
public class DemoHelper {

    private static DemoHelper instance = null;

    private DemoHelper() {
    }

    /**
     * Synchronized so two threads calling this at the same moment still share one instance.
     */
    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * 在Application的onCreate里调用（EaseUI已初始化）
     */
    public void init(Context context) {
    }

    public void setCurrentUserName(String username) {
    }

    /**
     * 联系人：好友列表里的账号（不带域名），账号 -> EaseUser
     */
    public Map<String, EaseUser> getContactList() {
        // Builds a fresh map on each call, keyed and named by the same account string. Duplicate
        // accounts collapse to one entry, and a null account throws, because Hashtable takes no
        // null keys.
        Map<String, EaseUser> contacts = new Hashtable<String, EaseUser>();
        for (String account : FriendListPrefs.getList()) {
            contacts.put(account, new EaseUser(account));
        }
        return contacts;
    }

    /**
     * 退出环信，结果交给callback
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }
}

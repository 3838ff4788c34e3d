/*
 * Holds one instance created when the class loads, so getInstance only returns it. closeDB wipes
 * the shared friend list.
 */
package com.eltelix.edu.parent.chat.db;

import com.eltelix.edu.parent.common.FriendListPrefs;

/**
 * 环信一侧当前用户的本地数据：联系人就是好友列表（FriendListPrefs）
 */
public class DemoDBManager {
    private static DemoDBManager dbMgr = new DemoDBManager();

    private DemoDBManager() {
    }

    public static synchronized DemoDBManager getInstance() {
        return dbMgr;
    }

    /**
     * 切换用户前关闭上一个用户的数据：好友列表不分账号存放，所以清空，登录后同步花名册时重新写入
     */
    public synchronized void closeDB() {
        FriendListPrefs.clear();
    }
}

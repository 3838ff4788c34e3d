/*
 * Keeps a set of subscribed node ids per account in the user_sub store. addNode and removeNode
 * each read the set, change it and write it back, and getNodeSet returns the set as read, or an
 * empty set when none is stored.
 */
package com.eltelix.edu.parent.common;

import com.eltelix.edu.parent.util.SharedPrefsHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 用户订阅的节点 id
 */

public class UserSubNodePrefs {

    private static final String NAME = "user_sub";
    private static final String SET = "node_set";

    private static SharedPrefsHelper mUserPrefs;

    private static SharedPrefsHelper getInstance() {
        if (mUserPrefs == null) {
            mUserPrefs = new SharedPrefsHelper(NAME);
        }
        return mUserPrefs;
    }

    public static void addNode(String account, String nodeId) {
        // The key is node_set plus the account with no separator; for example, account abc gives
        // node_setabc.
        Set<String> nodeSet = getInstance().getStringSet(SET + account, new HashSet<>());
        nodeSet.add(nodeId);
        getInstance().putStringSet(SET + account, nodeSet);
    }

    public static Set<String> getNodeSet(String account) {
        Set<String> nodeSet = getInstance().getStringSet(SET + account, new HashSet<>());
        return nodeSet;
    }

    public static void removeNode(String account, String nodeId) {
        Set<String> nodeSet = getInstance().getStringSet(SET + account, new HashSet<>());
        nodeSet.remove(nodeId);
        getInstance().putStringSet(SET + account, nodeSet);
    }
}

/*
 * Persists a set of friend account strings under one key in a lazily created SharedPrefsHelper
 * store named friend_list. Each mutator reads the stored set, changes it and writes it back. Reads
 * copy the set into a new list, and contains searches that list.
 */
package com.eltelix.edu.parent.common;

import com.eltelix.edu.parent.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 好友列表
 */

public class FriendListPrefs {

    private static final String NAME = "friend_list";
    private static final String SET = "friend_set";

    private static SharedPrefsHelper mUserPrefs;

    private static SharedPrefsHelper getInstance() {
        if (mUserPrefs == null) {
            mUserPrefs = new SharedPrefsHelper(NAME);
        }
        return mUserPrefs;
    }

    public static void addFriend(String friendAccount) {
        Set<String> userSet = getInstance().getStringSet(SET, new HashSet<>());
        userSet.add(friendAccount);
        // Wipes every key in the friend_list store before the rewrite, so only the friend set
        // remains afterwards.
        getInstance().deleteAll();
        getInstance().putStringSet(SET, userSet);
    }

    public static List<String> getList() {
        List<String> list = new ArrayList<>();
        Set<String> userSet = getInstance().getStringSet(SET, new HashSet<>());
        list.addAll(userSet);
        return list;
    }

    public static void removeFriend(String friendAccount) {
        Set<String> userSet = getInstance().getStringSet(SET, new HashSet<>());
        userSet.remove(friendAccount);
        getInstance().putStringSet(SET, userSet);
    }

    public static void clear() {
        Set<String> userSet = getInstance().getStringSet(SET, new HashSet<>());
        userSet.clear();
        getInstance().putStringSet(SET, userSet);
    }

    /**
     * Builds a fresh list on each call, so each lookup is linear in the number of friends.
     */
    public static boolean contains(String friendAccount) {
        return getList().contains(friendAccount);
    }
}

/*
 * Saves each logged-in user as a JSON string holding account, password and user name, keyed by
 * account in the user_history store. Adding the same account again overwrites its entry.
 * getUserList returns every stored value, and removeUser deletes an entry by account.
 */
package com.eltelix.edu.parent.common;

import com.eltelix.edu.parent.model.UserBean;
import com.eltelix.edu.parent.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将登录过的用户保存在本地
 */

public class UserHistoryListPrefs {

    public static final String ACCOUNT = "account";
    public static final String PWD = "pwd";
    public static final String USERNAME = "username";

    private static final String NAME = "user_history";
    private static final String SET = "user_set";

    private static SharedPrefsHelper mUserPrefs;

    private static SharedPrefsHelper getInstance() {
        if (mUserPrefs == null) {
            mUserPrefs = new SharedPrefsHelper(NAME);
        }
        return mUserPrefs;
    }

    public static void addUser(UserBean userBean) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(ACCOUNT, userBean.getAccount());
            obj.put(PWD, userBean.getPassword());
            obj.put(USERNAME, userBean.getUserName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getInstance().putStringValue(userBean.getAccount(), obj.toString());
    }

    public static List<String> getUserList() {
        List<String> list = new ArrayList<>();
        // Removes the user_set key first, so only the per-account JSON values end up in the list.
        getInstance().delete(SET);
        HashMap<String, String> userSet = (HashMap<String, String>) getInstance().getAll();
        list.addAll(userSet.values());
        return list;
    }

    public static void removeUser(String user) {
        getInstance().delete(user);
    }
}

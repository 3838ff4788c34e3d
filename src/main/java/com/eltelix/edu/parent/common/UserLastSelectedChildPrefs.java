/*
 * Remembers the last selected child id per account in the last_selected_child store, using the
 * account string as the key. getSelectedChild returns an empty string when no child was saved for
 * that account.
 */
package com.eltelix.edu.parent.common;

import com.eltelix.edu.parent.util.SharedPrefsHelper;

public class UserLastSelectedChildPrefs {

    private static final String NAME = "last_selected_child";

    private static SharedPrefsHelper mUserPrefs;

    private static SharedPrefsHelper getInstance() {
        if (mUserPrefs == null) {
            mUserPrefs = new SharedPrefsHelper(NAME);
        }
        return mUserPrefs;
    }

    public static void setSelectedChild(String account, String childId) {
        getInstance().putStringValue(account, childId);
    }

    public static String getSelectedChild(String account) {
        return getInstance().getStringValue(account, "");
    }
}

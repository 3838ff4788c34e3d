/*
 * Stores one JSON config string per school id in the school_module store. getApplicationCode
 * parses the stored string with Gson into SchoolModuleConfig and returns its application code, or
 * 0 when nothing is stored for that id.
 */
package com.eltelix.edu.parent.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.eltelix.edu.parent.model.SchoolModuleConfig;
import com.eltelix.edu.parent.util.SharedPrefsHelper;

public class SchoolModulePrefs {

    private static final String NAME = "school_module";

    private static SharedPrefsHelper mUserPrefs;

    private static SharedPrefsHelper getInstance() {
        if (mUserPrefs == null) {
            mUserPrefs = new SharedPrefsHelper(NAME);
        }
        return mUserPrefs;
    }

    public static void setModuleConfig(String schoolId, String config) {
        getInstance().putStringValue(schoolId, config);
    }

    public static String getModuleConfig(String schoolId) {
        return getInstance().getStringValue(schoolId, "");
    }

    public static int getApplicationCode(String schoolId) {
        int applicationCode;
        String configStr = getModuleConfig(schoolId);
        // Null and empty strings both count as missing, so an unknown schoolId yields code 0
        // without any parsing.
        if (!TextUtils.isEmpty(configStr)) {
            Gson gson = new Gson();
            SchoolModuleConfig config = gson.fromJson(configStr, SchoolModuleConfig.class);
            applicationCode = config.getApplicationCode();
        } else {
            applicationCode = 0;
        }
        return applicationCode;
    }
}

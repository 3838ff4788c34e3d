/*
 * Wraps the private "login_info" preferences file, which every instance opens, and stores strings
 * and booleans under the public key constants. It also shows short toasts with the given context.
 * Writes use `commit`, so they finish on the calling thread before the method returns.
 */
package com.eltelix.edu.parent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * 通用工具方法
 */
public class Util {
    private final String PREFERENCE_NAME = "login_info";
    public static final String ACCOUNT_KEY = "login_account";
    public static final String PASSWORD_KEY = "login_password";
    public static final String AUTOlOGIN_KEY = "login_auto";
    public static final String IMLOGIN = "im_login";
    private Context mContext;

    private SharedPreferences mSharedPreferences;

    public Util(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void showMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void saveString(String key, String value) {
        // `commit` writes synchronously and reports success, but the result is ignored here.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public void saveBool(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean getRemOrLogin(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    public String getString(String key, String... defValue) {
        // Only the first default is used; with none given a missing key yields "".
        return defValue.length > 0 ? mSharedPreferences.getString(key, defValue[0]) : mSharedPreferences.getString(key, "");
    }

    /**
     * Returns the text before the first separator: "abc@host" with "@" gives "abc". With no match
     * the whole string is returned, and an empty separator gives "".
     */
    public String getLeftString(String s, String separator) {
        int index = s.indexOf(separator);
        return index > -1 ? s.substring(0, index) : s;
    }
}

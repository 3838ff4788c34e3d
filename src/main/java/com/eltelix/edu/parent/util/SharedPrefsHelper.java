package com.eltelix.edu.parent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltelix.edu.parent.main.EleduApplication;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 一个 SharedPreferences 文件的读写
 */
public class SharedPrefsHelper {

    private final SharedPreferences mPrefs;

    public SharedPrefsHelper(String name) {
        mPrefs = EleduApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 返回一个副本：调用者改它不会动到 SharedPreferences 里的那一份。
     */
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Set<String> set = mPrefs.getStringSet(key, null);
        return set == null ? defValues : new HashSet<String>(set);
    }

    public void putStringSet(String key, Set<String> values) {
        mPrefs.edit().putStringSet(key, values).commit();
    }

    public String getStringValue(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putStringValue(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    public SharedPreferences.Editor getEditor() {
        return mPrefs.edit();
    }

    public void delete(String key) {
        mPrefs.edit().remove(key).commit();
    }

    public void deleteAll() {
        mPrefs.edit().clear().commit();
    }

    public Map<String, ?> getAll() {
        return mPrefs.getAll();
    }
}

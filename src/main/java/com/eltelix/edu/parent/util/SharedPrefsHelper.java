/*
 * Reads and writes one named private SharedPreferences file, looking it up through
 * EleduApplication on every call. The put and delete methods use commit, so each one writes to
 * disk synchronously and blocks the calling thread. getEditor leaves committing to the caller.
 */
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

    private final String mName;

    public SharedPrefsHelper(String name) {
        mName = name;
    }

    /** 每次从当前的 Application 取：持有者是静态的，Application 可能已换过。 */
    private SharedPreferences prefs() {
        return EleduApplication.getInstance().getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    /**
     * 返回一个副本：调用者改它不会动到 SharedPreferences 里的那一份。
     */
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Set<String> set = prefs().getStringSet(key, null);
        // Copied because callers must not modify the set returned by
        // SharedPreferences.getStringSet.
        return set == null ? defValues : new HashSet<String>(set);
    }

    public void putStringSet(String key, Set<String> values) {
        prefs().edit().putStringSet(key, values).commit();
    }

    public String getStringValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putStringValue(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public SharedPreferences.Editor getEditor() {
        return prefs().edit();
    }

    public void delete(String key) {
        prefs().edit().remove(key).commit();
    }

    public void deleteAll() {
        // clear empties the whole named file, not only the keys this helper wrote.
        prefs().edit().clear().commit();
    }

    public Map<String, ?> getAll() {
        return prefs().getAll();
    }
}

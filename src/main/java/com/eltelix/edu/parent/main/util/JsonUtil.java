/*
 * Reads values out of org.json objects so callers get defaults or null instead of exceptions. The
 * scalar getters first use missing to test for an absent key or JSON null, then use the opt
 * accessors. The object helpers turn parse failures or values of the wrong type into null.
 */
package com.eltelix.edu.parent.main.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON 取值；缺少或为 null 的值给默认值
 */
public class JsonUtil {

    /**
     * 数组里每个对象变成一个可修改的 Map，值原样保留（嵌套对象仍是 JSONObject，null 是 JSONObject.NULL）
     */
    public static List<Map<String, Object>> getListFromJSONArray(JSONArray array) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // A null array gives an empty list, and elements that are not objects are skipped, so the
        // list can be shorter than array.length().
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.opt(key));
            }
            list.add(map);
        }
        return list;
    }

    private static boolean missing(JSONObject obj, String key) {
        return obj == null || !obj.has(key) || obj.isNull(key);
    }

    public static String getStringValue(JSONObject obj, String key, String defValue) {
        return missing(obj, key) ? defValue : obj.optString(key, defValue);
    }

    public static Long getLongValue(JSONObject obj, String key, String defValue) {
        // defValue is parsed before the key is looked at, so a non-numeric defValue throws
        // NumberFormatException even when the key exists.
        long def = Long.parseLong(defValue);
        // optLong coerces numeric strings, so "42" yields 42, and it falls back to def for text
        // that is not a number.
        return missing(obj, key) ? def : obj.optLong(key, def);
    }

    public static int getIntValue(JSONObject obj, String key, String defValue) {
        int def = Integer.parseInt(defValue);
        // optInt truncates fractions, so a stored 3.9 gives 3.
        return missing(obj, key) ? def : obj.optInt(key, def);
    }

    /**
     * 解析失败时为 null
     */
    public static JSONObject getJSONObjectFromJsonStr(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * obj 里 key 对应的对象，没有时为 null
     */
    public static JSONObject getJSONObjectFromJsonString(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONObject(key);
    }
}

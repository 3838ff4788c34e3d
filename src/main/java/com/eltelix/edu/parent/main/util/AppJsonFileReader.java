/*
 * Reads a JSON text file from the app's assets and turns an array of flat objects into a list of
 * string maps. getJson returns the whole file as a string and setListData parses it. Both log
 * failures and return an empty value instead of throwing, so a missing or malformed file ends as
 * an empty list.
 */
package com.eltelix.edu.parent.main.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 读 assets 里的 JSON 文件
 */
public class AppJsonFileReader {

    private static final String TAG = "AppJsonFileReader";

    /**
     * assets 下 fileName 的全文（UTF-8），读不到时为 ""
     */
    public static String getJson(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // The loop ends when read returns -1 at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // Decoding only after all bytes are collected keeps multi-byte UTF-8 characters
                // intact when they are split across buffer reads.
                return out.toString("UTF-8");
            } finally {
                // finally closes the asset stream whether the read succeeds or fails.
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "读取失败: " + fileName, e);
            return "";
        }
    }

    /**
     * 对象数组（如 [{"Name":"语文","Code":"01"}]）-> 每项一个 Map；解析不了时为空列表
     */
    public static List<Map<String, String>> setListData(String json) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object, which ends parsing; maps
                // added before that stay in the returned list.
                JSONObject obj = array.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString stores every value as text, so numbers and booleans become their
                    // string form.
                    map.put(key, obj.optString(key));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            Log.e(TAG, "解析失败", e);
        }
        return list;
    }
}

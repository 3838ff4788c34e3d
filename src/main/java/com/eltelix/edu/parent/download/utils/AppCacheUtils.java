/*
 * Keeps one instance built from the application context, so the singleton never holds the Activity
 * that first asked for it. put is its only write path.
 */
package com.eltelix.edu.parent.download.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 把对象按 key 序列化存进缓存目录（cache/app_cache/，文件名为 key 的哈希）
 */
public class AppCacheUtils {

    private static AppCacheUtils instance;

    private final File mDir;

    private AppCacheUtils(Context context) {
        mDir = new File(context.getCacheDir(), "app_cache");
    }

    public static synchronized AppCacheUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AppCacheUtils(context.getApplicationContext());
        }
        return instance;
    }

    public void put(String key, Serializable value) {
        mDir.mkdirs();
        try {
            // Opening the stream truncates any earlier file, so a repeated key replaces the old
            // value. A null key or an unserializable value also ends in the catch below and is
            // logged, not thrown.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mDir, String.valueOf(key.hashCode()))));
            try {
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e("AppCacheUtils", "缓存失败: " + key, e);
        }
    }
}

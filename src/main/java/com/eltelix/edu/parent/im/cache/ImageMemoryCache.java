/*
 * In-memory LRU cache of bitmaps keyed by URL, capped at one eighth of the app's per-process
 * memory class.
 */
package com.eltelix.edu.parent.im.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片的内存缓存：LRU，占应用可用内存的1/8
 */
public class ImageMemoryCache {
    private LruCache<String, Bitmap> mLruCache;

    public ImageMemoryCache(Context context) {
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The limit is in bytes, matching sizeOf; e.g. a memory class of 64 MB gives
        // 64*1024*1024/8 = 8388608 bytes.
        mLruCache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap getBitmapFromCache(String url) {
        return mLruCache.get(url);
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
        mLruCache.put(url, bitmap);
    }
}

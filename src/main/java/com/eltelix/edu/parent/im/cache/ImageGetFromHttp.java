/*
 * Downloads one image over HttpURLConnection and decodes it. It gives null on any non-200 status,
 * on I/O failure or when the data cannot be decoded.
 */
package com.eltelix.edu.parent.im.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络下载图片
 */
public class ImageGetFromHttp {
    private static final String TAG = "ImageGetFromHttp";

    /**
     * 失败返回null
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for reading, so a stalled server makes the call
            // end with null instead of hanging.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "downloadBitmap " + url, e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return and errors.
                conn.disconnect();
            }
        }
    }
}

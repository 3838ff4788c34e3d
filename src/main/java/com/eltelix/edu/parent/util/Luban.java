/*
 * Compresses image files to JPEG in a cache directory on one background thread.
 * setCompressListener must be called before launchs, which calls the listener without a null
 * check. launchs calls onStart on the calling thread, then processes the files in order and posts
 * each result or error to the main looper, giving one callback per file. compress first reads the
 * image bounds and picks a power-of-two sample size. It then decodes, scales the long side down to
 * 1280 if it is still larger, and writes a JPEG.
 */
package com.eltelix.edu.parent.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片压缩：缩到长边不超过 1280 像素，再存成 JPEG（档次 3 质量 60，其余 80）。
 * 在后台线程压缩，每张图在主线程回调一次 onSuccess，Map 只有一项：原图路径 -> 压缩后的文件。
 */
public class Luban {

    public static final int THIRD_GEAR = 3;
    private static final int MAX_SIDE = 1280;

    public interface OnCompressListener {
        void onStart();

        void onSuccess(HashMap<String, File> fileHashMap);

        void onError(Throwable e);
    }

    private final File mCacheDir;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * load copies the list, so later changes to the caller's list do not affect a compression run.
     */
    private List<File> mFiles = new ArrayList<File>();
    /**
     * Default gear; any value other than THIRD_GEAR gives quality 80.
     */
    private int mGear = THIRD_GEAR;
    private OnCompressListener mListener;

    private Luban(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static Luban get(Context context) {
        return new Luban(new File(context.getCacheDir(), "luban"));
    }

    public Luban load(List<File> files) {
        mFiles = new ArrayList<File>(files);
        return this;
    }

    public Luban putGear(int gear) {
        mGear = gear;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launchs() {
        mListener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each file is independent: an exception on one posts onError, and the loop moves
                // on to the next file.
                for (final File file : mFiles) {
                    try {
                        final HashMap<String, File> map = new HashMap<String, File>();
                        map.put(file.getPath(), compress(file));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onSuccess(map);
                            }
                        });
                    } catch (final Exception e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onError(e);
                            }
                        });
                    }
                }
            }
        }, "Luban").start();
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private File compress(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: it reads width and height without allocating pixels.
        decode(file, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // A file that does not decode leaves outWidth and outHeight at -1, so longSide is not
        // positive.
        if (longSide <= 0) {
            throw new IOException("不是图片: " + file);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while the halved side still reaches 1280, which keeps the
        // decoded long side at or above 1280. Example: for a 4000 px side, 4000/2=2000 allows 2,
        // then 4000/4=1000 stops, so the decoded side is about 2000.
        while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(file, options);
        if (bitmap == null) {
            throw new IOException("无法解码: " + file);
        }
        // Continuing the example, 1280/2000=0.64 scales 2000 down to 1280. Images already at or
        // under 1280 get a scale of 1 or more and are not resized.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        mCacheDir.mkdirs();
        // The last extension is stripped and the current milliseconds are prefixed, e.g. photo.png
        // becomes <millis>_photo.jpg.
        File out = new File(mCacheDir, System.currentTimeMillis() + "_" + file.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, mGear == THIRD_GEAR ? 60 : 80, stream);
        } finally {
            stream.close();
            // The decoded bitmap is recycled even when writing fails.
            bitmap.recycle();
        }
        return out;
    }
}

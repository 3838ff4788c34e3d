/*
 * Disk cache for bitmaps: each URL maps to a PNG file in an images folder under the app cache dir.
 * saveBitmap writes the file and getImage reads it back.
 */
package com.eltelix.edu.parent.im.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eltelix.edu.parent.main.EleduApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片的文件缓存：应用缓存目录下的images目录，每个url一个文件
 */
public class ImageFileCache {
    private File dir;

    public ImageFileCache() {
        // Needs the application instance to exist before the first cache is built.
        dir = new File(EleduApplication.getInstance().getCacheDir(), "images");
        dir.mkdirs();
    }

    private File getFile(String url) {
        // The file name is the URL hash code in hex, e.g. a hash of -1 gives ffffffff.png.
        return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
    }

    /**
     * 没有缓存时返回null
     */
    public Bitmap getImage(String url) {
        File file = getFile(url);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void saveBitmap(Bitmap bitmap, String url) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(getFile(url));
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

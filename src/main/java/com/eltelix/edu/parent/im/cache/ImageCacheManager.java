/*
 * Looks up bitmaps by URL in an in-memory cache and then a file cache, and fills an ImageView from
 * those or from the network. A file hit is copied into memory, and a download is written to both
 * caches, so the next request for that URL stops at memory. A single instance is shared, and it
 * builds its caches from the static context when first requested.
 */
package com.eltelix.edu.parent.im.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

public class ImageCacheManager {

    private ImageFileCache fileCache;
    private ImageMemoryCache memoryCache;
    private static ImageCacheManager INSTANCE;
    private static Context mContext;

    private ImageCacheManager() {
    }

    public static void setContext(Context context){
        mContext = context;
    }

    /**
     * Builds the instance on first use and passes it whatever context setContext stored, so
     * setContext has to run first. A later setContext call does not rebuild caches that already
     * exist.
     */
    public static ImageCacheManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ImageCacheManager();
            INSTANCE.init(mContext);
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        memoryCache = new ImageMemoryCache(mContext);
        fileCache = new ImageFileCache();
    }

    /**
     * Runs on the caller's thread and never touches the network. It returns null when neither
     * cache holds the URL.
     */
    public Bitmap getBitmap(String url) {
        // 先从内存缓存中获取Bitmap
        Bitmap bitmap = memoryCache.getBitmapFromCache(url);
        if (bitmap == null) {
            // 如果内存中没有，则从文件缓存中获取，然后放到内存中
            bitmap = fileCache.getImage(url);
            if (bitmap != null) {
                memoryCache.addBitmapToCache(url, bitmap);
            }
        }
        return bitmap;
    }


    /**
     * The lookup and any download run on an AsyncTask, and the image is set later on the UI
     * thread.
     */
    public void setBitmap2View(String value,ImageView img){
        new DownIMGTask(img).execute(value);
    }

    //下载网络图片

    class DownIMGTask extends AsyncTask<String, Void, Bitmap>  {
        /**
         * The target view, captured when the task is created and filled in onPostExecute.
         */
        ImageView imageView;

        DownIMGTask(ImageView imageV){
            imageView = imageV;
        }

        /**
         * Runs on the UI thread. A null result leaves the view's current image unchanged.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                new BitmapDrawable(mContext.getResources(),bitmap);
                imageView.setImageBitmap(bitmap);
            }
        }

        String url;

        /**
         * Runs off the UI thread and uses only the first argument as the URL. A file hit is
         * promoted into memory just as in getBitmap. A failed download returns null and leaves
         * both caches untouched.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            // 如果本地没有的话，就从http服务器上下载
            url = params[0];
            // 先从内存中拿
            Bitmap bitmap = memoryCache.getBitmapFromCache(url);
            if (bitmap == null) {
                // 从文件缓存获取
                bitmap = fileCache.getImage(url);
                if (bitmap == null) {
                    // 从网络获取
                    bitmap = ImageGetFromHttp.downloadBitmap(url);
                    if (bitmap != null) {
                        // 保存在本地
                        fileCache.saveBitmap(bitmap, url);
                        // 然后将其保存到内存中
                        memoryCache.addBitmapToCache(url, bitmap);
                    }
                } else {
                    // 将其保存到内存中
                    memoryCache.addBitmapToCache(url, bitmap);
                }

            }
            return bitmap;
        }
    }
}

/*
 * Downloads one URL over HttpURLConnection into a local file on whatever thread runs it. run calls
 * download and posts the tag string on the default EventBus only if download returns without
 * IOException. On IOException the partial file is deleted and no event is posted. While bytes
 * arrive, progress goes to the optional listener as a percentage. One final onProgress(100)
 * follows after both streams close.
 */
package com.eltelix.edu.parent.task;

import android.util.Log;

import com.eltelix.edu.parent.main.interfaces.BaseProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.greenrobot.event.EventBus;

/**
 * 把 url 下载到 localPath；进度（0 到 100）报给 listener，完成后在 EventBus 上发出 tag 字符串。
 * 失败时删掉不完整的文件，不发事件。
 */
public class BaseFileDownloadRunnable implements Runnable {

    private static final String TAG = "BaseFileDownloadRunnable";

    private String localPath;
    private String url;
    private String tag;
    /**
     * Optional: the three-argument constructor leaves it null, and then no progress is reported at
     * all.
     */
    private BaseProgressListener listener;

    public BaseFileDownloadRunnable(String localPath, String url, String tag) {
        this(localPath, url, tag, null);
    }

    public BaseFileDownloadRunnable(String localPath, String url, String tag, BaseProgressListener listener) {
        this.localPath = localPath;
        this.url = url;
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void run() {
        File file = new File(localPath);
        try {
            download(file);
            EventBus.getDefault().post(tag);
        } catch (IOException e) {
            Log.e(TAG, "下载失败: " + url, e);
            file.delete();
        }
    }

    private void download(File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // getContentLength returns -1 when the server sends no length. In that case percent is
            // fixed at 100 inside the loop, so only the final onProgress(100) is sent.
            long total = conn.getContentLength();
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The listener hears only when the whole percentage changes and is still below
                    // 100. Example: total 20000 with reads of 8192 gives 40, then 81, then 100;
                    // the 100 is skipped here and left to the final call.
                    int percent = total > 0 ? (int) (done * 100 / total) : 100;
                    if (listener != null && percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        listener.onProgress(done * 100.0 / total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (listener != null) {
                listener.onProgress(100);
            }
        } finally {
            conn.disconnect();
        }
    }
}

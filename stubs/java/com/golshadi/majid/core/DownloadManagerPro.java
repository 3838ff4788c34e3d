// Stand-in for DownloadManagerPro (not served): tasks (ids kept across runs) downloaded over
// HttpURLConnection, one connection and thread each, into a folder under external storage.
package com.golshadi.majid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.golshadi.majid.report.ReportStructure;
import com.golshadi.majid.report.listener.DownloadManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManagerPro {

    /** Tasks of every manager, as the library keeps them in one table. */
    private static final Map<Integer, Task> TASKS = new ConcurrentHashMap<>();

    private final Context context;
    private File folder;
    private DownloadManagerListener listener;

    public DownloadManagerPro(Context context) {
        this.context = context;
    }

    /** folder is relative to external storage; a task here uses one connection whatever maxChunks. */
    public void init(String folder, int maxChunks, DownloadManagerListener listener) {
        this.folder = new File(Environment.getExternalStorageDirectory(), folder);
        this.listener = listener;
    }

    /**
     * The overwrite and priority arguments are ignored here, and only the id outlives the process;
     * the library also stores each task in its database.
     */
    public int addTask(String saveName, String url, boolean overwrite, boolean priority) {
        int id;
        synchronized (TASKS) {
            SharedPreferences prefs = context.getSharedPreferences("download_manager_pro", Context.MODE_PRIVATE);
            id = prefs.getInt("last_id", 0) + 1;
            prefs.edit().putInt("last_id", id).commit();
        }
        TASKS.put(id, new Task(id, url, new File(folder, saveName)));
        return id;
    }

    public void startDownload(int token) throws IOException {
        Task task = TASKS.get(token);
        if (task == null) {
            throw new IOException("no download task " + token);
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        task.listener = listener;
        Thread thread = new Thread(task, "download-pro-" + token);
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops and forgets the task; its callbacks end with it. */
    public void delete(int token, boolean deleteFile) {
        Task task = TASKS.remove(token);
        if (task != null) {
            task.deleted = true;
            if (deleteFile) {
                task.file.delete();
            }
        }
    }

    public ReportStructure singleDownloadStatus(int token) {
        Task task = TASKS.get(token);
        return task == null ? null : new ReportStructure(task.totalSize);
    }

    private static class Task implements Runnable {
        final int id;
        final String url;
        final File file;
        volatile DownloadManagerListener listener;
        volatile long totalSize = -1;
        volatile boolean deleted;

        Task(int id, String url, File file) {
            this.id = id;
            this.url = url;
            this.file = file;
        }

        @Override
        public void run() {
            listener.OnDownloadStarted(id);
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (c.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP " + c.getResponseCode());
                    }
                    totalSize = c.getContentLength();
                    InputStream in = c.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        for (int n; !deleted && (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            double percent = totalSize > 0 ? done * 100.0 / totalSize : 0;
                            if ((int) percent != lastPercent) {
                                lastPercent = (int) percent;
                                listener.onDownloadProcess(id, percent, done);
                            }
                        }
                        totalSize = done;
                    } finally {
                        out.close();
                        in.close();
                    }
                } finally {
                    c.disconnect();
                }
                if (!deleted) {
                    listener.OnDownloadFinished(id);
                    // No chunk files are joined here, so the rebuild callbacks follow the finish
                    // at once; the library merges its chunks between them.
                    listener.OnDownloadRebuildStart(id);
                    listener.OnDownloadRebuildFinished(id);
                    listener.OnDownloadCompleted(id);
                }
            } catch (IOException e) {
                if (!deleted) {
                    listener.connectionLost(id);
                }
            }
        }
    }
}

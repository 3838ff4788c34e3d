// Stand-in for okhttpserver's DownloadManager (not served): tasks kept by key, each downloaded over
// OkHttp into the target folder (resumed with a Range header after a pause), listener called on the
// main thread.
package com.lzy.okhttpserver.download;

import android.os.Environment;

import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    public static final String DM_TARGET_FOLDER = "download" + File.separator;

    /**
     * Tasks live only in this map for the process; okhttpserver also stores its tasks in a
     * database and reads them back when it starts.
     */
    private final Map<String, DownloadInfo> tasks = new LinkedHashMap<>();
    private final DownloadThreadPool threadPool = new DownloadThreadPool();
    private final DownloadUIHandler handler = new DownloadUIHandler();
    private String targetFolder = Environment.getExternalStorageDirectory() + File.separator + DM_TARGET_FOLDER;

    DownloadManager() {
    }

    public void addTask(String taskKey, BaseRequest request, DownloadListener listener) {
        String path = request.getUrl().replaceAll("[?#].*", "");
        addTask(path.substring(path.lastIndexOf('/') + 1), taskKey, request, listener);
    }

    /** Adds the task (or takes the one under taskKey) with this listener and starts it unless finished. */
    public synchronized void addTask(String fileName, String taskKey, BaseRequest request, DownloadListener listener) {
        DownloadInfo info = tasks.get(taskKey);
        if (info == null) {
            info = new DownloadInfo(taskKey, request, new File(targetFolder, fileName).getPath());
            // a new task starts from nothing; only a paused one resumes from its partial file
            new File(info.targetPath).delete();
            tasks.put(taskKey, info);
        }
        info.listener = listener;
        start(info);
    }

    private void start(final DownloadInfo info) {
        if (info.state == DownloadInfo.WAITING || info.state == DownloadInfo.DOWNLOADING
                || info.state == DownloadInfo.FINISH) {
            return;
        }
        info.state = DownloadInfo.WAITING;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                download(info, this);
            }
        };
        info.owner = run;
        threadPool.execute(run);
    }

    private void download(final DownloadInfo info, Object run) {
        if (info.owner != run) {
            return;
        }
        info.state = DownloadInfo.DOWNLOADING;
        File file = new File(info.targetPath);
        try {
            file.getParentFile().mkdirs();
            long done = file.exists() ? file.length() : 0;
            Request.Builder builder = info.request.newRequestBuilder();
            if (done > 0) {
                builder.header("Range", "bytes=" + done + "-");
            }
            Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build());
            info.call = call;
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                boolean append = response.code() == 206;
                done = append ? done : 0;
                long length = response.body().contentLength();
                info.totalLength = length < 0 ? -1 : done + length;
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buf = new byte[8192];
                    long last = 0;
                    for (int n; info.owner == run && (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        info.downloadLength = done;
                        if (System.currentTimeMillis() - last >= 200) {
                            last = System.currentTimeMillis();
                            post(info, 0, null, null);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            if (info.owner != run) {
                return;
            }
            info.totalLength = done;
            info.state = DownloadInfo.FINISH;
            post(info, 0, null, null);
            post(info, 1, null, null);
        } catch (IOException e) {
            if (info.owner == run) {
                info.state = DownloadInfo.PAUSE;
                post(info, 2, e.getMessage(), e);
            }
        }
    }

    /** what: 0 progress, 1 finish, 2 error. */
    private void post(final DownloadInfo info, final int what, final String msg, final Exception e) {
        final DownloadListener listener = info.listener;
        if (listener == null) {
            return;
        }
        handler.post(() -> {
            if (what == 0) {
                listener.onProgress(info);
            } else if (what == 1) {
                listener.onFinish(info);
            } else {
                listener.onError(info, msg, e);
            }
        });
    }

    public synchronized void startAllTask() {
        for (DownloadInfo info : tasks.values()) {
            start(info);
        }
    }

    public synchronized void pauseTask(String taskKey) {
        DownloadInfo info = tasks.get(taskKey);
        if (info != null && info.state != DownloadInfo.FINISH) {
            info.owner = null;
            if (info.call != null) {
                info.call.cancel();
            }
            info.state = DownloadInfo.PAUSE;
        }
    }

    public synchronized void pauseAllTask() {
        for (String key : tasks.keySet()) {
            pauseTask(key);
        }
    }

    /**
     * Stopping is the same as pausing here: the task keeps its partial file and can resume with a
     * Range request.
     */
    public void stopTask(String taskKey) {
        pauseTask(taskKey);
    }

    public void stopAllTask() {
        pauseAllTask();
    }

    public synchronized void removeTask(String taskKey, boolean isDeleteFile) {
        pauseTask(taskKey);
        DownloadInfo info = tasks.remove(taskKey);
        if (info != null && isDeleteFile) {
            new File(info.targetPath).delete();
        }
    }

    public synchronized void removeAllTask() {
        for (String key : new ArrayList<>(tasks.keySet())) {
            removeTask(key, false);
        }
    }

    /** Downloads the task again from the start. */
    public synchronized void restartTask(String taskKey) {
        DownloadInfo info = tasks.get(taskKey);
        if (info != null) {
            pauseTask(taskKey);
            new File(info.targetPath).delete();
            info.downloadLength = 0;
            info.state = DownloadInfo.NONE;
            start(info);
        }
    }

    public synchronized DownloadInfo getDownloadInfo(String taskKey) {
        return tasks.get(taskKey);
    }

    public synchronized List<DownloadInfo> getAllTask() {
        return new ArrayList<>(tasks.values());
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public DownloadThreadPool getThreadPool() {
        return threadPool;
    }

    public DownloadUIHandler getHandler() {
        return handler;
    }
}

// Stand-in for okhttpserver's DownloadInfo (not served): one task's key, request, file and state.
package com.lzy.okhttpserver.download;

import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.request.BaseRequest;

public class DownloadInfo {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int FINISH = 4;
    /** Paused, stopped or failed: the task can be started again. */
    public static final int PAUSE = 5;

    final String taskKey;
    final BaseRequest request;
    final String targetPath;
    volatile int state = NONE;
    volatile long totalLength;
    volatile long downloadLength;
    volatile DownloadListener listener;
    /** The run that owns the task now; a run that is no longer it stops. */
    volatile Object owner;
    volatile okhttp3.Call call;

    DownloadInfo(String taskKey, BaseRequest request, String targetPath) {
        this.taskKey = taskKey;
        this.request = request;
        this.targetPath = targetPath;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public String getUrl() {
        return request.getUrl();
    }

    public BaseRequest getRequest() {
        return request;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public int getState() {
        return state;
    }

    public long getTotalLength() {
        return totalLength;
    }

    /** Share done, 0 to 1. */
    public float getProgress() {
        return totalLength > 0 ? (float) downloadLength / totalLength : 0f;
    }
}

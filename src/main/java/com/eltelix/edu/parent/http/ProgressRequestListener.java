package com.eltelix.edu.parent.http;

public interface ProgressRequestListener {

    /**
     * 请求体写入时回调接口
     * @param bytesWritten
     * @param contentLength
     * @param done
     */
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}

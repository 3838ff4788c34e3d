// Stand-in for okhttpserver's DownloadService (not served): holds the one DownloadManager.
package com.lzy.okhttpserver.download;

public class DownloadService {

    private static DownloadManager manager;

    public static synchronized DownloadManager getDownloadManager() {
        if (manager == null) {
            manager = new DownloadManager();
        }
        return manager;
    }
}

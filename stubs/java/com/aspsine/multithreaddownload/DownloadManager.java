// Stand-in for MultiThreadDownload's DownloadManager (not served): the app only configures it.
package com.aspsine.multithreaddownload;

public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** Makes the configuration's download folder. */
    public synchronized void init(DownloadConfiguration configuration) {
        if (configuration.downloadDir != null) {
            configuration.downloadDir.mkdirs();
        }
    }
}

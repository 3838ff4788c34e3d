// Stand-in for MultiThreadDownload's DownloadManager (not served): the app only configures it.
package com.aspsine.multithreaddownload;

public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    private DownloadConfiguration configuration;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** Takes the configuration and makes its download folder. */
    public synchronized void init(DownloadConfiguration configuration) {
        this.configuration = configuration;
        if (configuration.downloadDir != null) {
            configuration.downloadDir.mkdirs();
        }
    }
}

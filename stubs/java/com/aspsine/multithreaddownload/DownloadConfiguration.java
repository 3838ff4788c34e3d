// Stand-in for MultiThreadDownload's DownloadConfiguration (not served): the download folder.
package com.aspsine.multithreaddownload;

import android.content.Context;

import java.io.File;

public class DownloadConfiguration {

    File downloadDir;

    public DownloadConfiguration(Context context) {
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void setMaxThreadNum(int maxThreadNum) {
    }
}
